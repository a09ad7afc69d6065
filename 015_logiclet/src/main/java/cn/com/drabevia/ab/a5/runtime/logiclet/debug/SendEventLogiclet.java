/*
 * Turns an event map into a Command and puts it on the EventChannelLogiclet's queue. It does this
 * in a task on a new thread of the process instance behind the channel's current task. The thread
 * name gets an "ABS:" prefix when needed, and a ".tad" flow path is replaced by its LFC path. The
 * caller's map is changed in place and used as the command's parameters.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.debug;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.csd.CloudServiceDefinition;
import cn.com.drabevia.ab.a5.runtime.engine.debug.EventQueue;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.LogicletRegistry;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessDefinition;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstance;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThread;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandCache;
import cn.com.drabevia.ab.a5.runtime.trade.IConnection;
import cn.com.drabevia.ab.a5.runtime.trade.InvokeRequest;

import java.util.Map;

/**
 * 
 * @Description: 发送事件技术组件
 */
@Deprecated
@Logiclet( //
	caption = "发送事件技术组件", //
	group = "调试类技术组件", //
	name = "SendEventLogiclet", //
	level = Level.INNER, //
	inArgs = {  }, //
	outArgs = {  }, //
	out = {  } //
)

public class SendEventLogiclet implements ILogiclet {

	@Override
	public void call(final Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		final String event = (String) inArgMap.get("eventName");
		EventChannelLogiclet logiclet = getECL();
		final EventQueue channel = logiclet.getEventChannel();
		// No channel is open, so the event is dropped without sending anything.
		if (null == channel) {
			return;
		}
		final LogicRealmTask currentTask = channel.getCurrentTask();
		// A new thread is opened on the process instance of the channel's current task, so the
		// send runs in its own realm.
		final ProcessInstance pi = currentTask.getRealm().get(ProcessInstanceThread.class).getProcessInstance();
		ProcessInstanceThread pit = pi.openThread();
		LogicRealmTask subTask = new LogicRealmTask(pit.getLogicRealm(), "sendEvent", new Runnable() {
			@Override
			public void run() {
				Command command = new Command();
				if (null != inArgMap.get("threadName")) {
					String threadName = (String) inArgMap.get("threadName");
					// Names that already start with "ABS:" or "ABC:" are kept. Others get "ABS:"
					// in front, so "Foo7[PIT3]" becomes "ABS:Foo7[PIT3]".
					if (threadName.startsWith("ABS:") || threadName.startsWith("ABC:")) {
						inArgMap.put("threadName", threadName);
					} else {
						threadName = "ABS:" + threadName;
					}
					inArgMap.put("threadName", threadName);
				}
				String path = (String) inArgMap.get("currentFlow");
				// For a path ending in "tad", the reported flow is the LFC path taken from the
				// CloudServiceDefinition. It comes from getLfc() for JSON LFCs and from
				// getLfcPath() otherwise.
				if (null != path && path.endsWith("tad")) {
					ProcessDefinition definition = (ProcessDefinition) inArgMap.get("definition");
					CloudServiceDefinition tad = (CloudServiceDefinition) definition.getDefinitionBean();
					if (tad.isJsonLFC()) {
						path = tad.getLfc().getPath();
					} else {
						path = tad.getLfcPath();
					}
					inArgMap.put("currentFlow", path);
				}
				// The event name moves to the command's name, and the definition object is removed
				// before the map becomes the parameter map.
				inArgMap.remove("eventName");
				inArgMap.remove("definition");
				command.setName(event);
				command.setParameterMap(inArgMap);
				channel.sendCommand(command);
			}
		});
		// The new task takes the current task's request and connection, with a fresh CommandCache
		// of its own.
		subTask.set(InvokeRequest.class, currentTask.get(InvokeRequest.class));
		subTask.set(IConnection.class, currentTask.get(IConnection.class));
		subTask.set(CommandCache.class, new CommandCache());
		subTask.schedule();
	}
	
	private EventChannelLogiclet getECL() {
		LogicletRegistry registry = Context.getCurrent().get(LogicletRegistry.class);
		EventChannelLogiclet logiclet = (EventChannelLogiclet)registry.getInstance(EventChannelLogiclet.class.getSimpleName());
		return logiclet;
	}
}
