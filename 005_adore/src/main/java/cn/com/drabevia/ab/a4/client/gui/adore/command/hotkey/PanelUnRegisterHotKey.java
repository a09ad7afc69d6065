/*
 * Removes panel-level hot keys from the current DomainPanel. It upper-cases and splits the comma
 * list, and uses the empty controller id that PanelRegisterHotKey registers with.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.hotkey;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

public class PanelUnRegisterHotKey implements ICommandHandler {

	@Override
	public void handleCommand(Command command,
			Callback<CommandResult> callback) throws Exception {
		String keyStrokes = command.stringParameter("keyStrokes");
		
		// An absent or empty key list is reported as a NullPointerException through the callback,
		// and no unregister call happens.
		if (keyStrokes != null && keyStrokes.length() > 0) {
			keyStrokes = keyStrokes.toUpperCase();
			DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
			for (String eachKey : keyStrokes.split(",")) {
				panel.unRegisterHotKey(eachKey, "");
			}
			callback.call(new CommandResult("success"));
		} else {
			callback.handleException(new NullPointerException("入参为空"));
		}
	}
	
}
