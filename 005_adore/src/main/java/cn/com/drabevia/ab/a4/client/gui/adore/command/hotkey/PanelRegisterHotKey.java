/*
 * Registers panel-level hot keys on the current DomainPanel. It follows the same steps as the
 * component handler, but there is no controller, so every key is registered under an empty
 * controller id.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.hotkey;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.HashMap;
import java.util.Map;

public class PanelRegisterHotKey implements ICommandHandler {

	@Override
	public void handleCommand(Command command,
			Callback<CommandResult> callback) throws Exception {
		// Same label translation as the component handlers: known Chinese labels become codes such
		// as "Flow" or "FlowClose", and others pass through unchanged.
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
		String keyStroke = command.stringParameter("keyStrokes");
		keyStroke = keyStroke.toUpperCase();
		String path = command.stringParameter("path");
		String end = command.stringParameter("end");
		String flowEnd = command.stringParameter("flowEnd");
		
		// One empty map is created per command, and the same instance is passed for every key in
		// the loop.
		Map<String, String> mapping = new HashMap<String, String>();
		
		DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		for (String eachKey : keyStroke.split(",")) {
			// The empty string stands for no controller; PanelUnRegisterHotKey passes the same
			// empty id, so the two stay paired.
			panel.registerHotKey(eachKey, "", type, path, flowEnd, end,mapping);
		}
		callback.call(new CommandResult("success"));
	}
	
}
