/*
 * Reads a list of rows from the client cache and forwards it, through the context's command
 * executor, as a new "InitShelfFromDataBase" command. That command fills a drawer or flat tree
 * view. The same callback is handed on, so the forwarded command's success or failure is what the
 * caller receives.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.ICommandExecutor;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitShelfFromClientCache implements ICommandHandler {

	private static final String CONTROLLER_ID = "controllerId";
	private static final String ARRAY_LIST = "arrayList";

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String cacheId = (String) command.getParameter("cacheId");
		String controllerId = (String) command.getParameter("controllerId");
		String showId = (String) command.getParameter("showId");
		// 取缓存数据
		List data = (List) CacheUtil.readData(cacheId);
		if (data == null) {
			callback.handleException(new NullPointerException("无法利用cacheId获取数据"));
			return;
		}
		// An empty list ends with success at once, without calling the executor.
		if (data.size() == 0) {
			callback.call(new CommandResult("success"));
			return;
		}
		// 调用通用的设置货架内容的command
		Map<String, Object> inArgMap = new HashMap<String, Object>();
		inArgMap.put(ARRAY_LIST, data);
		inArgMap.put(CONTROLLER_ID, controllerId);
		// showId is added only when given, and the receiving command treats a missing value as
		// false.
		if (showId != null) {
			inArgMap.put("showId", showId);
		}
		Command initShelfFromDatabase = new Command();
		initShelfFromDatabase.setName("InitShelfFromDataBase");
		initShelfFromDatabase.setParameterMap(inArgMap);

		ICommandExecutor executor = Context.getCurrent().get(ICommandExecutor.class);

		executor.execute(initShelfFromDatabase, callback);
	}

}
