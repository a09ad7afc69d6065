/*
 * Runs one thread of a process instance on its own LogicRealm, named from the instance's simple
 * name plus ":PIT" and the id. The thread registers itself in that realm, so realm-side code can
 * look it up by class. Its segments are ProcessInstanceThreadSegment objects attached to realm
 * tasks, and listSegments finds them by walking from the current task up through the parents. New
 * segments take their ids from an atomic seed. In debug mode, realm events are forwarded to a
 * single optional listener.
 */
package cn.com.drabevia.ab.a5.runtime.engine.process;

import cn.com.drabevia.ab.a5.runtime.debug.ILogicRealmEvent;
import cn.com.drabevia.ab.a5.runtime.debug.ILogicRealmListener;
import cn.com.drabevia.ab.a5.runtime.engine.debug.DestoryPitEvent;
import cn.com.drabevia.ab.a5.runtime.engine.debug.IProcessInstanceThreadEvent;
import cn.com.drabevia.ab.a5.runtime.engine.debug.IProcessInstanceThreadListener;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ProcessInstanceThread {
	
	private int id;
	private LogicRealm logicRealm;
	private ProcessInstance processInstance;
	/**
	 * incrementAndGet is applied before use, so the first segment opened gets id 1, then 2, and so
	 * on, shared by both openSegment variants.
	 */
	private AtomicInteger segmentIdSeed  = new AtomicInteger();
	private int sourcePointerId;
	private AtomicInteger logicletNum = new AtomicInteger();
	private IProcessInstanceThreadListener  listener = null;
	
	ProcessInstanceThread(int id, ProcessInstance processInstance){
		this.id = id;
		this.processInstance = processInstance;
		this.logicRealm = new LogicRealm(processInstance.getSimpleName() + ":PIT" + id, processInstance.getContext());
		// Registering under the class key is what lets the debug handler below recover this thread
		// through logicRealm.get.
		this.logicRealm.set(ProcessInstanceThread.class, this);
		// The debug listener is attached only when the context holds a non-null "debugMode" entry.
		if(processInstance.getContext().get("debugMode") != null)
			stepDebugMode();
	}
	
	private void stepDebugMode() {
		this.logicRealm.addLogicRealmListener(new ILogicRealmListener() {
			@Override
			public void handle(ILogicRealmEvent event) {
				// Every event the realm hands to this handler becomes a DestoryPitEvent for this
				// thread, whatever its type.
				IProcessInstanceThreadEvent pitDistoryEvent = new DestoryPitEvent(logicRealm.get(ProcessInstanceThread.class));
				firePITEvent(pitDistoryEvent);
			}
		});
	}

	public void addPITListener(IProcessInstanceThreadListener listener) {
		// Only one listener is held, so a second call replaces the first.
		this.listener = listener;
	}
	public void removePITListener() {
		// The realm listener is detached as well, so no more realm events reach firePITEvent.
		this.logicRealm.removeLogicRealmListener();
		this.listener = null;
	}
	private void firePITEvent(IProcessInstanceThreadEvent event) {
		if(this.listener == null)
			return;
		this.listener.handle(event);
	}

	public ProcessInstanceThreadSegment currentSegment(){
		return this.logicRealm.getCurrentTask().get(ProcessInstanceThreadSegment.class);
	}
	
	public int getId(){
		return this.id;
	}
	
	public LogicRealm getLogicRealm(){
		return this.logicRealm;
	}
	
	public ProcessInstance getProcessInstance(){
		return this.processInstance;
	}
	
	/** Starts the count of logiclets run again from 0 (the client does it for each busy phase). */
	public void resetLogicletNum(){
		logicletNum.set(0);
	}

	public int getSourcePointerId(){
		return this.sourcePointerId;
	}
	
	public List<ProcessInstanceThreadSegment> listSegments(){
		List<ProcessInstanceThreadSegment> result = new ArrayList<ProcessInstanceThreadSegment>();
		ProcessInstanceThreadSegment pits;
		// The walk ends at a null parent or at the first task without a segment, and the list
		// comes out with the current segment first.
		for(LogicRealmTask walker =this.logicRealm.getCurrentTask();walker != null;walker=pits.getCoreTask().getParent()){
			pits = walker.get(ProcessInstanceThreadSegment.class);
			if(pits == null) break;
			result.add(pits);
		}
		return result;
	}

	ProcessInstanceThreadSegment openSegment(ProcessInstanceThreadSegment originPITS, String startNodeId) throws IOException{
		// The origin segment must belong to a different realm, and this thread must have no
		// segments yet.
		if(originPITS.getCoreTask().getRealm() == this.logicRealm)
			throw new IllegalArgumentException("Same Realm");
		if(this.listSegments().isEmpty() == false)
			throw new IllegalStateException("Alread Running");
		ProcessInstanceThreadSegment newPITS = new ProcessInstanceThreadSegment(segmentIdSeed.incrementAndGet(), this, originPITS, startNodeId);
		return newPITS;
	}
	
	
	ProcessInstanceThreadSegment openSegment(String definitionPath) throws IOException{
		// Unlike the overload above, this variant checks neither the realm nor whether segments
		// already exist.
		return new ProcessInstanceThreadSegment(segmentIdSeed.incrementAndGet(), this, definitionPath);
	}
	
}
