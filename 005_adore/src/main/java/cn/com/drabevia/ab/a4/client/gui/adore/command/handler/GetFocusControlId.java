/*
 * Returns the id of a focus control from the DomainPanel registered in the current LogicRealmTask,
 * under "controlId".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * 获取焦点控件的id
 *
 */
public class GetFocusControlId implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String focusType = command.stringParameter("focusType");
		DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		CommandResult result = new CommandResult("success");
		// Only the exact value "focusingId" selects getFocusingId. Any other value, including a
		// missing parameter, falls to getFocusedId, and putting the literal first keeps null from
		// throwing.
		if ("focusingId".equals(focusType)) {
			result.addMore("controlId", domainPanel.getFocusingId());
		} else {
			result.addMore("controlId", domainPanel.getFocusedId());
		}
		callback.call(result);
	}

}
