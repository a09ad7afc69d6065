/*
 * Reads a cached value by cacheId through CacheUtil and returns it under the "result" key of a
 * success CommandResult, rejecting only a null id.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

public class GetClientCacheDataHandler implements ICommandHandler {
	public GetClientCacheDataHandler() {
	}

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String cacheId = command.stringParameter("cacheId");
		if (cacheId == null) {
			callback.handleException(new NullPointerException("cacheId为空"));
			return;
		} else {
			// An empty cacheId is not rejected and goes straight to CacheUtil.readData.
			Object result = CacheUtil.readData(cacheId);
			CommandResult commandResult = new CommandResult("success");
			commandResult.addMore("result", result);
			callback.call(commandResult);
		}
	}
}
