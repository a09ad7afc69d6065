/*
 * Runs invoke requests from a client connection by executing either a named process or a
 * registered logiclet inside logic realm tasks, and lets running logic send commands back to the
 * client and wait for the answer. onInvokeRequest and onServiceInvokeRequest prepare the session
 * context, find or create the sub-session, choose a realm and schedule an invoke task. That realm
 * is the parent issue's realm for a nested invoke, a forked process instance's realm, or a new
 * process instance's realm. The task first applies the request's data deltas and then starts the
 * process. The plain path answers with an InvokeResponse; the service path stores a JSON result
 * and releases a latch the caller is blocked on. The command executor suspends an issuing task
 * that is registered under a per-context counter id, and onIssueResponse and onIssueHangon resume
 * that task or extend its timeout.
 */
package cn.com.drabevia.ab.a5.runtime.trade;

import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.data.RequestParameterModel;
import cn.com.drabevia.ab.a5.runtime.data.SharedDataModelManager;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataMapping;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.engine.debug.DebugControl;
import cn.com.drabevia.ab.a5.runtime.engine.expression.DefaultExpressionEngine;
import cn.com.drabevia.ab.a5.runtime.engine.expression.IExpressionEngine;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.LogicletRegistry;
import cn.com.drabevia.ab.a5.runtime.engine.process.ExitAndOpenTradeException;
import cn.com.drabevia.ab.a5.runtime.engine.process.ExitEventException;
import cn.com.drabevia.ab.a5.runtime.engine.process.ExitTradeException;
import cn.com.drabevia.ab.a5.runtime.engine.process.Finish;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceFactory;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThread;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThreadSegment;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.log4j2.ThreadContextUpdater;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.DataModelRealm;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.realm.StableTimer;
import cn.com.drabevia.ab.a5.runtime.realm.process.ProcessException;
import cn.com.drabevia.ab.a5.runtime.runtask.TaskStepProcessEngine;
import cn.com.drabevia.ab.a5.runtime.sdk.ProcessEngine;
import cn.com.drabevia.ab.a5.runtime.sdk.ResponseDataMap;
import cn.com.drabevia.ab.a5.runtime.service.handler.ResponseResult;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.utils.LoglevelControlUtil;
import cn.com.drabevia.ab.a5.runtime.utils.StringJoiners;
import cn.com.drabevia.ab.a5.runtime.utils.TellerLogUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import log.cn.com.agree.ab.a5.runtime.FlowLog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.ThreadContext;

public class TradeServer {
    
    /**
     * Flag that onIssueResponse passes to issuingTask.end; the same string is the key of the hook
     * that copies the client's IssueResponse into the reference that finishIssue reads.
     */
    private static final String FLAG_ISSUE_RETURN = "IssueReturn";

    /**
     * Maps issue ids to suspended issuing tasks. There is one registry per context, stored in the
     * context under this class's key. Ids come from a counter that starts at 1, so parentIssueId 0
     * in an InvokeRequest can only mean that there is no parent issue.
     */
    private static class IssuingRegistry extends ConcurrentHashMap<Integer, LogicRealmTask> {
        private AtomicInteger seed = new AtomicInteger();
        
        /**
         * Yields 1, 2, 3 and so on for each registry; incrementAndGet is atomic, so callers
         * sharing one context never get the same id.
         */
        private int nextId() {
            return seed.incrementAndGet();
        }
        /**
         * The task must already hold its IssueRequest, because the key is read from it. In
         * execute, IssueRequest is set on the task before register is called. Registering a second
         * task with an id already present replaces the first task.
         */
        private void register(LogicRealmTask issuingTask) {
            IssueRequest issueRequest = issuingTask.get(IssueRequest.class);
            put(issueRequest.getIssueId(), issuingTask);
        }

        /**
         * Called from the timeout hook and when sending fails. After this, onIssueResponse and
         * onIssueHangon find no task for that id and only log the miss or do nothing.
         */
        private void unregister(LogicRealmTask issuingTask) {
            IssueRequest issueRequest = issuingTask.get(IssueRequest.class);
            remove(issueRequest.getIssueId());
        }
    }

    private static final Log logger = LogFactory.getLog(TradeServer.class);

    /**
     * When true, a FlowLog line with the issue id and command name is written before each issue
     * request is sent. It is volatile so a change made on another thread is seen by the next
     * issue.
     */
    private static volatile boolean printFlowLogRequest = true;

    /**
     * When true, response() writes a FlowLog line with the invoke id.
     */
    private static volatile boolean printFlowLogResponse = true;

    public static void setPrintFlowLogRequest(boolean print) {
        printFlowLogRequest = print;
    }

    public static void setPrintFlowLogResponse(boolean print) {
        printFlowLogResponse = print;
    }
    
    /**
     * Creates the registry on first use for the given context. The handlers look it up on the
     * sub-session named in the incoming message, so an answer reaches its issuing task only in the
     * context where that issue was registered.
     */
    private static IssuingRegistry getIssuingRegistry(Context current) {
        IssuingRegistry registry = current.get(IssuingRegistry.class);
        
        if(registry == null) {
            current.set(IssuingRegistry.class, registry = new IssuingRegistry());
        }
        
        return registry;
    }
    
    /**
     * Installed into each session context by both init methods. The callback form sends the
     * command to the client and resumes the logic when the answer or a timeout arrives. The
     * Runnable form only queues the command and continues at once.
     */
    private ICommandExecutor commandExecutor = new ICommandExecutor() {
        
        @Override
        public void execute(Command command, final Callback<CommandResult> callback) {
            final IssueRequest issueRequest = new IssueRequest();
            
            // The id comes from the registry of the current context, which is the same registry
            // the issuing task is registered in further down, so the id is unique where
            // onIssueResponse will look for it.
            issueRequest.setIssueId(getIssuingRegistry(Context.getCurrent()).nextId());
            
            // The current task must carry the InvokeRequest that onInvokeRequest set. It supplies
            // the sub-session and the parent invoke id, which let the client tie this issue to the
            // invoke that produced it.
            final InvokeRequest parentInvokeRequest = LogicRealmTask.getCurrent().get(InvokeRequest.class);
            
            issueRequest.setSubSession(parentInvokeRequest.getSubSession());
            
            issueRequest.setParentInvokeId(parentInvokeRequest.getInvokeId());
            
            LogicRealm realm = LogicRealm.getCurrent();
            
            // Marked as forked only when the current realm was set up for a forked invoke whose
            // source task holds this exact InvokeRequest instance; the comparison is by identity,
            // not equals.
            if(realm.getSourceTask() != null && realm.getSourceTask().get(InvokeRequest.class) == parentInvokeRequest) {
                issueRequest.setForked(true);
            }
            
            // Local and shared data model changes are committed and sent with the issue, so the
            // client sees the data as of this command. When there is no local DataModel, only the
            // shared delta is sent.
            DataModel dm = Context.getCurrent().getLocal(DataModel.class);
            
            if(dm != null) {
                issueRequest.setDelta(dm.commit());
            }
            
            issueRequest.setSharedDelta(Context.getCurrent().get(SharedDataModelManager.class).commit());
            
            String platformFlowNum = String.valueOf(issueRequest.getIssueId()) + issueRequest.getSubSession();

            saveIndex(platformFlowNum);
            
            issueRequest.setDataView(LogicRealmTask.getCurrent().get(DataView.class));
            
            // Commands queued earlier through execute(Command, Runnable) travel with this command.
            // popList also empties the cache, so the same commands are not sent again with the
            // InvokeResponse.
            issueRequest.setExtraCommandList(LogicRealmTask.getCurrent().get(CommandCache.class).popList());
            
            issueRequest.setCommand(command);
            

            final LogicRealmTask runningTask = LogicRealmTask.getCurrent();
            
            final AtomicReference<IssueResponse> ref = new AtomicReference<IssueResponse>();
            
            // The sub-task's runnable runs after the issuing task ends and hands the answer to
            // finishIssue. The answer is read from ref, which only the FLAG_ISSUE_RETURN hook
            // fills.
            final LogicRealmTask issuingTask = runningTask.startSub(new Runnable() {
                @Override
                public void run() {
                    finishIssue(ref.get(), callback); 
                }
            }).setName("Issuing(" + runningTask.getName() + ")");
            
            // Suspends the issuing task for the issue timeout. onIssueHangon can renew that wait
            // while the client is still working on the command.
            issuingTask.suspend(getIssueTimeout(), true);
            
            issuingTask.set(IssueRequest.class, issueRequest);

            getIssuingRegistry(Context.getCurrent()).register(issuingTask);
            
            // Default hook of the issuing task, named InvokeTimeout. It removes the registry entry
            // and ends the invoking task with an "Issue Timeout" exception.
            issuingTask.hook(new Runnable() {
                @Override
                public void run() {
                    getIssuingRegistry(Context.getCurrent()).unregister(issuingTask);
                    runningTask.end(new Exception("Issue Timeout"));
                }
            }).setName("InvokeTimeout");
            
            // Runs when onIssueResponse ends the task with FLAG_ISSUE_RETURN. It moves the
            // IssueResponse stored on the task into ref before finishIssue reads it.
            issuingTask.hook(FLAG_ISSUE_RETURN, new Runnable() {
                @Override
                public void run() {
                    ref.set(issuingTask.getLocal(IssueResponse.class));
                }
            });
            
            // The task is registered and its hooks are set before sending, so even an answer that
            // arrives quickly finds its task. If sending throws, the entry is removed and the
            // invoking task ends with that exception instead of waiting for an answer.
            try {
                if (printFlowLogRequest)
                    FlowLog.info("[" + "IssueRequest:" + issueRequest.getIssueId() + "]" + "[" + "CommandName:" + issueRequest.getCommand().getName() + "]");
                sendIssueRequest(issueRequest);
            } catch (Exception e) {
                getIssuingRegistry(Context.getCurrent()).unregister(issuingTask);
                runningTask.end(e);
            }
        }
        
        @Override
        public void execute(Command command, Runnable then) {
            // No round trip is made here: the command waits in the task's CommandCache until the
            // next issue request or the InvokeResponse carries it, and the logic continues at
            // once.
            LogicRealmTask.getCurrent().get(CommandCache.class).addCommand(command);
            then.run();
        }
    };

    // Periodically sends a hang-on to the client while the invoke is running and no other issue is pending
    private Runnable createInvokeHangonRunnable(final InvokeRequest request, 
        final LogicRealmTask invokeTask, 
        final Context subSessionContext, final boolean autoDispose) {
        // One hang-on message is built for this invoke and sent again on every timer tick.
        final InvokeHangon hangon = new InvokeHangon();

        hangon.setSubSession(request.getSubSession());
        hangon.setInvokeId(request.getInvokeId());
        hangon.setParentIssueId(request.getParentIssueId());
        return new Runnable() {
            @Override
            public void run() {
                // Once the invoke has ended, the timer chain stops because the reschedule below is
                // never reached. If the sub-session was created for this invoke, it is also
                // disposed here.
                if(invokeTask.isEnded()) {
                    if(autoDispose) {
                        subSessionContext.dispose();
                        if(logger.isDebugEnabled()) {
                            logger.debug("SubSession auto disposed: " + request.getSubSession());
                        }
                    }
                    return;
                }
                try {
                    boolean anotherIssueHappened = false;
                    
                    // With no current task in the realm, the method returns before rescheduling,
                    // so no further hang-ons are sent for this invoke.
                    LogicRealmTask currentTask = invokeTask.getRealm().getCurrentTask();
                    
                    if(currentTask == null) {
                        return;
                    }
                    
                    IssueRequest lastIssue = currentTask.get(IssueRequest.class);
                    
                    // Another issue counts as pending when the realm's current task carries an
                    // IssueRequest other than the one this invoke answers. For example, an invoke
                    // with parentIssueId 3 whose realm is issuing id 5 gets no hang-on. A
                    // top-level invoke has parentIssueId 0, which no registry id equals, so any
                    // pending issue suppresses its hang-on.
                    if(lastIssue != null && lastIssue.getIssueId() != request.getParentIssueId()) {
                        anotherIssueHappened = true;
                        
                    }

                    List<LogicRealm> forkedRealmList = currentTask.getForkedRealmList();
                    
                    // Applies the same test to the realms forked from the current task. Dead
                    // realms and realms that are not issuing anything are skipped.
                    for(int i = 0; !anotherIssueHappened && (forkedRealmList != null) && (i < forkedRealmList.size()); i++) {
                        LogicRealm forkedRealm = forkedRealmList.get(i);
                        
                        if(forkedRealm.isDead()) {
                            continue;
                        }
                        
                        IssueRequest forkedIssue = forkedRealm.getCurrentTask().get(IssueRequest.class);
                        
                        if(forkedIssue == null) {
                            continue;
                        }
                        
                        if(forkedIssue.getIssueId() != request.getParentIssueId()) {
                            anotherIssueHappened = true;
                            break;
                        }
                    }
                    
                    // The hang-on is sent only when no other issue is outstanding; the reschedule
                    // below happens either way.
                    if(!anotherIssueHappened) {
                        invokeTask.get(IConnection.class).sendInvokeHangon(hangon);
                    }
                    
                    if(!invokeTask.isEnded()) {
                        // Reschedules itself at half the invoke timeout, so a 60000 invoke timeout
                        // gives a tick every 30000. That is two hang-ons per timeout window while
                        // the invoke runs.
                        StableTimer.INSTANCE.timerRun(TimeoutConfig.invokeTimeout / 2L, this);
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
        };
    }
    
    /**
     * Runs after the issuing task ends. The chain applies the client's local and shared deltas
     * first and then passes the CommandResult to the callback, so logic resuming after the command
     * already sees the client's data changes.
     */
    private void finishIssue(final IssueResponse response, final Callback<CommandResult> callback) {
        logger.info(response);
        LogicRealmTask pointer = LogicRealmTask.getCurrent().startSub(null);
        
        LogicRealmTask acceptDelta = new LogicRealmTask(pointer.getRealm(), "AcceptDelta", new AcceptDeltaRunnable(response.getDelta(), response.getSharedDelta()));
        
        pointer = pointer.hook(acceptDelta);
        
        pointer.hook(new Runnable() {
            public void run() {
                callback.call(response.getCommandResult());
            }
        }).setName("Finish issuing");
    }
    
    /**
     * Reads the invoke's "issueTimeout" property and parses it as a long. A missing or empty value
     * falls back to TimeoutConfig.issueTimeout, and with no InvokeRequest on the task the default
     * is used as well.
     */
    private long getIssueTimeout() {
        InvokeRequest invokeRequest = LogicRealmTask.getCurrent().get(InvokeRequest.class);
        
        if(invokeRequest != null) {
            if(invokeRequest.getPropertyMap() != null) {
                String issueTimeoutCfg = invokeRequest.getPropertyMap().get("issueTimeout");
                
                if(issueTimeoutCfg != null && issueTimeoutCfg.length() > 0) {
                    return Long.parseLong(issueTimeoutCfg);
                }
            }
        }
        
        return TimeoutConfig.issueTimeout;
    }
    
    /**
     * Returns early when a DataModelRealm is already present, so later invokes on the same session
     * keep its shared data manager, process factory and expression engine. The disposal callback
     * disposes the realm together with the session.
     */
    private void initSessionContext(Context sessionContext) {
        if(sessionContext.get(DataModelRealm.class) != null) {
            return;
        }
        
        final DataModelRealm dmr = new DataModelRealm(sessionContext);
        
        sessionContext.set(DataModelRealm.class, dmr);
        
        sessionContext.notifyOnDisposal(new Callback<Context>(new IExceptionHandler(){
			@Override
			public void handleException(Throwable t) {
			}
        }) {
			@Override
            public void call(Context t) {
                dmr.dispose();
            }
        });
        
        sessionContext.set(SharedDataModelManager.class, new SharedDataModelManager(sessionContext));
        
        sessionContext.set(ProcessInstanceFactory.class, new ProcessInstanceFactory());
        
        sessionContext.set(ICommandExecutor.class, commandExecutor);
        
        sessionContext.set(IExpressionEngine.class, new DefaultExpressionEngine());
    }

    public void onInvokeRequest(final IConnection connection, final InvokeRequest invokeRequest) {

        Context sessionContext = connection.getSessionContext();

        initSessionContext(sessionContext);
        
        // Read from the Spring property "agree.runtime.cleanSessionContext", with 3600 as the
        // default, and passed to Context.clean on every invoke. The unit is whatever Context.clean
        // expects.
        int timeout = ApplicationContextProvider.getApplicationContext().getEnvironment().
        		getProperty("agree.runtime.cleanSessionContext", Integer.class, 3600);
        
        sessionContext.clean(timeout);
       
        // createAndDispose is true when no sub-session existed yet. In that case the sub-session
        // is created, the invoke task is stored in it, and it is disposed when the task is
        // disposed, when the hang-on timer finds the invoke ended, or in response().
        Context subSession = sessionContext.getSub(invokeRequest.getSubSession());
        
        boolean createAndDispose = (subSession == null);
        if(createAndDispose) {
            subSession = sessionContext.getSub(invokeRequest.getSubSession(), true);
            
            if(logger.isDebugEnabled()) {
                logger.debug("SubSession Created: " + subSession.getPath());
            }
        }
        
        initDebugContext(subSession, invokeRequest);
        
        subSession.set(InvokeRequest.class, invokeRequest);

        LogicRealmTask parentIssueTask = null;
        
        // A nested invoke, meaning the client calling back while it handles an issue, must match a
        // suspended issuing task. If none matches, the request is dropped with an error log and no
        // response is sent.
        if(invokeRequest.getParentIssueId() != 0) {
            parentIssueTask = getIssuingRegistry(subSession).get(invokeRequest.getParentIssueId());
            if(parentIssueTask == null) {
                logger.error("找不到对应任务, subSession: " + invokeRequest.getSubSession() + ", parentIssueId: " + invokeRequest.getParentIssueId());
                return;
            }
        }
        
        // Keeps the text after the last '/'. For example, "/a/b/T.flow" becomes "T.flow"; a name
        // without '/' is kept whole because lastIndexOf returns -1.
        String fileName = invokeRequest.getName().substring(invokeRequest.getName().lastIndexOf('/') + 1);
        
        LogicRealmTask invokeTask;
        
        // A nested invoke runs in the issuing task's realm. When the invoke is forked, it runs
        // instead in the realm of the process instance that the sub-session yields, and that realm
        // records the issuing task as its source task; execute compares against that source task
        // to set the forked flag.
        if(parentIssueTask != null) {
            LogicRealm realm = parentIssueTask.getRealm();
            
            if(invokeRequest.isForked()) {
                ProcessInstanceThread pit;
                try {
                    pit = subSession.get(ProcessInstanceFactory.class).pitByGettingPI(subSession);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    return;
                }
                
                realm = pit.getLogicRealm();
                realm.setSourceTask(parentIssueTask);
            }
             
            invokeTask = new LogicRealmTask(realm, "Invoke" + invokeRequest.getInvokeId() + " in " + parentIssueTask.getName(), new Runnable() {
                @Override
                public void run() {
                    processInvokeRequest(invokeRequest);
                }
            });
        } else {
            ProcessInstanceThread pit;
            
            try {
                // A top-level invoke creates a new process instance for the requested name. If
                // creation fails, the error is logged and no response is sent.
                pit = subSession.get(ProcessInstanceFactory.class).pitByCreatingPI(subSession, invokeRequest.getName());
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                return;
            }
            
            invokeTask = new LogicRealmTask(pit.getLogicRealm(), "Invoke " + fileName, new Runnable() {
                @Override
                public void run() {
                    processInvokeRequest(invokeRequest);
                }
            });
        }
        
        // Task-scoped values read later. getIssueTimeout, execute and response read InvokeRequest;
        // the send methods read IConnection; execute and response read CommandCache.
        invokeTask.set(InvokeRequest.class, invokeRequest);

        invokeTask.set(IConnection.class, connection);

        invokeTask.set(CommandCache.class, new CommandCache());

        if(invokeRequest.getDataView() != null) {
            invokeTask.set(DataView.class, invokeRequest.getDataView());
        }

        if(createAndDispose) {
            subSession.set(LogicRealmTask.class, invokeTask);
        }
        
        // The first hang-on tick comes after half the invoke timeout and is armed before the task
        // is scheduled.
        StableTimer.INSTANCE.timerRun(TimeoutConfig.invokeTimeout / 2L, createInvokeHangonRunnable(invokeRequest, invokeTask, subSession, createAndDispose));
        
        if(createAndDispose) {
            final Context _session = subSession;
            
            // Disposes the sub-session created for this invoke when the task is disposed, unless
            // it was already disposed, for example by response().
            invokeTask.getRealm().addTaskDisposeHook(invokeTask, new Runnable() {
                @Override
                public void run() {
                    if(!_session.isDisposed()) {
                        _session.dispose();
                    }
                }
            });
        }

        // Only queues the task; processInvokeRequest does the work when the realm runs the task.
        invokeTask.schedule();
    }

	/**
	 * Unlike initSessionContext, this does not return early. An existing DataModelRealm is reused,
	 * but each call registers another disposal callback and replaces the shared data manager,
	 * process factory, executor and expression engine. After that, the request arguments are
	 * prepared.
	 */
	private void initServiceSessionContext(Context sessionContext,Map jsonMap) {
    	DataModelRealm inDmr = null;
    	if(sessionContext.get(DataModelRealm.class) != null){
    		inDmr = sessionContext.get(DataModelRealm.class);
    	}else{
    		String name = sessionContext.getName();
    		inDmr = new DataModelRealm(name);
    		sessionContext.set(DataModelRealm.class, inDmr);
    	}
        
        final DataModelRealm dmr = inDmr;
        
        sessionContext.notifyOnDisposal(new Callback<Context>(new IExceptionHandler(){
			@Override
			public void handleException(Throwable t) {
			}
        }) {
        	@Override
            public void call(Context t) {
                dmr.dispose();
            }
        });
        
        sessionContext.set(SharedDataModelManager.class, new SharedDataModelManager(sessionContext));
        
        sessionContext.set(ProcessInstanceFactory.class, new ProcessInstanceFactory());
        
        sessionContext.set(ICommandExecutor.class, commandExecutor);
        
        sessionContext.set(IExpressionEngine.class, new DefaultExpressionEngine());
        
        // "urlInArgs" is taken out of the request and used for this request only. URL arguments
        // whose key also appears anywhere in the request body, at any depth, are dropped. The rest
        // are merged into the top level.
        if (jsonMap != null) {
            Map<String, Object> urlAdes = new HashMap<>();
            if (jsonMap.containsKey("urlInArgs")) {
                // Taken out of the body map so that only the merged top-level entries remain from
                // it.
                Map inUrlAdes = (Map) jsonMap.remove("urlInArgs");
                if (inUrlAdes != null) {
                    urlAdes.putAll(inUrlAdes);
                }
            }
            // Only body keys that hold non-map values remove URL arguments. For example, body
            // {a:1, p:{b:2}} with urlInArgs {b:9, p:5, c:3} drops b, then p:5 replaces the body's
            // map and c is added, giving {a:1, p:5, c:3}.
            initInJsonMap(urlAdes, jsonMap);
            jsonMap.putAll(urlAdes);
            saveRequestData(sessionContext, jsonMap);
        }
    }

    /**
     * Strips null entries from the map in place, so the caller's map is changed too, and stores it
     * as this context's RequestParameterModel, replacing any earlier model.
     */
    private void saveRequestData(Context sessionContext, Map<String, Object> source) {
        RequestParameterModel requestParameterModel = new RequestParameterModel();
        filterNullValue(source);
        requestParameterModel.setAdesMap(source);
        sessionContext.set(RequestParameterModel.class, requestParameterModel);
    }

    /**
     * Removes null entries at every map depth through the iterator, which avoids a
     * ConcurrentModificationException. For example, {a:null, b:{c:null, d:1}} becomes {b:{d:1}}.
     * Lists are not entered, and a nested map emptied this way stays as an empty map.
     */
    private void filterNullValue(Map<String, Object> inMap) {
        Iterator<Map.Entry<String, Object>> iterator = inMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            Object value = entry.getValue();
            if (value == null) {
                iterator.remove();
                continue;
            }
            if (value instanceof Map) {
                try {
                    Map<String, Object> innerMap = (Map<String, Object>) value;
                    filterNullValue(innerMap);
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Walks the body depth-first and removes from urlAdes each key whose body value is not a map.
     * Keys of nested maps are never removed themselves; only their contents are checked.
     */
    private void initInJsonMap(Map<String, Object> urlAdes, Map jsonMap) {
        Set<Map.Entry<String, Object>> entrySet = jsonMap.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Map) {
                initInJsonMap(urlAdes, (Map) value);
                continue;
            }
            urlAdes.remove(key);
        }
    }
    
    
    /**
     * Synchronous variant: the calling thread blocks on the latch until the end runnable built in
     * processServiceInvokeRequest counts it down. No InvokeResponse or hang-on timer is used on
     * this path; the result goes to the context's ResponseResult. The early returns happen before
     * the wait, so they do not block.
     */
    public void onServiceInvokeRequest(final IConnection connection, final InvokeRequest invokeRequest, Map jsonMap) {
        CountDownLatch cdl = new CountDownLatch(1);
        Context sessionContext = connection.getSessionContext();
        initServiceSessionContext(sessionContext, jsonMap);
        // Copies the caller's log ThreadContext values into the session context before the task is
        // scheduled.
        saveThreadContextInfo(sessionContext);
        int timeout = ApplicationContextProvider.getApplicationContext().getEnvironment().
                getProperty("agree.runtime.cleanSessionContext", Integer.class, 3600);
        Context subSession = sessionContext.getSub(invokeRequest.getSubSession());
        boolean createAndDispose = (subSession == null);
        if(createAndDispose) {
            subSession = sessionContext.getSub(invokeRequest.getSubSession(), true);
            if(logger.isDebugEnabled()) {
                logger.debug("SubSession Created: " + subSession.getPath());
            }
        }

        initDebugContext(subSession, invokeRequest);
        subSession.set(InvokeRequest.class, invokeRequest);

        LogicRealmTask parentIssueTask = null;
        if(invokeRequest.getParentIssueId() != 0) {
            parentIssueTask = getIssuingRegistry(subSession).get(invokeRequest.getParentIssueId());
            if(parentIssueTask == null) {
                logger.error("找不到对应任务, subSession: " + invokeRequest.getSubSession() + ", parentIssueId: " + invokeRequest.getParentIssueId());
                return;
            }
        }
        String fileName = invokeRequest.getName().substring(invokeRequest.getName().lastIndexOf('/') + 1);
        LogicRealmTask invokeTask;
        if(parentIssueTask != null) {
            LogicRealm realm = parentIssueTask.getRealm();
            if(invokeRequest.isForked()) {
                ProcessInstanceThread pit;
                try {
                    pit = subSession.get(ProcessInstanceFactory.class).pitByGettingPI(subSession);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    return;
                }
                realm = pit.getLogicRealm();
                realm.setSourceTask(parentIssueTask);
            }
            invokeTask = new LogicRealmTask(realm, "Invoke" + invokeRequest.getInvokeId() + " in " + parentIssueTask.getName(), new Runnable() {
                @Override
                public void run() {
                    processServiceInvokeRequest(invokeRequest, connection, cdl);
                }
            });
        } else if(invokeRequest.getName().endsWith(".csd")) {
            ProcessInstanceThread pit;
            try {
                pit = subSession.get(ProcessInstanceFactory.class).pitByCreatingPI(subSession, invokeRequest.getName());
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                return;
            }
            invokeTask = new LogicRealmTask(pit.getLogicRealm(), "Invoke " + fileName, new Runnable() {
                @Override
                public void run() {
                    processServiceInvokeRequest(invokeRequest, connection, cdl);
                }
            });
        } else {
        	ProcessInstanceThread pit;
            try{
                pit = subSession.get(ProcessInstanceFactory.class).pitByCreatingPI(subSession, invokeRequest.getName());
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                return;
            }
            invokeTask = new LogicRealmTask(pit.getLogicRealm(), "Invoke " + fileName, new Runnable() {
                @Override
                public void run() {
                    processServiceInvokeRequest(invokeRequest, connection, cdl);
                }
            });
        }

        invokeTask.set(InvokeRequest.class, invokeRequest);
        invokeTask.set(IConnection.class, connection);
        invokeTask.set(CommandCache.class, new CommandCache());
        if(invokeRequest.getDataView() != null) {
            invokeTask.set(DataMapping.class, invokeRequest.getDataView());
        }
        // Same bookkeeping as onInvokeRequest: a sub-session created here holds the task and is
        // disposed with it.
        if(createAndDispose) {
            subSession.set(LogicRealmTask.class, invokeTask);
        }
        if(createAndDispose) {
            final Context _session = subSession;
            invokeTask.getRealm().addTaskDisposeHook(invokeTask, new Runnable() {
                @Override
                public void run() {
                    if(!_session.isDisposed()) {
                        _session.dispose();
                    }
                }
            });
        }
        invokeTask.schedule();
        // Returns once the end runnable has run; it counts down in a finally block, so errors
        // while logging the end line still release the caller.
        try {
            cdl.await();
        } catch (InterruptedException e) {

        }
    }

    private void saveThreadContextInfo(Context sessionContext) {
        // Each listed key with a non-empty ThreadContext value is stored under the same name in
        // the session context. Empty or missing keys leave any value stored by an earlier request
        // in place.
        ThreadContextUpdater.build()
                .withKey("ab_log_tradeId")
                .withKey("ab_log_serviceStepId")
                .withKey("ab_log_requestId")
                .withKey("ab_log_BranchNum")
                .withKey("ab_log_userNumNo")
                .withKey("ab_log_traceId")
                .withKey("ab_log_serviceName")
                .withKey("ab_log_api")
                .forEach(key -> {
                    if (!CommonUtils.isEmpty(ThreadContext.get(key))) {
                        sessionContext.set(key, ThreadContext.get(key));
                    }
                });
    }
    
    /**
     * The client is still working on an issue, so the suspension of the matching task is renewed
     * for TimeoutConfig.issueTimeout, not for the invoke's own "issueTimeout" property. An unknown
     * id is ignored.
     */
    public void onIssueHangon(IConnection connection, IssueHangon issueHangon) {
        Context subSession = connection.getSessionContext().getSub(issueHangon.getSubSession());
        LogicRealmTask task = getIssuingRegistry(subSession).get(issueHangon.getIssueId());
        
        if(task != null) {
            task.hangon(TimeoutConfig.issueTimeout);
        }
    }

    public void onIssueResponse(IConnection connection, IssueResponse response) {
        Context subSession = connection.getSessionContext().getSub(response.getSubSession());
        // In debug mode without the ifForDebug flag, execution is marked as back on this side,
        // because the client has answered.
        if(subSession.get("debugMode") != null ){
            if(subSession.get("ifForDebug") == null){
                subSession.set("isExecutingHere", true);
            }
        }
        LogicRealmTask issuingTask = getIssuingRegistry(subSession).get(response.getIssueId());
        if(issuingTask == null) {
            logger.error("找不到对应任务, " + response.getSubSession() + "_" + response.getIssueId());
            return;
        }

        // The response must be stored before end, because ending with FLAG_ISSUE_RETURN runs the
        // hook that reads it and then finishIssue.
        issuingTask.set(IssueResponse.class, response);
        issuingTask.end(FLAG_ISSUE_RETURN);
    }
    
    /**
     * Builds the chain subHead, then AcceptDelta, then StartPITS, and releases it with
     * subHead.end(). When the chain finishes, subHead's runnable clears the log MDC and sends the
     * response with whatever result ref holds. ref stays null if the process never called back,
     * and response() then uses the Throwable stored on the task.
     */
    private void processInvokeRequest(final InvokeRequest invokeRequest) {
        final AtomicReference<ProcessResult> ref = new AtomicReference<ProcessResult>();

        LogicRealmTask subHead = LogicRealmTask.getCurrent().startSub(new Runnable() {
            @Override
            public void run() {
                TellerLogUtil.cleanMDC();
                ProcessResult processResult = ref.get();
                response(processResult);
            }
        });

        LogicRealmTask pointer = subHead;
        
        LogicRealmTask acceptDelta = new LogicRealmTask(pointer.getRealm(), "AcceptDelta", new AcceptDeltaRunnable(invokeRequest.getDelta(), invokeRequest.getSharedDelta()));
        
        pointer = pointer.hook(acceptDelta);
        
        pointer.hook(new Runnable() {
            @Override
            public void run() {
                // the teller of the shared TellerInfo (just accepted) into the log context
                TellerLogUtil.prepareMDC();
                // Names starting with "/" are process paths run as a process instance segment. Any
                // other name is looked up in the LogicletRegistry.
                if (invokeRequest.getName().startsWith("/")) {
                    processInvokeRequestPITS(invokeRequest, ref);
                } else {
                    processInvokeRequestLogiclet(invokeRequest, ref);
                }
            }
        }).setName("StartPITS");
        subHead.end();
    }

    /**
     * Same delta-first chain as processInvokeRequest, plus header log lines and MDC setup before
     * the process starts. The end runnable logs the end session id and elapsed time, resets log
     * layout and levels, clears the MDC and releases the latch in onServiceInvokeRequest.
     */
    private void processServiceInvokeRequest(final InvokeRequest invokeRequest, final IConnection connection,
                                             CountDownLatch cdl) {
        final AtomicReference<ProcessResult> ref = new AtomicReference<>();
        final AtomicReference<Long> time = new AtomicReference<>();
        LogicRealmTask subHead = LogicRealmTask.getCurrent().startSub(new Runnable() {
            @Override
            public void run() {
                try {
                    LoglevelControlUtil.changeLayout();
                    FlowLog.info(timeMessage());
                } finally {
                    LoglevelControlUtil.resumeLayout();
                    LoglevelControlUtil.cleanLoglevel();
                    TellerLogUtil.cleanMDC();
                    cdl.countDown();
                }
            }

            private String timeMessage() {
                StringJoiners builder = new StringJoiners();
                StringJoiner joiner = builder
                        .withDelimiter(":")
                        .build()
                        .add(concat("EndSessionID", getSessionID()))
                        .add(duration());
                return joiner.toString();
            }

            private String duration() {
                // time is set by startTime when the process is started. The elapsed time is
                // converted from nanoseconds to seconds with six decimals, so 1,500,000,000 ns
                // gives "1.500000".
                long startTime = time.get();
                long endTime = System.nanoTime();
                DecimalFormat numFormat = new DecimalFormat("#0.000000");   
                double seconds = (endTime - startTime) * 1e-09;
                String duration = numFormat.format(seconds);
                StringJoiners builder = new StringJoiners();
                StringJoiner joiner = builder
                        .withDelimiter(":")
                        .withPrefix("[")
                        .withSuffix("]")
                        .build()
                        .add("耗时:" + duration + "秒");
                return joiner.toString();
            }

        });

        LogicRealmTask pointer = subHead;
        LogicRealmTask acceptDelta = new LogicRealmTask(pointer.getRealm(), "AcceptDelta", new AcceptDeltaRunnable(invokeRequest.getDelta(), invokeRequest.getSharedDelta()));
        pointer = pointer.hook(acceptDelta);
        // The layout change is undone in finally, so a failure while building a header line does
        // not leave the changed layout in place.
        pointer = pointer.hook(new Runnable() {
            @Override
            public void run() {
                try {
                    LoglevelControlUtil.changeLayout();

                    FlowLog.info(dateMessage());

                    FlowLog.info(startSessionMessage());

                    FlowLog.info(traceMessage());

                    FlowLog.info(csdPathMessage());
                } finally {
                    LoglevelControlUtil.resumeLayout();
                }

            }

            private String dateMessage() {
                return concat("Date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            }

            private String startSessionMessage() {
                return concat("StartSessionID", getSessionID());
            }

            // The trace id, trade id and step id are joined with "#", the service name and api are
            // joined with "#", and the two groups are joined with ":". For example, T, R, S, N and
            // A give "[TraceInfo]:[T#R#S:N#A]".
            private String traceMessage() {
                StringJoiners idJoinerBuilder = new StringJoiners();
                StringJoiner idJoiner = idJoinerBuilder
                        .withDelimiter("#")
                        .build()
                        .add(LoglevelControlUtil.get("ab_log_traceId"))
                        .add(LoglevelControlUtil.get("ab_log_tradeId"))
                        .add(LoglevelControlUtil.get("ab_log_serviceStepId"));
                StringJoiners serviceBuilder = new StringJoiners();
                StringJoiner serviceJoiner = serviceBuilder
                        .withDelimiter("#")
                        .build()
                        .add(LoglevelControlUtil.get("ab_log_serviceName"))
                        .add(LoglevelControlUtil.get("ab_log_api"));
                return concat("TraceInfo", reduce(idJoiner, serviceJoiner));
            }

            private String csdPathMessage() {
                return concat("CSDPath", invokeRequest.getName());
            }

        });
        pointer = pointer.hook(new Runnable() {
            @Override
            public void run() {
                TellerLogUtil.prepareMDC();
            }
        });
        pointer.hook(new Runnable() {
            // Serialises null values as "", so an entry {"msg":null} is written as {"msg":""}.
            private ValueFilter filter = new ValueFilter() {
                public Object process(Object obj, String s, Object v) {
                    if (v == null) {
                        return "";
                    }
                    return v;
                }
            };

            @Override
            public void run() {
                startTime(time);
                // Names starting with "/" run as a process segment. Any other name is run as an
                // LFC in a new task of the current realm.
                if (invokeRequest.getName().startsWith("/")) {
                	processInvokeRequestPITS(invokeRequest, ref);
                } else {
                    LogicRealm lr = LogicRealm.getCurrent();
                    // Inside the new task, the hooked LFC start runs first. When the sub chain
                    // ends, the return task builds the result from what the LFC left in the
                    // context.
                    LogicRealmTask csdLRT = new LogicRealmTask(lr, "LFC-LRT:" + invokeRequest.getName(), () -> {
                        LogicRealmTask sub = LogicRealmTask.getCurrent().startSub(createReturnTask(invokeRequest.getName()));
                        sub.hook(createLFCTask(invokeRequest.getName())).setName("Calling LFC(" + invokeRequest.getName() + ")");
                    });
                    csdLRT.schedule();
                }
            }

            private Runnable createLFCTask(String lfc) {
                return () -> {
                    ProcessEngine pe = new ProcessEngine();
                    try {
                        pe.loadLFC();
                        // "index" starts the task-step engine and returns a fixed success result
                        // with errorcode "0" unless the engine set an error result. Any other name
                        // takes its result from the context's ResponseResult.
                        if("index".equals(lfc)) {
                            pe.performLFCStart(TaskStepProcessEngine.class);
                        }else {
                            pe.performLFCStart(lfc);
                        }
                    } catch (Exception e) {
                        // A failed start ends the current task with the exception.
                        logger.error("启动LFC流程异常!", e);
                        LogicRealmTask.getCurrent().end(e);
                    }
                };
            }

            private Runnable createReturnTask(String lfc) {
                return () -> {
                    // Builds {"OutArgs": ..., "result": ...} and ends the task with a Finish. Any
                    // exception while building the result ends the task with that exception
                    // instead.
                    LogicRealmTask currentTask = LogicRealmTask.getCurrent();
                    try {
                        ResponseResult responseResult = Context.getCurrent().get(ResponseResult.class);
                        Map<String, Object> result = new HashMap<>();
                        Map<String, Object> outArgs = new HashMap<>();
                        if("index".equals(lfc)) {
                        	Map<String, Object> abpmData = new HashMap<>();
                        	abpmData.put("AbpmData", "");
                            outArgs.put("errorcode", "0");
                            outArgs.put("msg", "OK");
                            result.put("result", abpmData);
                            result.put("OutArgs", outArgs);
                        }else {
                        	outArgs.put("errorcode", responseResult.getErrorCode());
                        	outArgs.put("msg", responseResult.getMessage());
                        	// Extra entries from the ResponseResult are merged last, so they can
                        	// replace "errorcode" and "msg".
                        	outArgs.putAll(responseResult.getOther());
                        	result.put("OutArgs", outArgs);
                        	result.put("result", Context.getCurrent().get(ResponseDataMap.class));
                        }
                        // a result the LFC set itself (the task-step engine's error answers) stays
                        if (responseResult.getResult() == null) {
                            setResult(result);
                        }
                    } catch (Exception e) {
                        currentTask.end(e);
                        return;
                    }
                    currentTask.end(new Finish("正常出口"));
                };
            }

            // Serialises the map with circular reference detection disabled and null values kept,
            // turned into "" by the filter, and stores the JSON in the context's ResponseResult.
            private void setResult(Map<String, Object> result) {
                String json = JSON.toJSONString(result, filter,
                        SerializerFeature.DisableCircularReferenceDetect,
                    SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNullStringAsEmpty);
                Context.getCurrent().get(ResponseResult.class).setResult(json);
            }


            private void startTime(AtomicReference<Long> time) {
                time.set(System.nanoTime());
            }

        }).setName("StartPITS");
        subHead.end();
    }

    /**
     * Wraps each string in brackets and joins the two with ":". For example, ("CSDPath", "/a.csd")
     * gives "[CSDPath]:[/a.csd]".
     */
    private String concat(String s1, String s2) {
        StringJoiners builder = new StringJoiners();
        StringJoiner joiner1 = builder
                .withDelimiter(":")
                .withPrefix("[")
                .withSuffix("]")
                .build()
                .add(s1);
        StringJoiner joiner2 = builder
                .withDelimiter(":")
                .withPrefix("[")
                .withSuffix("]")
                .build()
                .add(s2);
        return reduce(joiner1, joiner2);
    }

    /**
     * Joins the two already-formatted strings with ":" and adds no brackets.
     */
    private String reduce(StringJoiner joiner1, StringJoiner joiner2) {
        StringJoiners builder = new StringJoiners();
        StringJoiner resultJoiner = builder
                .withDelimiter(":")
                .build()
                .add(joiner1.toString())
                .add(joiner2.toString());
        return resultJoiner.toString();
    }

    /**
     * Returns the text between the first "(" and the first ")" of the current realm's string form;
     * for a string "X(42)" it returns "42".
     */
    private String getSessionID() {
        String logicRealmName = LogicRealmTask.getCurrent().getRealm().toString();
        return logicRealmName.substring(logicRealmName.indexOf("(") + 1, logicRealmName.indexOf(")"));
    }
    
    /**
     * An unknown logiclet name produces a ProcessResult that carries an exception, and response()
     * reports it. On a call, both a normal result and a failure passed to the exception handler
     * end up in ref.
     */
    private void processInvokeRequestLogiclet(InvokeRequest invokeRequest, AtomicReference<ProcessResult> ref) {
        final String name = invokeRequest.getName();
        final ILogiclet logiclet = Context.getCurrent().get(LogicletRegistry.class).getInstance(name);
        
        if(logiclet == null) {
            ref.set(new ProcessResult(new Exception("Logiclet Not Found: " + name)));
            return;
        }
        
        logiclet.call(invokeRequest.getInArgMap(), new Callback<ProcessResult>(new IExceptionHandler(){
			@Override
			public void handleException(Throwable t) {
                ref.set(new ProcessResult(t));
			}
        }) {
			@Override
            public void call(ProcessResult t) {
                ref.set(t);
            }
        });
    }

    /**
     * Failure to obtain the segment ends the task with the exception, leaving ref empty. A failure
     * while the process runs is recorded in ref and then ends the task.
     */
    private void processInvokeRequestPITS(final InvokeRequest invokeRequest, final AtomicReference<ProcessResult> ref) {
        try {
            ProcessInstanceThreadSegment pits = Context.getCurrent().get(ProcessInstanceFactory.class).pitsByGettingPIT(LogicRealm.getCurrent(), invokeRequest.getName());
    
            pits.start(invokeRequest.getInArgMap(), new Callback<ProcessResult>(new IExceptionHandler(){
                @Override
                public void handleException(Throwable t) {
                    ProcessResult pr = new ProcessResult();
                    pr.setThrowable(t);
                    ref.set(pr);
                    LogicRealmTask.getCurrent().end(t);
                }
            }) {
                @Override
                public void call(ProcessResult t) {
                    ref.set(t);
                }
            });
        } catch (Exception e) {
            LogicRealmTask.getCurrent().end(e);
        }
    }

    /**
     * The response repeats the request's sub-session, parent issue id and invoke id, so the client
     * can match it. It carries the committed deltas, the queued commands and the process end
     * state, out arguments and error text.
     */
    private void response(ProcessResult processResult) {
        InvokeResponse response = new InvokeResponse();
        InvokeRequest request = LogicRealmTask.getCurrent().get(InvokeRequest.class);
        response.setSubSession(request.getSubSession());
        response.setParentIssueId(request.getParentIssueId());
        response.setInvokeId(request.getInvokeId());
        if (printFlowLogResponse)
            FlowLog.info("[" + "InvokeResponse:" + response.getInvokeId() + "]");

        DataModel dm = Context.getCurrent().getLocal(DataModel.class);
        if(dm != null) {
            response.setDelta(dm.commit());
        }

        // Commands queued after the last issue leave with this response, and the cache is emptied.
        response.setSharedDelta(Context.getCurrent().get(SharedDataModelManager.class).commit());

        String platformFlowNum = String.valueOf(request.getInvokeId()) + response.getSubSession();
        saveIndex(platformFlowNum);

        response.setCommandList(LogicRealmTask.getCurrent().get(CommandCache.class).popList());

        if(processResult != null) {
            response.setEnd(processResult.getEnd());
            response.setOutArgMap(processResult.getOutArgMap());
            Throwable t = processResult.getThrowable();
            if(t != null) {
                if(t instanceof ProcessException) {
                    ProcessException processException = (ProcessException)t;
                    response.setError(processException.getSubExceptionStack().toString());
                }
                if(!(t instanceof ExitAndOpenTradeException) && !(t instanceof ExitTradeException)
                        && !(t instanceof ExitEventException)) {
                    response.setError(t.getMessage());
                } else {
                    response.setError(t.getMessage());
                }
            }
        } else {
            // With no ProcessResult, the error text comes from a Throwable stored on the task, if
            // there is one.
            Throwable th = LogicRealmTask.getCurrent().get(Throwable.class);
            if(th != null) {
                response.setError(th.getMessage());
            }
        }

        Context subSession = Context.getCurrent();
        // In debug mode the out arguments are prepared for the client. Without ifForDebug,
        // execution is marked as no longer on this side.
        if(subSession.get("debugMode") != null) {
            DebugControl debugControl = new DebugControl();
            debugControl.prepareDebugControlBeforeSentToABC(response.getOutArgMap());
            if(subSession != null && subSession.get("ifForDebug") == null) {
                subSession.set("isExecutingHere", false);
            }
        }

        // the sub session created for this invoke is disposed once the invoke answers
        if(LogicRealmTask.getCurrent() == subSession.get(LogicRealmTask.class)) {
            subSession.dispose();
        }

        // A send failure is only logged; the sub-session may already have been disposed at this
        // point.
        try {
            sendInvokeResponse(response);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    private void saveIndex(String platformFlowNum) {

    }

    /**
     * Logs the full response at debug level and only a short line otherwise, then sends it on the
     * connection stored on the task.
     */
    private void sendInvokeResponse(InvokeResponse response) throws Exception {
        if(logger.isDebugEnabled()) {
            logger.debug("Invoke End：" + response);
        }else {
        		logger.info("Invoke End");
        }
        LogicRealmTask.getCurrent().get(IConnection.class).sendInvokeResponse(response);
    }

    private void sendIssueRequest(IssueRequest request) throws Exception {
        if(logger.isDebugEnabled()) {
            logger.debug("Issue Begin：" + request);
        }else {
        		logger.info("Issue Begin");
        }
        // In debug mode without ifForDebug, marks execution as handed over to the client before
        // the issue leaves.
        if(Context.getCurrent().get("debugMode") != null){
            if(Context.getCurrent().get("ifForDebug") == null){
                Context.getCurrent().set("isExecutingHere",false);
            }
        }
        LogicRealmTask.getCurrent().get(IConnection.class).sendIssueRequest(request);
    }
    
    /**
     * An "ifForDebug" in-argument is removed, so the process never sees it, and is recorded on the
     * sub-session instead. Otherwise, in debug mode, execution is marked as running here. A null
     * argument map changes nothing.
     */
    private void initDebugContext(Context subSession, InvokeRequest invokeRequest){
        Map<String, Object> map = invokeRequest.getInArgMap();
        if(map != null){
            if(map.get("ifForDebug") != null){
                map.remove("ifForDebug");
                subSession.set("ifForDebug", true);
            }else if(subSession.get("debugMode") != null){
                subSession.set("isExecutingHere", true); 
            }
        }
    }
}
