/*
 * Looks up a control by the "controllerID" parameter on the domain's active panel and returns its
 * model's feature name under "result". The panel comes from getActiveDomainPanel, not the last
 * entry of the panel list.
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
 * 通过ControlID反查组件的FeatureName
 *
 */
public class GetFeatureNameByControlID implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String controllerID = null;
		try {
			controllerID = command.stringParameter("controllerID");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		// An id that is blank or only whitespace is rejected as a NullPointerException through the
		// callback, and no result is sent.
		if (controllerID == null || "".equals(controllerID.trim())) {
			callback.handleException(new NullPointerException("入参为空!"));
		} else {
			DomainPanel domainPanel = Context.getCurrent().get(Domain.class).getActiveDomainPanel();
			// result stays null when the panel is missing or disposed or the id is unknown, and
			// the reply is still "success".
			String result = null;
			if (domainPanel != null && !domainPanel.isDisposed()) {// 取当前界面下的控件
				IController controller = domainPanel.findControllerById(controllerID);
				if (controller != null) {
					result = controller.getModel().getFeatureName();
				}
			}
			CommandResult cr = new CommandResult("success");
			cr.addMore("result", result);
			callback.call(cr);

		}
	}
}
