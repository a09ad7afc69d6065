/*
 * Contract for command handlers: take a command, report its result or error through the callback,
 * and possibly throw.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command;

import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

public interface ICommandHandler {

	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception;

}
