/*
 * Stores the pathList parameter as the Domain's save-panel-data filter list and replies success. A
 * null list is reported as a NullPointerException and leaves the current filter unchanged.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.frame;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;

public class SetSavePanelDataFilterList implements ICommandHandler {

    @SuppressWarnings("unchecked")
    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        // Only the List type is checked by this cast. Element types are not verified here.
        List<String> pathList = (List<String>) command.getParameter("pathList");
        if (pathList == null) {
            callback.handleException(new NullPointerException("入参为空"));
            return;
        }
        Domain domain = Context.getCurrent().get(Domain.class);
        // The received list is handed to the Domain as is, replacing any filter list set by an
        // earlier call.
        domain.setSavePanelDataFilterList(pathList);
        callback.call(new CommandResult("success"));
    }


}
