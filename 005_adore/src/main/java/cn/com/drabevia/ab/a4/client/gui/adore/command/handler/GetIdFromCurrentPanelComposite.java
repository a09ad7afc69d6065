/*
 * Collects the ids of all leaf controls beneath a given composite on the last panel of the domain.
 * handleCommand checks compositeId and finds its controller. It then walks each direct child with
 * getChildController, which appends leaf ids depth-first into one shared list sent as "idList".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取容器内所有组件的id
 *
 */
public class GetIdFromCurrentPanelComposite implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String compositeId = command.stringParameter("compositeId");
		if(compositeId == null || compositeId.isEmpty()){
			callback.handleException(new NullPointerException("入参：compositeId为空或null"));
			return;
		}
		Domain domain = LogicRealmTask.getCurrent().get(Domain.class);
		List<DomainPanel> domainPanels = domain.getDomainPanelList();
		// With no panels the reply is an empty list, not null.
		if (domainPanels.isEmpty()) {
			CommandResult result = new CommandResult("success");
			result.addMore("idList", new ArrayList<String>());
			callback.call(result);
			return;
		}else{
			DomainPanel domainPanel = domainPanels.get(domainPanels.size() - 1);
			IController controller = domainPanel.findControllerById(compositeId);
			// The composite itself is never added, so a composite without children yields an empty
			// list.
			List<IController> chuildren = controller.getChildren();
			List<String> idList = new ArrayList<String>();
			for(IController childController : chuildren){
				getChildController(childController,idList);
			}
			CommandResult result = new CommandResult("success");
			result.addMore("idList", idList);
			callback.call(result);
		}
	}
	
	/**
	 * The walk is depth-first in child order: children [A with no children, B with children C and
	 * D] give [A, C, D]. A null child list is treated as a leaf.
	 */
	private void getChildController(IController childController,List<String> controllerIdList) {
		List<IController> children = childController.getChildren();
		if(children==null || children.isEmpty()){
			controllerIdList.add(childController.getId());
		}else{
			for(IController childrenController : children){
				getChildController(childrenController,controllerIdList);
			}
		}
		
	}
}
