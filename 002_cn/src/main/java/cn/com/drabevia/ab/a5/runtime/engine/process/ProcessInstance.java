/*
 * Represents one run of a process definition and tracks the threads opened in it. openThread
 * numbers each thread from a shared atomic seed and adds it to a synchronized list, which
 * listThreads copies under a read lock. fork starts a new thread whose first segment continues
 * from an existing segment. In debug mode, thread creation and destruction are passed to the
 * single listener set by addPitListener. That listener must be set before openThread runs, or the
 * create event is dropped.
 */
package cn.com.drabevia.ab.a5.runtime.engine.process;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.debug.CreatePitEvent;
import cn.com.drabevia.ab.a5.runtime.engine.debug.IProcessInstanceThreadEvent;
import cn.com.drabevia.ab.a5.runtime.engine.debug.IProcessInstanceThreadListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ProcessInstance {
	
	private Context context;
	private String definitionPath;
	private ProcessInstanceHistory history = new ProcessInstanceHistory();
	private String id;
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private AtomicInteger pitIdSeed = new AtomicInteger();
	private IProcessInstanceThreadListener listener = null;
	private List<ProcessInstanceThread> pitList = Collections
			.synchronizedList(new ArrayList<ProcessInstanceThread>(1));
	private String simpleName;

	ProcessInstance(String id, Context context, String definitionPath) {
		this.id = id;
		this.context = context;
		this.definitionPath = definitionPath;
		// The simple name is the last path segment plus "@CTX" and the context name: for path
		// "a/b/flow.p" and context "c1" it is "flow.p@CTXc1". A path without '/' is kept whole,
		// because lastIndexOf gives -1 and the substring starts at 0.
		this.simpleName = definitionPath.substring(definitionPath.lastIndexOf('/') + 1) + "@CTX" + context.getName();
		// Stores this instance in the context under its class key, so code holding the context can
		// find it by class.
		this.context.set(ProcessInstance.class, this);
	}

	ProcessInstanceThreadSegment fork(ProcessInstanceThreadSegment originPITS, String nodeId)
			throws IOException {

		// Rejects segments owned by another instance, so a fork never links threads across
		// instances.
		if (originPITS.getProcessInstanceThread().getProcessInstance() != this) {
			throw new IllegalArgumentException("PITS");
		}

		ProcessInstanceThread newPit = this.openThread();
		// The new thread records the origin's core task as its source before its first segment is
		// opened from the origin.
		newPit.getLogicRealm().setSourceTask(
				originPITS.getCoreTask());

		ProcessInstanceThreadSegment newPITS = newPit.openSegment(originPITS,
				nodeId);
		return newPITS;
	}

	public Context getContext() {
		return context;
	}

	public String getDefnitionPath() {
		return definitionPath;
	}

	public ProcessInstanceHistory getExecuteHistory() {
		return history;
	}

	public String getId() {
		return id;
	}
	
	public String getSimpleName() {
		return this.simpleName;
	}

	public List<ProcessInstanceThread> listThreads() {
		lock.readLock().lock();
		try {
			return new ArrayList<ProcessInstanceThread>(pitList);
		} finally {
			lock.readLock().unlock();
		}
	}

	public ProcessInstanceThread openThread() {
		// Ids start at 1 and rise by one on each call, even when threads open concurrently.
		ProcessInstanceThread pit = new ProcessInstanceThread(pitIdSeed.incrementAndGet(), this);
		//debug模式开启时，触发事件
		if(context.get("debugMode") != null){
			fireCreatePitEvent(new CreatePitEvent(pit));
			// Each debug thread gets a listener that sends its events through fireDistoryPitEvent
			// to the instance listener.
			registerDestoryPITListener(pit);
		}
		pitList.add(pit);
		return pit;
	}
	
	/**
	 * 注册pit销毁事件
	 * @param pit
	 */
	private void registerDestoryPITListener(ProcessInstanceThread pit){
		pit.addPITListener(new IProcessInstanceThreadListener() {
			@Override
			public void handle(IProcessInstanceThreadEvent event) {
				fireDistoryPitEvent(event);		
			}	
		});	
	}
	/**
	 * 关联pit事件监听器
	 * @param listener
	 */
	public void addPitListener(IProcessInstanceThreadListener listener){
		this.listener = listener;
	}
	/**
	 * 释放监听器
	 */
	public void removePitListener(){
		// Clears each thread's listener on a snapshot of the threads before dropping the instance
		// listener.
		for(ProcessInstanceThread pit : listThreads()){
			pit.removePITListener();
		}
		this.listener = null;
	}
	private void fireCreatePitEvent(IProcessInstanceThreadEvent event) {
		if(listener == null){
			return;
		}
		listener.handle(event);
		
	}
	private void fireDistoryPitEvent(IProcessInstanceThreadEvent event) {
		if(listener == null){
			return;
		}
		listener.handle(event);
	}
	public String toString() {
		return getSimpleName();
	}
}
