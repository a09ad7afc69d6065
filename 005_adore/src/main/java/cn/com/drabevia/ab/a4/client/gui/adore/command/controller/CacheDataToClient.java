/*
 * Stores the "data" parameter in the shared CacheUtil map under the "id" parameter and reports
 * success.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * 描述：客户端缓存入参。<br/>
 * 命令名：CacheDataToClient<br/>
 */
public class CacheDataToClient implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String id = (String) command.getParameter("id");
		Object data = command.getParameter("data");
		// Both checks run before storing because the backing ConcurrentHashMap accepts neither
		// null keys nor null values.
		if (id == null) {
			callback.handleException(new NullPointerException("id入参为空"));
			return;
		}
		if (data == null) {
			callback.handleException(new NullPointerException("data入参为空"));
			return;
		}
		CacheUtil.putData(id, data);
		callback.call(new CommandResult("success"));
	}
}
