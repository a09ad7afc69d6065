/*
 * Binds one key stroke to a TradeAction in the current Domain's trade action registry, with no
 * controller involved. The action carries the translated type, the path, the end and a single
 * flowEnd-to-end mapping.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.hotkey;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.action.TradeAction;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.HashMap;
import java.util.Map;

public class TradeLogicRegisterHotKey implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		// Chinese labels such as "出口" become codes such as "End"; unmatched values pass through
		// unchanged.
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
		// Upper-cased as a whole, with no comma splitting, unlike the panel and component
		// handlers.
		keyStroke = keyStroke.toUpperCase();
		String path = command.stringParameter("path");
		String end = command.stringParameter("end");
		String flowEnd = command.stringParameter("flowEnd");
		
		Map<String,String> flowEndMap = new HashMap<String, String>();
		// For example, flowEnd "X" and end "Y" give {X=Y}; end is also passed to the action
		// directly.
		flowEndMap.put(flowEnd, end);
		TradeAction action = new TradeAction(type,path,end,flowEndMap);
		
		Domain domain=Context.getCurrent().get(Domain.class);
		domain.getTradeActionRegistry().registerAction(keyStroke, action);
		callback.call(new CommandResult("success"));
	}
}
