/*
 * Releases a trade-level hot key by calling registerAction on the Domain's trade action registry
 * with a null action for the upper-cased key.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.hotkey;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

public class TradeLogicUnRegisterHotKey implements ICommandHandler {

	@Override
	public void handleCommand(Command command,
			Callback<CommandResult> callback) throws Exception {
		String keyStroke = command.stringParameter("keyStrokes");
		// Null or empty input is reported through the callback as a NullPointerException, and the
		// registry is left untouched.
		if (keyStroke != null && keyStroke.length() > 0) {
			keyStroke = keyStroke.toUpperCase();
			Domain domain = Context.getCurrent().get(Domain.class);
			domain.getTradeActionRegistry().registerAction(keyStroke, null);
			callback.call(new CommandResult("success"));
		} else {
			callback.handleException(new NullPointerException("入参为空"));
		}
	}
}
