/*
 * Removes a controller's hot keys from the current DomainPanel. Each comma-separated key is
 * upper-cased first so it matches the form used at registration, then passed to unRegisterHotKey
 * with the controller id.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.hotkey;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

public class ComponentUnRegisterHotKey implements ICommandHandler {

	@Override
	public void handleCommand(Command command,
			Callback<CommandResult> callback) throws Exception {
		String keyStrokes = command.stringParameter("keyStrokes");
		String controllerId = command.stringParameter("controllerId");
		
		// Both inputs must be non-null and non-empty; otherwise nothing is removed and the failure
		// goes to the callback as a NullPointerException instead of being thrown.
		if (keyStrokes != null && keyStrokes.length() > 0 && controllerId != null && controllerId.length() > 0) {
			keyStrokes = keyStrokes.toUpperCase();
			DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
			for (String eachKey : keyStrokes.split(",")) {
				panel.unRegisterHotKey(eachKey, controllerId);
			}
			callback.call(new CommandResult("success"));
		} else {
			callback.handleException(new NullPointerException("入参为空"));
		}
	}
	
}
