/*
 * Removes the CacheUtil entry whose id arrives in the "cacheId" parameter and reports success;
 * removing an id that is not cached still succeeds.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * 描述：根据id删除缓存<br/>
 * 命令名：CacheRemoveFromClient<br/>
 */
public class CacheRemoveFromClient implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String id = (String) command.getParameter("cacheId");
		// ConcurrentHashMap.remove throws on a null key, so a null id is reported through the
		// callback instead.
		if (id == null) {
			callback.handleException(new NullPointerException("cacheId入参为空"));
			return;
		}
		CacheUtil.delData(id);
		callback.call(new CommandResult("success"));
	}
}
