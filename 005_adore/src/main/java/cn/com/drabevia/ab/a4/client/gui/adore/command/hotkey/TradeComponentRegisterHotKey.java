/*
 * Binds a key stroke to a TradeAction for one controller across the whole domain tree.
 * handleCommand builds the action from the translated type, path, end and a one-entry
 * flowEnd-to-end map. registerComponentHotKey then records it in the Domain's per-controller
 * action map and walks every DomainPanel depth-first. It registers the same action instance on
 * each panel where a controller with that id is found.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.hotkey;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.action.IPanelAction;
import cn.com.drabevia.ab.a4.client.gui.adore.action.TradeAction;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TradeComponentRegisterHotKey implements ICommandHandler {

	@Override
	public void handleCommand(Command command,
			Callback<CommandResult> callback) throws Exception {
		// Same Chinese-label-to-code translation as the other register handlers.
		String type = command.stringParameter("type");
		if(type.equals("流程")){
			type="Flow";
		}else if(type.equals("出口")){
			type="End";
		}else if(type.equals("关闭出口")){
			type="Close";
		}else if(type.equals("校验关闭出口")){
			type="CheckClose";
		}else if(type.equals("流程出口")){
			type="FlowEnd";
		}else if(type.equals("流程关闭出口")){
			type="FlowClose";
		}
		
		String controllerId = command.stringParameter("controllerId");
		// The key string is upper-cased but not split, so a comma list becomes one key.
		String keyStroke = command.stringParameter("keyStrokes");
		keyStroke = keyStroke.toUpperCase();
		String path = command.stringParameter("path");
		String end = command.stringParameter("end");
		String flowEnd = command.stringParameter("flowEnd");
		
		Map<String,String> flowEndMap = new HashMap<String, String>();
		// For example, flowEnd "A" and end "B" give the map {A=B}.
		flowEndMap.put(flowEnd, end);
		TradeAction action = new TradeAction(type, path,end,flowEndMap);
		registerComponentHotKey(controllerId, keyStroke, action);
		
		callback.call(new CommandResult("success"));
	}

	/**
	 * 在整个domain链上注册当前快捷键
	 * 
	 * @param controllerId
	 * @param keyStroke
	 * @param action
	 */
	private void registerComponentHotKey(String controllerId, String keyStroke,
			TradeAction action) {
		// Entry point of the recursion. The domain-level map, keyed by controller id and then by
		// key stroke, is created on demand, and the key overwrites any earlier action for the same
		// controller.
		Domain domain = Context.getCurrent().get(Domain.class);
		Map<String, IPanelAction> map = domain.getTradeComponentActionMap().get(
				controllerId);
		if (map == null) {
			// LinkedHashMap keeps this controller's keys in registration order.
			map = new LinkedHashMap<String, IPanelAction>();
			domain.getTradeComponentActionMap().put(controllerId, map);
		}
		map.put(keyStroke, action);
		// 向下传递
		List<DomainPanel> childDomainPanels = domain.getDomainPanelList();
		if (childDomainPanels == null) {
			return;
		}
		for (DomainPanel childDomainPanel : childDomainPanels) {
			registerComponentHotKey(childDomainPanel, controllerId, keyStroke,
					action);
		}
	}

	/**
	 * 中间过程递归
	 * 
	 * @param domainPanel
	 * @param controllerId
	 * @param keyStroke
	 * @param action
	 */
	private void registerComponentHotKey(DomainPanel domainPanel,
			String controllerId, String keyStroke, TradeAction action) {
		// Recursive step: registers on this panel's controller if it has one with that id, then
		// descends into child panels; a null panel or a null child list ends a branch.
		if (domainPanel == null) {
			return;
		}
		// 控制器是否就是当前触发控制器
		IController controller = domainPanel.findControllerById(controllerId);
		if (controller != null) {
			controller.registerAction(keyStroke, action);
		} 
		// 向下查找
		List<DomainPanel> childDomainPanels = domainPanel
				.getChildrenDomainPanelList();
		if (childDomainPanels == null) {
			return;
		}
		for (DomainPanel childDomainPanel : childDomainPanels) {
			registerComponentHotKey(childDomainPanel, controllerId, keyStroke,
					action);
		}
	}
}
