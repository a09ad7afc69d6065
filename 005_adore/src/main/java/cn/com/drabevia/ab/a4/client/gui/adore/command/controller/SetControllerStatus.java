/*
 * Calls one controller method on several controllers, each with its own argument taken from a map
 * of controller id to argument. Each entry becomes a "ControllerCallMethod" command run through
 * the context's command executor, and the commands are hooked in a chain onto a sub-task of the
 * current logic task. Ids whose command threw while being built or executed are collected into a
 * shared list. The success runnable returns that list under "result".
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用于设置组件状态
 * 
 *
 */
public class SetControllerStatus implements ICommandHandler{
	
	public final static String CONTROLLERID_STATUE_MAP = "controllerIdAndStatue";//控制器Id及状态组成的map
	public final static String METHOD_NAME = "methodName";
	public final static String CONTROLLER_CALL_METHOD = "ControllerCallMethod";
	public final static String CONTROLLER_ID = "controllerId";
	public final static String METHOD_ARGS = "methodArgs";
	public final static String RESULT = "result";
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		final Map<String,Object> controllerIdAndStatue;
		String tempName;
		try {
			// Parameters are read in their own try block, so a bad cast is reported and the method
			// returns before any task work starts.
			controllerIdAndStatue = (Map<String, Object>) command.getParameter(CONTROLLERID_STATUE_MAP);
			tempName = command.stringParameter("methodName");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		final String methodName = tempName;
		try {
			// This list is shared by the hooked runnables and the success runnable. Ids added
			// before the success runnable reads it appear in the result.
			final List<String> failIdResult = new ArrayList<String>();
			LogicRealmTask curTask = LogicRealmTask.getCurrent();
			curTask.revive();
			
			// 子任务链全部执行完后回调结果，附带执行失败的控制器id
			LogicRealmTask startSubTask = LogicRealmTask.getCurrent().startSub(new Runnable() {
				@Override
				public void run() {
					CommandResult cs= new CommandResult("success");
					cs.addMore(RESULT, failIdResult);
					callback.call(cs);
				}
			});
			LogicRealmTask lastSubTask = startSubTask;
			final ICommandExecutor commandExecutor=Context.getCurrent().get(ICommandExecutor.class);
			// Commands follow the entrySet order of whatever map the command carries. A null map
			// throws here and is caught by the outer handler.
			for(Map.Entry<String, Object> entry : controllerIdAndStatue.entrySet()){
				final String controllerId = entry.getKey();
				final Object methodArgs = entry.getValue();
				lastSubTask = lastSubTask.hook(new Runnable() {					
					@Override
					public void run() {
						// Only exceptions thrown directly while building or executing the command
						// are recorded. Such a failure records the id and does not stop the chain.
						try {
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
						} catch (Exception e) {
							failIdResult.add(controllerId);
						}
					
					}
				});
			}
			// end() is called only after every entry has been hooked.
			startSubTask.end();
		} catch (Exception e) {
			callback.handleException(e);
		}
	}
}
