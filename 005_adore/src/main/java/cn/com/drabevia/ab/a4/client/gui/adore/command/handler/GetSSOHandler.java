/*
 * Returns the single-sign-on user name and password held in the base context, under "userName" and
 * "password". Either may be null when nothing is stored, and the reply is always "success".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

public class GetSSOHandler implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		CommandResult result = new CommandResult("success");
		// A stored value that is not a String makes the cast throw ClassCastException out of
		// handleCommand rather than through the callback.
		String usr = (String) Context.getBase().get("SingleSignUserName");
		String pwd = (String) Context.getBase().get("SingleSignUserPwd");
		result.addMore("userName", usr);
		result.addMore("password", pwd);
		callback.call(result);
	}

}
