/*
 * Undoes component hot-key registration across the domain tree. After validating input it removes
 * the upper-cased key from the Domain's per-controller map. It then recursively visits every
 * DomainPanel and its children, asking each one to unregister the key for that controller.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.hotkey;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.action.IPanelAction;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;
import java.util.Map;

public class TradeComponentUnRegisterHotKey implements ICommandHandler {

	@Override
	public void handleCommand(Command command,
			Callback<CommandResult> callback) throws Exception {
		String controllerId = command.stringParameter("controllerId");
		String keyStroke = command.stringParameter("keyStrokes");
		
		// Both values must be non-empty; otherwise the callback receives a NullPointerException
		// and nothing is touched.
		if (keyStroke != null && keyStroke.length() > 0 && controllerId != null && controllerId.length() > 0) {
			keyStroke = keyStroke.toUpperCase();
			
			unRegisterComponentHotKey(controllerId, keyStroke);
			
			callback.call(new CommandResult("success"));
		} else {
			callback.handleException(new NullPointerException("入参为空"));
		}
	}
	
	private void unRegisterComponentHotKey(String controllerId, String keyStroke) {
		Domain domain = Context.getCurrent().get(Domain.class);
		Map<String, IPanelAction> map = domain.getTradeComponentActionMap().get(controllerId);
		// A controller with no map has nothing to remove at domain level, but the panels are still
		// visited.
		if(map != null){
			map.remove(keyStroke);
		}
		
		//向下传递
		List<DomainPanel> childDomainPanels = domain.getDomainPanelList();		
		if(childDomainPanels == null){
			return;
		}
		for(DomainPanel childDomainPanel : childDomainPanels){
			unRegisterComponentHotKey(childDomainPanel, controllerId, keyStroke);
		}
	}

	private void unRegisterComponentHotKey(DomainPanel domainPanel, String controllerId, String keyStroke) {
		if(domainPanel == null){
			return;
		}
		// Called on every visited panel, whether or not it holds that controller; the walk stops
		// only at null panels or null child lists.
		domainPanel.unRegisterHotKey(keyStroke, controllerId);
		List<DomainPanel> childDomainPanels = domainPanel.getChildrenDomainPanelList();
		if(childDomainPanels == null){
			return;
		}
		for(DomainPanel childDomainPanel : childDomainPanels){
			unRegisterComponentHotKey(childDomainPanel, controllerId, keyStroke);
		}
	}
}
