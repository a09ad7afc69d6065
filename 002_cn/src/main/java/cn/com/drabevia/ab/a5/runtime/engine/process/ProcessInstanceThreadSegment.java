/*
 * Runs one segment of a process definition as a chain of LogicRealmTasks. A control task starts a
 * sub-chain whose head hooks the core task. stepCoreStart then hooks the init task and the first
 * node task. After each node, stepCoreLogic picks the next node from the exit the node recorded,
 * or from the definition's exception route, and hooks it inside a new sub whose return is again
 * stepCoreLogic. Failures travel between steps as the task's Throwable local. Forked segments
 * share the definition and the in, out and shared maps with their origin, and the origin's core
 * task ends when its last fork finishes.
 */
package cn.com.drabevia.ab.a5.runtime.engine.process;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.debug.DebugControl;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.realm.ProcessControlException;
import cn.com.drabevia.ab.a5.runtime.realm.process.ExceptionStack;
import cn.com.drabevia.ab.a5.runtime.realm.process.ProcessException;
import cn.com.drabevia.ab.a5.runtime.realm.process.ProcessStackTraceElement;
import cn.com.drabevia.ab.a5.runtime.realm.process.RuntimeLogSubject;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import log.cn.com.agree.ab.a5.runtime.FlowLog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessInstanceThreadSegment {
	private static final Log logger = LogFactory
			.getLog(ProcessInstanceThreadSegment.class);

	/**
	 * Key in varMap under which the exception stack is stored once a node has raised a
	 * ProcessException.
	 */
	public static final String VAR_ERROR = "_error";

	public String getNextNodeId() {
		return nextNodeId;
	}

	/**
	 * Keeps the text after the last '/', so "a/b/c.tad" gives "c.tad"; a path with no slash comes
	 * back whole because lastIndexOf returns -1.
	 */
	private static String getSimplePathName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public void setCurrentNodeId(String currentNodeId) {
		this.currentNodeId = currentNodeId;
	}

	private int id;
	private ProcessInstanceThread pit;
	/**
	 * Null for a segment built from a definition path; set for forks, and fork() always delegates
	 * to it.
	 */
	private ProcessInstanceThreadSegment originPITS;
	public List<ProcessInstanceThreadSegment> getForkPITS() {
		return forkPITS;
	}

	/**
	 * Forks add themselves here in their constructor and remove themselves in stepSubControlFinal;
	 * when the list becomes empty, this segment's core task ends.
	 */
	private List<ProcessInstanceThreadSegment> forkPITS=new ArrayList<ProcessInstanceThreadSegment>();
	private ProcessDefinition definition;
	private VarMap inArgMap = new VarMap();
	private VarMap outArgMap = new VarMap();
	private VarMap sharedVarMap = new VarMap();
	private long updateTime;
	private String definitionPath;
	private LogicRealmTask coreTask;
	/**
	 * Node being executed; getStartNodeId also uses it as the resume point, and stepControlFinal
	 * clears it.
	 */
	private String currentNodeId;
	/**
	 * Exit name recorded by stepNodeOut and consumed by stepCoreLogic; it is set to "" when a node
	 * failed, so routing falls to the exception branch unless "" is itself an exit.
	 */
	private String currentNodeEnd;
	/**
	 * Reset to null by stepNodeIn before each node runs, so stepCoreLogic recomputes it.
	 */
	private String nextNodeId;
	/**
	 * Set once routing reaches node id "1001"; hasExceptionInPits then discards the collected
	 * exceptions instead of reporting them.
	 */
	private boolean isClearExceptionStack = false;
	public VarMap getVarMap() {
		return varMap;
	}

	/**
	 * Per-segment map; forks get a new empty one and do not share it with their origin.
	 */
	private VarMap varMap = new VarMap();
	private ExceptionStack exceptionStack = new ExceptionStack();
	private UIHistory uiHistory = new UIHistory();
	private DebugControl debugControl;


	/**
	 * Fork constructor: the origin must be non-null, because it registers in the origin's forkPITS
	 * first. The definition and the in, out and shared maps are shared by reference, while the
	 * debug control, exception stack and UI history are its own. It schedules its control task
	 * immediately, with stepSubControlFinal rather than a callback as the return.
	 */
	ProcessInstanceThreadSegment(int id, ProcessInstanceThread pit,
			ProcessInstanceThreadSegment originPITS,String startNodeId)
			throws IOException {
		this.id = id;
		this.pit = pit;
		this.originPITS = originPITS;
		currentNodeId=startNodeId;
		this.originPITS.getForkPITS().add(this);
		definitionPath = originPITS.getDefinitionPath();
		updateTime = System.currentTimeMillis();
		definition = originPITS.definition;
		inArgMap = originPITS.inArgMap;
		outArgMap = originPITS.outArgMap;
		sharedVarMap = originPITS.sharedVarMap;
		debugControl=new DebugControl(this);
		coreTask = new LogicRealmTask(getProcessInstanceThread()
				.getLogicRealm(), getSimplePathName(definitionPath),
				new Runnable() {
					public void run() {
						stepCoreStart();
					}
				});
		// Stores this segment as a local of the core task so findStackTrace can find it while
		// walking task parents.
		coreTask.set(ProcessInstanceThreadSegment.class, this);

		LogicRealmTask controlTask = new LogicRealmTask(coreTask.getRealm(),
				new StringBuilder("Control(").append(coreTask.getName())
						.append(")").toString(), new Runnable() {
					public void run() {
						LogicRealmTask subHead = LogicRealmTask.getCurrent()
								.startSub(createSubControlReturn());

						subHead.hook(ProcessInstanceThreadSegment.this.coreTask);
					}
				});
		controlTask.schedule();

		coreTask.getRealm().set(UIHistory.class, uiHistory);
	}

	/**
	 * Root constructor: it loads the definition through the current Context's
	 * ResourceDocumentTable and schedules nothing; start must be called to run it.
	 */
	ProcessInstanceThreadSegment(int id, ProcessInstanceThread pit,
			String definitionPath) throws IOException {
		this.id = id;
		this.pit = pit;
		this.definitionPath = definitionPath;

		updateTime = System.currentTimeMillis();
		definition = Context.getCurrent().get(ResourceDocumentTable.class)
				.getDocument(definitionPath, ProcessDefinition.class);
		coreTask = new LogicRealmTask(getProcessInstanceThread()
				.getLogicRealm(), getSimplePathName(definitionPath),
				new Runnable() {
					public void run() {
						stepCoreStart();
					}
				});
		coreTask.set(ProcessInstanceThreadSegment.class, this);
	
		coreTask.getRealm().set(UIHistory.class, uiHistory);
		debugControl=new DebugControl(this);
	}

	private Runnable createControlReturn(
			final Callback<ProcessResult> callback) {

		return new Runnable() {
			public void run() {
				stepControlFinal(callback);
			}
		};

	}

	private Runnable createCoreLogic() {
		return new Runnable() {
			public void run() {
				stepCoreLogic();
			}
		};
	}

	/**
	 * Runs the definition's init runnable; stepCoreStart hooks it ahead of the first node, and
	 * jumps skip it.
	 */
	private LogicRealmTask createInitTask() throws Exception {
		return new LogicRealmTask(pit.getLogicRealm(), "init",
				definition.createInitRunnable());
	}

	/**
	 * The debug mode flag is read here when the task is built, not when it runs; in debug mode the
	 * node task is hooked behind a task that runs stepDebugControl first.
	 */
	private LogicRealmTask createNodeTask(final String nodeId) {
		debugControl.setCurrentNodeId(nodeId);
		
		LogicRealmTask debugControlTask=new LogicRealmTask(pit.getLogicRealm(), "debugMode_"+definition.getNodeCaption(nodeId), new Runnable() {
			public void run() {
				debugControl.stepDebugControl();
			}
		});
		
		LogicRealmTask nodeLRT=new LogicRealmTask(pit.getLogicRealm(), definition.getNodeCaption(nodeId),
				new Runnable() {
					public void run() {
						long start=System.currentTimeMillis();
						Object debugMode=Context.getCurrent().get("debugMode");
						if(debugMode!=null){
							// When the debugger returns a node id, this node is skipped without
							// running stepNodeIn, and a task for the returned node is hooked
							// instead.
							String nextId=debugControl.skipStepOver();
							if(nextId!=null){
								LogicRealmTask.getCurrent().hook(createNodeTask(nextId));
								return;
							}
						}
						stepNodeIn(nodeId);
						long end=System.currentTimeMillis();
						if(debugMode!=null){
							debugControl.sentShowEvent(end-start,nodeId);
						}
					}
				});
		// hook NodeOut
		Map<String, String> outNextMap = definition.getOutNextMap(nodeId);
		if (outNextMap != null) {
			// One named hook is added per exit name in the definition; it records that exit
			// through stepNodeOut so stepCoreLogic can route on it.
			for (final String out : outNextMap.keySet()) {
				nodeLRT.hook(out, new Runnable() {
					public void run() {
						stepNodeOut(nodeId, out);
					}
				}).setName("StepNodeOut");
			}
		}
		if(Context.getCurrent().get("debugMode")!=null){
			debugControlTask.hook(nodeLRT);
			return debugControlTask;
		}
		else{
			return nodeLRT;
		}
	}

	private Runnable createSubControlReturn() {
		return new Runnable() {
			public void run() {
				stepSubControlFinal();
			}
		};

	}

	/**
	 * Forks are always created from the root segment. When called from a task other than the
	 * root's core task, that task ends with ForkSuspendException, which stepCoreLogic handles by
	 * suspending.
	 */
	public ProcessInstanceThreadSegment fork(String forkNext) throws IOException {
		if (originPITS != null) {
			return originPITS.fork(forkNext);
		}
		if (LogicRealmTask.getCurrent() != coreTask) {
			LogicRealmTask.getCurrent().end(new ForkSuspendException());
		}
		return getProcessInstanceThread().getProcessInstance().fork(this,forkNext);
	}

	public LogicRealmTask getCoreTask() {
		return coreTask;
	}

	public String getCurrentNodeId() {
		return currentNodeId;
	}


	public String getDefinitionPath() {
		return definitionPath;
	}

	public int getId() {
		return id;
	}

	public void setInArgMap(VarMap inArgMap) {
		this.inArgMap = inArgMap;
	}

	public VarMap getInArgMap() {
		return inArgMap;
	}

	public ProcessInstanceThreadSegment getOrigin() {
		return originPITS;
	}

	public void setOutArgMap(VarMap outArgMap) {
		this.outArgMap = outArgMap;
	}

	public VarMap getOutArgMap() {
		return outArgMap;
	}

	public ProcessDefinition getProcessDefinition() {
		return definition;
	}

	public ProcessInstanceThread getProcessInstanceThread() {
		return pit;
	}

	public VarMap getSharedVarMap() {
		return sharedVarMap;
	}

	/**
	 * A fork's start node or a jump target wins over the definition's start node while
	 * currentNodeId is set.
	 */
	private String getStartNodeId() {
		if(currentNodeId!=null){
			return currentNodeId;
		}
		return definition.getStartNodeId();
	}

	public long getUpdateTime() {
		return updateTime;
	}

	/**
	 * Merges the given entries into the existing map rather than replacing it.
	 */
	public void setVarMap(VarMap varMap) {
		this.varMap.putAll(varMap);
	}

	public void putOutArgMap(Map<String, Object> outArgMap) {
		if (outArgMap != null)
			this.outArgMap.putAll(outArgMap);
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	/**
	 * Describes this segment for a stack trace. When no node is current, a fixed text meaning
	 * "flow is executing on the server" fills both the caption and the id.
	 */
	private ProcessStackTraceElement createStackTraceElement(){
		ProcessStackTraceElement element=null;
		if(currentNodeId!=null&&!"".equals(currentNodeId)){
			element=new ProcessStackTraceElement(definitionPath,definition.getNodeCaption(currentNodeId),currentNodeId);
		}else{
			element=new ProcessStackTraceElement(definitionPath,"流程在服务端执行","流程在服务端执行");
		}
		return element;
	}
	/**
	 * Walks from coreTask up through its parents, so this segment's element is pushed first and
	 * the outermost calling segment ends on top of the stack.
	 */
	private Stack<ProcessStackTraceElement> findStackTrace() {
		Stack<ProcessStackTraceElement> stack=new Stack<ProcessStackTraceElement>();
		for(LogicRealmTask walker = coreTask; walker != null; walker=walker.getParent()){
			if(walker.getLocal(ProcessInstanceThreadSegment.class)!=null){
				ProcessInstanceThreadSegment pits = walker.getLocal(ProcessInstanceThreadSegment.class);
				stack.push(pits.createStackTraceElement());
			}
		}
		return stack;
	}

	/**
	 * May run only once: a core task that has already executed throws IllegalThreadStateException.
	 * Input entries with a null key or null value are dropped before they are merged into
	 * inArgMap.
	 */
	public LogicRealmTask start(Map<String, Object> inArgMap,
			final Callback<ProcessResult> callback) {

		if (coreTask.getExeuteCount() > 0) {
			throw new IllegalThreadStateException("Already Exectuted");
		}

		if (inArgMap != null) {
			for (Map.Entry<String, Object> entry : inArgMap.entrySet()) {
				if ((entry != null) && (entry.getKey() != null)
						&& (entry.getValue() != null))
					this.inArgMap.put(entry.getKey(), entry.getValue());
			}
		}

		LogicRealmTask controlTask = new LogicRealmTask(coreTask.getRealm(),
				new StringBuilder("Control(").append(coreTask.getName())
						.append(")").toString(), new Runnable() {
					public void run() {
						LogicRealmTask subHead = LogicRealmTask.getCurrent()
								.startSub(createControlReturn(callback));

						subHead.hook(ProcessInstanceThreadSegment.this.coreTask);
					}
				});
		return controlTask.schedule();
	}

	/**
	 * Runs as the sub-chain's return once the core task finishes. It clears currentNodeId and ends
	 * the current task with "success" before the callback is called. The callback gets the
	 * selected end and outArgMap only when hasExceptionInPits reports nothing.
	 */
	private void stepControlFinal(final Callback<ProcessResult> callback) {
		logger.debug(new StringBuilder("PITS：").append(getCoreTask().getName())
				.append("：流段执行完成：end(").append(coreTask.getSelectedEnd())
				.append(")").toString());
		FlowLog.info(new StringBuilder("[End]").append(definitionPath)
				.toString());
		// The trace recorder is saved only for definition paths ending in "tad" while
		// "OpenRecorder" is present in the Context.
		if(definitionPath.endsWith("tad")&&Context.getCurrent().get("OpenRecorder")!=null){
			TradeTraceRecorder.getInstance().saveRecorder(definitionPath);
		}
		currentNodeId = null;
	
		LogicRealmTask.getCurrent().end("success");
		// callback
		if (!hasExceptionInPits(callback)) {
			ProcessResult pr = new ProcessResult();
			pr.setEnd(coreTask.getSelectedEnd());
			pr.setOutArgMap(outArgMap);
			callback.call(pr);
		}
	}

	/**
	 * Order matters: a pending ProcessException is moved onto the stack first, then the stack may
	 * be cleared by the "1001" flag. A non-empty stack is reported as one wrapping
	 * ProcessException. Otherwise exit exceptions go to the callback as they are, and only then
	 * does it return false. For example, a failed node routed to "1001" leaves an empty stack, so
	 * the callback receives a normal result.
	 */
	private boolean hasExceptionInPits(Callback<ProcessResult> callback) {
		Throwable throwable = LogicRealmTask.getCurrent().getLocal(
				 Throwable.class);
		if (throwable != null && throwable instanceof ProcessException) {
			ProcessException processException = (ProcessException) throwable;
			exceptionStack.push(processException);
			LogicRealmTask.getCurrent().set(Throwable.class, null);
		}
		if (isClearExceptionStack && !exceptionStack.empty()) {
			exceptionStack.clear();
		}
		if (!exceptionStack.empty()) {
			ProcessException pe = new ProcessException(
					RuntimeLogSubject.PROCESS_Call_SUB_PROCESS_EXCEPTION);
			pe.setSubExceptionStack(exceptionStack);
			callback.handleException(pe);
			return true;
		}
		if (throwable instanceof ExitAndOpenTradeException|| throwable instanceof ExitTradeException
				|| throwable instanceof ExitEventException) {
			callback.handleException(throwable);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Runs after every node task. Control exceptions are handled first, then node failures are
	 * recorded, then the next node is chosen and hooked in a new sub, whose return brings the flow
	 * back here.
	 */
	private void stepCoreLogic() {
		
		Throwable throwable = LogicRealmTask.getCurrent().getLocal(
				Throwable.class);
		if(throwable instanceof ProcessControlException){
			if(throwable instanceof ExitAndOpenTradeException||throwable instanceof ExitTradeException||throwable instanceof ExitEventException){
				// Exit exceptions end the core task with the throwable still in the local, where
				// hasExceptionInPits finds it and forwards it.
				coreTask.end(throwable);
				return;
			}
			if(throwable instanceof ProcessEndException){
				String endValue=((ProcessEndException)throwable).getEndValue();
				LogicRealmTask.getCurrent().set(Throwable.class, null);
				LogicRealmTask.getCurrent().end(endValue);
				return;
			}
			
			// Clears the local so that resuming after the fork does not handle the exception
			// again.
			if (throwable instanceof ForkSuspendException) {
				LogicRealmTask.getCurrent().suspend();
				LogicRealmTask.getCurrent().set(Throwable.class, null);
				return;
			}
			if(throwable instanceof PITSJumpException){
				LogicRealmTask.getCurrent().set(Throwable.class, null);
				// An empty or null node id keeps the current node, so the jump restarts from
				// getStartNodeId.
				if(	((PITSJumpException)throwable).getNodeId()!=null&&!((PITSJumpException)throwable).getNodeId().equals(""))
				{setCurrentNodeId(((PITSJumpException)throwable).getNodeId());}
				stepJumpCoreStart();
				return;
			}
		}
		if (throwable instanceof ProcessException) {
			logger.debug(new StringBuilder("PITS：").append(
					getCoreTask().getName()).append("：节点执行异常：")
					.append(definition.getNodeCaption(currentNodeId)).toString());
			currentNodeEnd="";
			ProcessException pe=(ProcessException)throwable;
			pe.setStack(findStackTrace());
			logger.error(pe.getMessage(),pe);
			FlowLog.info(new StringBuilder("[Exception]").append(
					getDefinitionPath()).append("/")
					.append(definition.getNodeCaption(currentNodeId))
					.append(":").append(pe.getMessage()).toString(),pe);
			exceptionStack.push(pe);
			// Gives later nodes, such as an exception branch, access to every exception collected
			// so far.
			varMap.put(VAR_ERROR, exceptionStack);
			LogicRealmTask.getCurrent().set(Throwable.class, null);
		}
		// Logs the wrapped exception and stops without routing to a next node; the wrapped
		// throwable must be a ProcessException or the cast throws.
		if (throwable instanceof ProcessExceptionHandler) {
			currentNodeEnd="";
			ProcessException pe=(ProcessException)(((ProcessExceptionHandler)throwable).getThrowable());
			pe.setStack(findStackTrace());
			logger.error(pe.getMessage(),pe);
			FlowLog.info(new StringBuilder("[Exception]").append(
					getDefinitionPath()).append("/")
					.append(definition.getNodeCaption(currentNodeId))
					.append(":").append(pe.getMessage()).toString(),pe);
			LogicRealmTask.getCurrent().set(Throwable.class, null);
			return;
	
		}
		if (nextNodeId == null) {
			if(currentNodeEnd==null){
				currentNodeEnd="";
			}
			Map<String, String> outNextMap = definition.getOutNextMap(currentNodeId);
			// Example: an out map of {"ok" to "N2"} with the end "ok" routes to N2; the end ""
			// after a failure misses the map and takes getExceptionNext.
			if (outNextMap != null && outNextMap.containsKey(currentNodeEnd)) {
				nextNodeId = outNextMap.get(currentNodeEnd);
			} else {
				nextNodeId = definition.getExceptionNext(currentNodeId);
			}
			if ("1001".equals(nextNodeId)) {
				isClearExceptionStack = true;
			}
			// Cleared so that the next node cannot reuse this exit.
			currentNodeEnd=null;
			// With no route, the error is logged and no sub is started, so the chain stops here.
			if (nextNodeId == null
					|| "".equals(nextNodeId)) {
				ProcessException pe = new ProcessException(
						RuntimeLogSubject.PROCESS_NORMAL_OR_EXCEPTION_END_NOT_CONNECT_EXCEPTION);
				pe.setStack(findStackTrace());
				logger.error(pe.getMessage(),pe);
				FlowLog.info(new StringBuilder("[Exception]").append(
						getDefinitionPath()).append("/")
						.append(definition.getNodeCaption(currentNodeId))
						.append(":").append(pe.getMessage()).toString(),pe);
				return;
		
			}
		}
		currentNodeEnd=null;
		if (nextNodeId != null) {
			FlowLog.info(new StringBuilder("[Then]").append(definitionPath)
					.append("/")
					.append("Next：")
					.append(definition.getNodeCaption(nextNodeId)).toString());
			LogicRealmTask sub = LogicRealmTask.getCurrent().startSub(
					createCoreLogic());
			sub.hook(createNodeTask(nextNodeId));
		}
	}

	/**
	 * Body of the core task. If checkLocalSupport or building the chain throws, the segment is
	 * handed to IProcessRemoting when the Context provides it; otherwise the task ends with an
	 * exception whose message is prefixed by the definition path.
	 */
	private void stepCoreStart() {
		logger.debug(new StringBuilder("PITS：").append(
				getCoreTask().getName()).append("：流段即将执行：").append(definitionPath)
				.toString());
		FlowLog.info(new StringBuilder("[Begin]").append(definitionPath)
				.toString());
		try {
			this.definition.checkLocalSupport();
			LogicRealmTask sub = LogicRealmTask.getCurrent().startSub(
					createCoreLogic());
			sub = sub.hook(createInitTask());
			sub.hook(createNodeTask(getStartNodeId()));
		} catch (Exception e) {
			if(Context.getCurrent().get(IProcessRemoting.class)!=null){
				if(Context.getCurrent().get("debugMode")!=null){
					debugControl.prepareDebugControlBeforeSentToABS();
				}
				Context.getCurrent().get(IProcessRemoting.class).launch(this);
				return;
			}
			LogicRealmTask.getCurrent().end(new Exception(definitionPath+": "+e.getMessage()));
		}

	}
	/**
	 * Restarts routing at the jump target without checkLocalSupport or the init task.
	 */
	private void stepJumpCoreStart() {
		logger.debug(new StringBuilder("PITSJump：").append(
				getCoreTask().getName()).append("：流段即将执行：").append(definitionPath)
				.toString());
		FlowLog.info(new StringBuilder("[Begin Jump]").append(definitionPath)
				.toString());
	
			LogicRealmTask sub = LogicRealmTask.getCurrent().startSub(
					createCoreLogic());
			sub.hook(createNodeTask(getStartNodeId()));
	}

	/**
	 * Runs the node's runnable synchronously; a null runnable does nothing. Any throwable is
	 * logged, with the class simple name when there is no message, stored as the task's Throwable
	 * local, and ends the task, so stepCoreLogic handles it next.
	 */
	private void stepNodeIn(String nodeId) {
		logger.debug(new StringBuilder("PITS：").append(
				getCoreTask().getName()).append("：节点即将执行：")
				.append(definition.getNodeCaption(nodeId)).toString());
		FlowLog.info(new StringBuilder("[Begin]").append(definitionPath)
				.append("/").append(definition.getNodeCaption(nodeId))
				.toString());
		currentNodeId = nodeId;
		nextNodeId = null;

		Runnable r = definition.createNodeRunnable(nodeId);
		if (r != null) {
			try {
				r.run();
			} catch (Throwable throwable) {
				String msg = throwable.getMessage();
				if (msg == null) {
					msg = throwable.getClass().getSimpleName();
				}
				if(Context.getCurrent().get("debugMode")!=null){
					debugControl.sentExceptionThrown(nodeId,msg);
				}
				logger.error(new StringBuilder("PITS：").append(
						getCoreTask().getName()).append("：节点执行中发生异常：")
						.append(definition.getNodeCaption(nodeId)).append("：")
						.append(msg).toString(), throwable);
				FlowLog.info(new StringBuilder("[Exception]").append(
						definitionPath).append("/")
						.append(definition.getNodeCaption(nodeId))
						.append(":").append(msg).toString(),throwable);
				LogicRealmTask.getCurrent().set(Throwable.class,
						throwable);
				LogicRealmTask.getCurrent().end();
			}
		}
	}

	/**
	 * Only records the exit; routing happens in stepCoreLogic.
	 */
	private void stepNodeOut(String nodeId, final String end) {
		logger.debug(new StringBuilder("PITS：").append(
				getCoreTask().getName()).append("：节点执行完毕：")
				.append(definition.getNodeCaption(nodeId)).append(" end(")
				.append(end).append(")").toString());
		FlowLog.info(new StringBuilder("[End]").append(definitionPath)
				.append("/").append(definition.getNodeCaption(nodeId))
				.append(", Goto ").append(end).toString());
		currentNodeEnd = end;
	}

	/**
	 * Runs when a fork's chain finishes. With two forks, the first to finish leaves one entry; the
	 * second empties the list and ends the origin's core task with its own selected end.
	 */
	private void stepSubControlFinal() {
		logger.debug(new StringBuilder("PITS：").append(
				getCoreTask().getName()).append("：分支流段执行完成：end(")
				.append(coreTask.getSelectedEnd()).append(")").toString());
		FlowLog.info(new StringBuilder("[End]").append(definitionPath)
				.toString());
		ProcessInstanceThreadSegment origin=originPITS;
		origin.getForkPITS().remove(this);
		if(origin.getForkPITS().size()<=0){
			origin.getCoreTask().end(coreTask.getSelectedEnd());
		}	
	}

	public ProcessDefinition getDefinition() {
		return definition;
	}

	public DebugControl getDebugControl() {
		return debugControl;
	}
}
