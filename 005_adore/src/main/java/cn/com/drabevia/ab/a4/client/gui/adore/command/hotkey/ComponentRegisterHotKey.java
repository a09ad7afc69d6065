/*
 * Registers one or more hot keys for a single controller on the current DomainPanel. The handler
 * translates the type label, upper-cases the comma-separated key list, and calls registerHotKey
 * once per key with the same controller, type, path, flowEnd and end values, then reports success
 * through the callback.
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

public class ComponentRegisterHotKey implements ICommandHandler {

	@Override
	public void handleCommand(Command command,
			Callback<CommandResult> callback) throws Exception {
		// Six Chinese type labels are translated to English codes, for example "流程" becomes
		// "Flow"; any other value is passed on unchanged.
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
		String keyStrokes = command.stringParameter("keyStrokes");
		keyStrokes = keyStrokes.toUpperCase();
		String controllerId = command.stringParameter("controllerId");
		String path = command.stringParameter("path");
		String flowEnd = command.stringParameter("flowEnd");
		String end = command.stringParameter("end");
		
		Map<String, String> mapping = new HashMap<String, String>();
		DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		// For example "ctrl+s,f2" becomes "CTRL+S,F2" and yields two registrations, "CTRL+S" and
		// "F2", each with the same shared mapping instance.
		for (String eachKey : keyStrokes.split(",")) {
			panel.registerHotKey(eachKey, controllerId, type, path, flowEnd, end,mapping);
		}
		callback.call(new CommandResult("success"));
	}
	
}
