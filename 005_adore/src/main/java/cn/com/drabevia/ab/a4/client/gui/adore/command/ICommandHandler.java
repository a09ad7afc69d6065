package cn.com.drabevia.ab.a4.client.gui.adore.command;

import cn.com.drabevia.ab.a4.pub.runtime.realm.Callback;
import cn.com.drabevia.ab.a4.pub.trade.protocol.command.Command;
import cn.com.drabevia.ab.a4.pub.trade.protocol.command.CommandResult;

/**
 * Handlers report their outcome through the callback, either by call or by handleException, and
 * may throw to signal an immediate failure.
 */
public interface ICommandHandler {

	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception;

}
