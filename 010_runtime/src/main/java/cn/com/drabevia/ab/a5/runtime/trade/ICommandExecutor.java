/*
 * Declares running a Command, with completion sent to a Runnable or a CommandResult Callback.
 */
package cn.com.drabevia.ab.a5.runtime.trade;

import cn.com.drabevia.ab.a5.runtime.realm.Callback;

/**
 * 执行Command
 */
public interface ICommandExecutor {

	public void execute(Command command, Runnable callback);

	public void execute(Command command, Callback<CommandResult> callback);
}
