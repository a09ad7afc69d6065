/*
 * Finds a control by the id parameter and returns the local data entry names of it and all its
 * descendants. The search tries the panel stored on the current logic-realm task first, then each
 * panel of the context's domain in list order, and stops at the first match. An id found in no
 * panel is reported as an exception.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.ade;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.ArrayList;
import java.util.List;

public class GetContainerAdeList implements ICommandHandler {
	
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		// 首先从当前Panel中找，如果没有找到，再从所有Panel中找
		String compositeId = command.stringParameter("id");
		
		DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		IController controller = panel.findControllerById(compositeId);
		
		if (controller == null) {
			Domain domain = Context.getCurrent().get(Domain.class);
			List<DomainPanel> panelList = domain.getDomainPanelList();
			for (DomainPanel tmpPanel : panelList) {
				controller = tmpPanel.findControllerById(compositeId);
				if (controller != null) {
					break;
				}
			}
		}
		
		if (controller == null) {
			callback.handleException(new Exception("无法找到控件："+compositeId));
			return;
		}
		List<String> adeList = new ArrayList<String>();
		getAllAde(adeList, controller);
		CommandResult result = new CommandResult("success");
		// Names are returned under the adeList key in the order the walk collected them.
		result.addMore("adeList", adeList);
		callback.call(result);
	}
	
	/**
	 * Depth-first pre-order walk: a control's own name is added before its children's, and a
	 * control without a local name adds nothing but is still descended into.
	 */
	private void getAllAde(List<String> adeList, IController controller) {
		String lacalAde = controller.getModel().getLocalADEName();
		if (lacalAde != null) {
			adeList.add(lacalAde);
		}
		for (IController child : controller.getChildren()) {
			getAllAde(adeList, child);
		}
	}

}
