package cn.com.drabevia.ab.a5.runtime.engine.debug;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.LogicletRegistry;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstance;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThread;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThreadSegment;

import java.util.HashMap;
import java.util.Map;

/**
 * Debug side of one process segment, active while the context is in debug mode. It reports the
 * node steps to the debugger through the "SendEventLogiclet" (when one is registered), lets the
 * debugger skip a node, and marks where the flow runs when it passes between client and server.
 */
public class DebugControl {

	/** Context key of the "debugMode" flag. */
	public static final String DEBUG_MODE = "debugMode";
	/** Context key of the flag telling that the flow runs on this side. */
	public static final String IS_EXECUTING_HERE = "isExecutingHere";
	/** Context key under which the debugger leaves the node id to go to instead of the next node. */
	public static final String STEP_OVER_TARGET = "debugStepOverTarget";

	private static final String SEND_EVENT_LOGICLET = "SendEventLogiclet";

	private ProcessInstanceThreadSegment pits;
	private String currentNodeId;

	public DebugControl() {
	}

	public DebugControl(ProcessInstanceThreadSegment pits) {
		this.pits = pits;
	}

	public void setCurrentNodeId(String currentNodeId) {
		this.currentNodeId = currentNodeId;
	}

	/** Reports the node about to run ("step" event). */
	public void stepDebugControl() {
		Map<String, Object> map = newEvent("step");
		map.put("nodeId", currentNodeId);
		send(map);
	}

	/** The node id the debugger asked to go to instead of the node about to run, once; else null. */
	public String skipStepOver() {
		Context context = Context.getCurrent();
		Object target = context.get(STEP_OVER_TARGET);
		if (target == null)
			return null;
		context.remove(STEP_OVER_TARGET);
		return target.toString();
	}

	/** Reports that the node ran, with the milliseconds it took ("show" event). */
	public void sentShowEvent(long costTime, String nodeId) {
		Map<String, Object> map = newEvent("show");
		map.put("nodeId", nodeId);
		map.put("costTime", costTime);
		send(map);
	}

	/** Reports the exception a node threw ("exceptionThrown" event). */
	public void sentExceptionThrown(String nodeId, String message) {
		Map<String, Object> map = newEvent("exceptionThrown");
		map.put("nodeId", nodeId);
		map.put("message", message);
		send(map);
	}

	/** The segment leaves for the server: it no longer runs here. */
	public void prepareDebugControlBeforeSentToABS() {
		Context.getCurrent().set(IS_EXECUTING_HERE, false);
	}

	/** The answer goes back to the client: tell it to go on debugging. */
	public void prepareDebugControlBeforeSentToABC(Map<String, Object> outArgMap) {
		if (outArgMap != null)
			outArgMap.put(DEBUG_MODE, true);
	}

	private Map<String, Object> newEvent(String eventName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("eventName", eventName);
		if (pits != null) {
			ProcessInstanceThread pit = pits.getProcessInstanceThread();
			ProcessInstance pi = pit.getProcessInstance();
			map.put("threadName", pi.getSimpleName() + pit.hashCode() + "[PIT" + pit.getId() + "]");
			map.put("currentFlow", pits.getDefinitionPath());
			map.put("definition", pits.getDefinition());
		}
		return map;
	}

	private void send(Map<String, Object> map) {
		LogicletRegistry registry = Context.getCurrent().get(LogicletRegistry.class);
		if (registry == null)
			return;
		ILogiclet logiclet = registry.getInstance(SEND_EVENT_LOGICLET);
		if (logiclet != null)
			logiclet.call(map, null);
	}
}
