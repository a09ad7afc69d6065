/*
 * Binds a key stroke in the current Domain's trade action registry to a TradeAction built from a
 * controller id and a UI event name. PanelUIReigsterHotKey does the same against the DomainPanel's
 * registry.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.hotkey;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.action.TradeAction;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * 注册界面快捷键
 */
public class TradeUILogicRegisterHotKey implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String keyStrokes = command.stringParameter("keyStrokes");
		String controllerId = command.stringParameter("controllerId");
		String uiEventName = command.stringParameter("uiEventName");
		// Only controllerId and uiEventName are validated; a null in either is reported to the
		// callback, and the method returns before the action is built.
		if (controllerId == null || uiEventName == null) {
			callback.handleException(new NullPointerException("入参为空"));
			return;
		}
		TradeAction action = new TradeAction(controllerId, uiEventName);
		
		keyStrokes = keyStrokes.toUpperCase();
		Domain domain = Context.getCurrent().get(Domain.class);
		domain.getTradeActionRegistry().registerAction(keyStrokes, action);
		callback.call(new CommandResult("success"));
	}
}
