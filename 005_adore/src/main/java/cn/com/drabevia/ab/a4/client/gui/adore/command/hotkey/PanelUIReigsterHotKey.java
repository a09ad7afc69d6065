/*
 * Binds a key stroke in the current DomainPanel's action registry to a TradeAction built from a
 * controller id and a UI event name, then reports success.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.hotkey;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.action.TradeAction;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

public class PanelUIReigsterHotKey implements ICommandHandler {

	@Override
	public void handleCommand(Command command,
			Callback<CommandResult> callback) throws Exception {
		String keyStrokes = command.stringParameter("keyStrokes");
		String controllerId = command.stringParameter("controllerId");
		String uiEventName = command.stringParameter("uiEventName");
		// Only controllerId and uiEventName are checked; a null in either ends the command through
		// the callback's exception path before anything is registered.
		if (controllerId == null || uiEventName == null) {
			callback.handleException(new NullPointerException("入参为空"));
			return;
		}
		TradeAction action = new TradeAction(controllerId, uiEventName);
		
		keyStrokes = keyStrokes.toUpperCase();
		DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		// The key string is not split on commas here, so "a,b" is registered as the single entry
		// "A,B".
		panel.getActionRegistry().registerAction(keyStrokes, action);
		callback.call(new CommandResult("success"));
	}
	
}
