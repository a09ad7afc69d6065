/*
 * Shows a message box with caller-supplied buttons, an optional details text and an initially
 * selected button, and waits for the choice before completing the command. The command callback
 * receives success with buttonIndex set to the chosen button's index. Opening the box alone does
 * not call it.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.message;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.PanelMessageBox;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;

import java.util.List;

public class PushMessage implements ICommandHandler {

    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        final String type = command.stringParameter("type");
        final String content = command.stringParameter("content");
        final String details = command.stringParameter("details");
        final List<String> buttons = (List<String>) command.getParameter("buttons");
        final Integer selectedIndexInteger = (Integer) command.getParameter("selectedIndex");
        final DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
        AdoreDisplay.getCurrent().syncExec(new Runnable() {
            @Override
            public void run() {
                // A missing selectedIndex selects the first button (index 0).
                int selectedIndex = 0;
                if (selectedIndexInteger != null) {
                    selectedIndex = selectedIndexInteger.intValue();
                }
                PanelMessageBox.openBox(panel,
                    1073741824, type, content,
                    buttons.toArray(new String[buttons.size()]), selectedIndex,
                    new Callback<Integer>(callback) {

                        @Override
                        public void call(Integer t) {
                            CommandResult result = new CommandResult("success");
                            result.addMore("buttonIndex", t);
                            callback.call(result);
                        }
                    }, details);
            }
        });
    }

}
