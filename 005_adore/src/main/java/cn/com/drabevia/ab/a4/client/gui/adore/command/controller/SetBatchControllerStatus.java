/*
 * Sends one controller method call to every controller in a list, turning each controller id into
 * a "ControllerCallMethod" command run through the context's command executor. The per-controller
 * commands are hooked one after another onto a sub-task started from the current logic task, and
 * each carries the same method name and argument list. The success result comes from the runnable
 * given to startSub, which the existing comment ties to the end of the chain. An exception while
 * reading parameters or building the chain goes to the callback's exception handler instead.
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

public class SetBatchControllerStatus implements ICommandHandler {
	
	/**
	 * These keys are read from the incoming command, and METHOD_NAME, METHOD_ARGS and
	 * CONTROLLER_ID are reused as keys of each per-controller command.
	 */
	public final static String CONTROLLER_LIST = "controllerList";
	public final static String METHOD_NAME = "methodName";
	public final static String METHOD_ARGS = "methodArgs";
	public final static String CONTROLLER_CALL_METHOD = "ControllerCallMethod";
	public final static String CONTROLLER_ID = "controllerId";
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception{
		try {
			// A parameter that is not a List fails the cast, and a null list fails at size(); both
			// exceptions are caught below and passed to the callback.
			final List controllerList = (List) command.getParameter(CONTROLLER_LIST);
			final String methodName = command.stringParameter(METHOD_NAME);
			final List methodArgs = (List) command.getParameter(METHOD_ARGS);
			LogicRealmTask curTask = LogicRealmTask.getCurrent();
			curTask.revive();
			
			// 子任务链全部执行完后回调成功结果
			LogicRealmTask startSubTask = LogicRealmTask.getCurrent().startSub(new Runnable() {
				@Override
				public void run() {
					callback.call(new CommandResult("success"));
				}
			});
			// Each hook is attached to the task returned by the previous hook, so the controller
			// ids form one chain in list order.
			LogicRealmTask lastSubTask = startSubTask;
			final ICommandExecutor commandExecutor=Context.getCurrent().get(ICommandExecutor.class);
			int len =controllerList.size();
			for (int i = 0; i < len; i++) {
				// Every element must be a String. Each iteration gets its own final copy for the
				// Runnable to capture.
				final String controllerId=(String) controllerList.get(i);
				lastSubTask = lastSubTask.hook(new Runnable() {					
					@Override
					public void run() {
						Command command = new Command();
						command.setName(CONTROLLER_CALL_METHOD);
						command.setParameterMap(new MapBuilder().put(METHOD_ARGS, methodArgs).put(CONTROLLER_ID, controllerId).
								put(METHOD_NAME, methodName).toMap());
						command.setVersion("1.0");
						commandExecutor.execute(command, new Callback<CommandResult>(callback) {
							@Override
							public void call(CommandResult status) {
						
							}
						});
					}
				});
			}
			// end() is called only after all hooks are attached. With an empty list nothing is
			// hooked, and the start task holds only the success runnable.
			startSubTask.end();
		} catch (Exception e) {
			callback.handleException(e);
		}
		
	}

}
