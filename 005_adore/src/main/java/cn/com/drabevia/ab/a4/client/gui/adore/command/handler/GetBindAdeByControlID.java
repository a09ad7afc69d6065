/*
 * Finds the controller with the given id on the domain's active DomainPanel and returns the ade
 * value from its model under result. A missing panel, a disposed panel or an unknown id still
 * gives success, with result null.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * 通过ID查询控件绑定的ADE
 */
public class GetBindAdeByControlID implements ICommandHandler {

	@Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        String controllerID = null;
        try {
            // A ClassCastException raised while reading controllerID is passed to the callback
            // instead of escaping handleCommand.
            controllerID = command.stringParameter("controllerID");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }

        // Blank ids such as "  " are rejected as well as null.
        if (controllerID == null || "".equals(controllerID.trim())) {
            callback.handleException(new NullPointerException("入参为空!"));
            return;
        }

        Domain domain = Context.getCurrent().get(Domain.class);
        DomainPanel domainPanel = domain.getActiveDomainPanel();

        String result = null;
        if (domainPanel != null && !domainPanel.isDisposed()) {
            IController controller = domainPanel.findControllerById(controllerID);
            if (controller != null) {
            	result = (String) controller.getModel().getValue("ade");
            }
        }

        CommandResult cr = new CommandResult("success");
        cr.addMore("result", result);

        callback.call(cr);

    }
}
