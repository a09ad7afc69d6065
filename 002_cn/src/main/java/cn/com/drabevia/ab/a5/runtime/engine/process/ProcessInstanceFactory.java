/*
 * Creates or reuses process instances and gives callers a new thread or segment to run in. The
 * creating methods build a fresh instance with a global id. When the context has "debugMode" but
 * no "ifForDebug", they attach a listener before the first thread opens. pitByCreatingPI accepts
 * an existing instance only if isEmptyShell finds no unfinished segment, while pitsByCreatingPI
 * refuses any existing one. The debug listener turns create and destroy events into calls on the
 * "SendEventLogiclet" logiclet.
 */
package cn.com.drabevia.ab.a5.runtime.engine.process;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.debug.IProcessInstanceThreadEvent;
import cn.com.drabevia.ab.a5.runtime.engine.debug.IProcessInstanceThreadListener;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.LogicletRegistry;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.utils.IDGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessInstanceFactory {

	public ProcessInstanceThread pitByCreatingPI(final Context context, String definitionPath)
			throws Exception {

		ProcessInstance pi = context.getLocal(ProcessInstance.class);
		if (pi != null && !this.isEmptyShell(pi)) {
			throw new Exception("PI Existed");
		}

		String id = IDGenerator.nextGlobal();
		pi = new ProcessInstance(id, context, definitionPath);
		//debug模式开启
		if(context.get("debugMode") != null && context.get("ifForDebug") == null){
			// Must come before openThread below, since openThread fires the create event only when
			// a listener is already set.
			stepDebugMode(pi);
		}
		ProcessInstanceThread pit = pi.openThread();
		return pit;
	}
	
	public ProcessInstanceThread pitByGettingPI(Context context) {

		// Requires an instance to already be stored in the context.
		ProcessInstance pi = context.getLocal(ProcessInstance.class);
		ProcessInstanceThread pit = pi.openThread();
		return pit;
	}

	public ProcessInstanceThreadSegment pitsByCreatingPI(
			final Context context, String definitionPath) throws Exception {

		ProcessInstance pi = context.getLocal(ProcessInstance.class);
		if (pi != null) {
			throw new Exception("PI Existed");
		}

		String id = IDGenerator.nextGlobal();
		pi = new ProcessInstance(id, context, definitionPath);
		//debug模式开启
		if(context.get("debugMode") != null && context.get("ifForDebug") == null){
			stepDebugMode(pi);
		}
		ProcessInstanceThread pit = pi.openThread();
		return pit.openSegment(definitionPath);
	}
	/**
	 * 增加pit监听
	 * @param pi
	 */
	private void stepDebugMode(final ProcessInstance pi){			
		pi.addPitListener(new IProcessInstanceThreadListener() {			
			@Override
			public void handle(IProcessInstanceThreadEvent event) {
				if(event.getEvent().equals("create")){
					ProcessInstanceThread pit = event.getPit();
					ILogiclet logiclet = getSendEventLogiclet();
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("eventName", "created");
					// The thread name joins the instance's simple name, the thread's hash code and
					// its id, for example "flow.p@CTXc1" + hash + "[PIT1]".
					map.put("threadName", pi.getSimpleName() + pit.hashCode() + "[PIT" + pit.getId() + "]");
					logiclet.call(map, null);
				}
				if(event.getEvent().equals("destroy")){
					ProcessInstanceThread pit = event.getPit();
					ILogiclet logiclet = getSendEventLogiclet();
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("eventName", "destoryed");
					map.put("threadName", pi.getSimpleName() + pit.hashCode() + "[PIT" + pit.getId() + "]");
					logiclet.call(map, null);
					//删除监听器
					pit.removePITListener();
				}			
			}
		});
	}
	private ILogiclet getSendEventLogiclet(){
		// Looked up from the current context on each event, not from the instance's context.
		ILogiclet logiclet =  Context.getCurrent().get(LogicletRegistry.class).getInstance("SendEventLogiclet");
		return logiclet;
	}

	public ProcessInstanceThreadSegment pitsByGettingPIT(LogicRealm logicRealm,
			String definitionPath) throws Exception {

		ProcessInstanceThread pit = logicRealm
				.get(ProcessInstanceThread.class);
		if (pit == null) {
			throw new NullPointerException("PIT Not Existed");
		}
		return pit.openSegment(definitionPath);
	}
	/** 判断process instance是否为空壳,即执行上一个动作已经完成，又没有开始下一个动作
	 * 返回true，说明process instance为空壳，否则不为空
	 * @param pi
	 * @return
	 */
	public boolean isEmptyShell(ProcessInstance pi) {
		// Starts as true and turns false for any segment whose core task has not ended. A null
		// instance, no threads or no segments all count as empty.
		boolean flag = true;

		if (pi == null) {
			return flag;
		}

		// 判断pi是否存在
		List<ProcessInstanceThread> pitList = pi.listThreads();
		if (pitList.isEmpty()) {
			return flag;
		}
		// 若pi存在，判断pit是否存在
		for (int i = 0; i < pitList.size(); i++) {
			ProcessInstanceThread pit = pitList.get(i);
			if (pit != null) {
				List<ProcessInstanceThreadSegment> pitsList = pit.listSegments();
				if (!pitsList.isEmpty()) {
					// 若pi、pit都存在，判断是否有尚未结束的pits
					for (ProcessInstanceThreadSegment pits : pitsList) {
						if (pits != null) {
							//判断进行的阶段
							if(!pits.getCoreTask().isEnded()){
								flag = false;
							}
						}
					}
				}
			}
		}

		return flag;
	}

}
