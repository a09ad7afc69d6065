/*
 * Shows a prompt next to a control of the active panel. After rejecting an empty control id or
 * message, it asks the Domain from the current Context for its active DomainPanel, calls
 * popupControlPrompt and reports success at once. Unlike the other message handlers here, it does
 * not pass its work through AdoreDisplay.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.message;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

public class ShowPopupMessage implements ICommandHandler {
    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        String id        = command.stringParameter("id");        //控件id （界面控件声明的id）
        String message   = command.stringParameter("message");   //要显示的提示信息

        // Null and empty strings are rejected, but a whitespace-only id passes this check.
        if (id == null || "".equals(id)) {
            callback.handleException(new Exception("控件id为空"));
            return;
        }

        if (message == null || "".equals(message)) {
            callback.handleException(new Exception("提示信息为空"));
            return;
        }

        // The Domain comes from Context here, not from the logic-realm task.
        Domain domain = Context.getCurrent().get(Domain.class);
        //注意： id是指控件的id，不是receiver中设置的target Id
        DomainPanel domainPanel = domain.getActiveDomainPanel();
        domainPanel.popupControlPrompt(id, message);
        callback.call(new CommandResult("success"));
    }
}
