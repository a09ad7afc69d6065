/*
 * Opens the row-detail dialog for a table chosen by controller id. The controller is looked up in
 * the DomainPanel of the current LogicRealmTask. The checks run in order: the id is present, the
 * controller is found, and its view is a TableView. The first check that fails goes to
 * handleException and ends the command. Otherwise a TableEditDialog opens through syncExec with
 * the optional hideColumnsNum list, and success is reported.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.table;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.dialog.TableEditDialog;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TableView;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;

import java.util.List;

public class ShowTableRowDetails implements ICommandHandler {

    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        String controllerId = (String) command.getParameter("controllerId");
        // This list may be null and is passed to the dialog as it is.
        List<Integer> hideColumnsNum = (List<Integer>) command.getParameter("hideColumnsNum");

        if (controllerId == null) {
            callback.handleException(new NullPointerException("controllerId为空"));
            return;
        }
        DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
        IController controller = domainPanel.findControllerById(controllerId);

        if (controller == null) {
            callback.handleException(new Exception("controllerId:" + controllerId + "，无法找到该组件。"));
            return;
        }

        if (!(controller.getView() instanceof TableView)) {
            callback.handleException(new Exception("该controllerId对应的组件不是表格组件。"));
            return;
        }

        AdoreDisplay.getCurrent().syncExec(new Runnable() {
            @Override
            public void run() {

                TableEditDialog table = new TableEditDialog(controller, "", hideColumnsNum);
                table.open();
            }
        });
        // Success is sent once syncExec returns and carries no data from the dialog.
        callback.call(new CommandResult("success"));
    }

}
