/*
 * Switches the UI language. It reads the type parameter, sets it as the language and refreshes the
 * UI text, then reports success.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.InternationizeUtils;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

public class Internationize implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String type = command.stringParameter("type");
		InternationizeUtils.setLang(type);
		InternationizeUtils.exchangeUILanguage();
		// Success is reported once both calls return; an exception from either call propagates out
		// of handleCommand instead.
		callback.call(new CommandResult("success"));
	}
}
