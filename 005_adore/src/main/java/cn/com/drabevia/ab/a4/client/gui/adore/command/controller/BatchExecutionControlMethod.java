/*
 * Runs a batch of controller method calls as a chain of ControllerCallMethod commands. After
 * checking that the three parallel lists line up, it starts a sub-task of the current
 * LogicRealmTask whose runnable reports "success". It hooks one runnable per entry onto that
 * sub-task in list order and ends the sub-task once the chain is built. Each runnable sends its
 * command through the context's ICommandExecutor and ignores the individual result.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a4.pub.runtime.MapBuilder;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.ICommandExecutor;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;

public class BatchExecutionControlMethod implements ICommandHandler {

	public static final String CONTROLLER_LIST = "controllerList";
	public static final String METHOD_NAME = "methodName";
	public static final String METHOD_ARGS = "methodArgs";
	public static final String CONTROLLER_CALL_METHOD = "ControllerCallMethod";
	public static final String CONTROLLER_ID = "controllerId";

	@Override
	public void handleCommand(Command command, final Callback<CommandResult> callback) throws Exception {
		try {
			List controllerList = (List) command.getParameter(CONTROLLER_LIST);
			List methodNameList = (List) command.getParameter(METHOD_NAME);
			List methodArgsList = (List) command.getParameter(METHOD_ARGS);

			if (controllerList.size() != methodNameList.size()) {
				callback.handleException(new IllegalArgumentException("入参异常。控件ID、方法名，不匹配。"));
				return;
			}
			// An empty argument list means no method takes arguments; otherwise it needs one entry
			// per controller. Example: 3 ids, 3 names and 0 args pass, and each call gets null as
			// its arguments.
			if (methodArgsList.size() != 0 && controllerList.size() != methodArgsList.size()) {
				callback.handleException(new IllegalArgumentException("入参异常。控件ID、入参，不匹配。"));
				return;
			}

			LogicRealmTask.getCurrent().revive();
			LogicRealmTask subHead = LogicRealmTask.getCurrent().startSub(new Runnable() {
				@Override
				public void run() {
					callback.call(new CommandResult("success"));
				}
			});

			LogicRealmTask pointer = subHead;

			final ICommandExecutor commandExecutor = Context.getCurrent().get(ICommandExecutor.class);
			int size = controllerList.size();
			for (int i = 0; i < size; i++) {
				final String controllerId = (String) controllerList.get(i);
				final String methodName = (String) methodNameList.get(i);
				// 入参列表为空时，各方法均无入参
				final Object methodArgs = methodArgsList.size() == 0 ? null : methodArgsList.get(i);
				// hook returns the new tail, so reassigning pointer keeps the calls chained in
				// list order.
				pointer = pointer.hook(new Runnable() {
					@Override
					public void run() {
						Command command = new Command();
						command.setName(CONTROLLER_CALL_METHOD);
						command.setParameterMap(new MapBuilder().put(METHOD_ARGS, methodArgs).put(CONTROLLER_ID, controllerId).put(METHOD_NAME, methodName)
								.toMap());
						command.setVersion("1.0");
						commandExecutor.execute(command, new Callback<CommandResult>(callback) {

							@Override
							public void call(CommandResult commandResult) {
							}
						});
					}
				});
			}
			subHead.end();
		} catch (Exception e) {
			callback.handleException(e);
		}

	}
}
