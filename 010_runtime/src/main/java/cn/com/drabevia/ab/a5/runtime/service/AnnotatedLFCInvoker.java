/*
 * Runs LFC classes synchronously or asynchronously and tracks each run through a DefaultFuture
 * keyed by request id. invoke builds an InvokeRequest, registers its future, attaches the caller's
 * callback, arms a timer that completes the future with INVOKE_TIMEOUT if nothing else has, then
 * calls the LFC's execute method reflectively with the request. schedule runs an LFC in a new
 * LogicRealm task and completes the future whose id matches the given request. scheduleSync blocks
 * on that future and turns the InvokeResult into a LogicResult, while scheduleAsync returns the
 * future wrapped in a Future.
 */
package cn.com.drabevia.ab.a5.runtime.service;

import cn.com.drabevia.ab.a5.runtime.engine.process.VarMap;
import cn.com.drabevia.ab.a5.runtime.exception.TimeoutException;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.sdk.AbstractLFC;
import cn.com.drabevia.ab.a5.runtime.sdk.Future;
import cn.com.drabevia.ab.a5.runtime.sdk.LogicResult;
import cn.com.drabevia.ab.a5.runtime.sdk.ProcessEngine;
import cn.com.drabevia.ab.a5.runtime.sdk.enums.Out;
import cn.com.drabevia.ab.a5.runtime.service.annotation.invoker.DefaultFuture;
import cn.com.drabevia.ab.a5.runtime.service.annotation.invoker.TimerFactory;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.utils.ReflectionUtil;

import io.netty.util.Timeout;
import io.netty.util.TimerTask;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import log.cn.com.agree.ab.a5.runtime.FlowLog;

/**
 * 注解方式处理中引用LFC(以下简称LFC调用)调用器
 * 
 *
 */
public class AnnotatedLFCInvoker {
	
	/**
	 * Result states shared with DefaultFuture and LogicResult; INVOKE_TIMEOUT is set only by the
	 * timer task in invoke.
	 */
	public static final int EXCEPTION_END = 0;//流程异常结束
    public static final int NORMAL_END = 1;//流程正常结束
    public static final int INVOKE_TIMEOUT = 2;//调用超时
    

    private static final String EXECUTE = "execute";


	private AnnotatedLFCInvoker() {
    	
    }
    
    /**
     * Holder class: INSTANCE is built on the first invoker() call, relying on JVM class
     * initialization for lazy, one-time creation.
     */
    private static class DefaultInvoker {
    	private static final AnnotatedLFCInvoker INSTANCE = new AnnotatedLFCInvoker();
    }
    
	public static AnnotatedLFCInvoker invoker() {
        return DefaultInvoker.INSTANCE;
    }
	
    /**
     * 调度调用LFC
     * @param invokeRequest
     * @param abstractLFC
     * @param supplier
     */
    public void schedule(InvokeRequest invokeRequest, AbstractLFC abstractLFC, Supplier<VarMap> supplier) {
        // The result reuses the request id, which is the key DefaultFuture.complete looks up in
        // its registry; any other id would leave the waiting future untouched.
        InvokeResult invokeResult = new InvokeResult(invokeRequest.getId(), abstractLFC.getClass().getName());
        LogicRealm lr = LogicRealm.getCurrent();
        // The new realm is built on the calling realm's context rather than a fresh one, so
        // LogicRealm.getCurrent() must return a realm here.
        LogicRealm logicRealm = new LogicRealm(getInvokeLFCTaskName(abstractLFC), lr.getContext());
        LogicRealmTask lfcLRT = new LogicRealmTask(logicRealm, getInvokeLFCTaskName(abstractLFC), () -> {
            // setInvokeResult reads the Throwable local from whichever LogicRealmTask is current
            // when this sub-task body runs.
            LogicRealmTask sub = LogicRealmTask.getCurrent().startSub(()->{
            	//LFC执行完成后设置结果并完成future
                setInvokeResult(invokeResult, supplier.get());
                DefaultFuture.complete(invokeResult, false);
            });
            sub.hook(createLFCTask(abstractLFC)).setName("Calling LFC("+ abstractLFC.getClass().getName() +")");
        });
        lfcLRT.schedule();
    }

    /**
     * Example: demo.PayLfc gives "Invoke LFC:demo.PayLfc"; a null LFC gives just "Invoke LFC".
     */
    private String getInvokeLFCTaskName(AbstractLFC abstractLFC) {
        if (!CommonUtils.isNull(abstractLFC)) {
            return "Invoke LFC:" + abstractLFC.getClass().getName();
        }
        return "Invoke LFC";
    }

    /**
     * A new ProcessEngine is created for each run.
     */
    private Runnable createLFCTask(AbstractLFC abstractLFC) {
        return ()-> {
            ProcessEngine pe = new ProcessEngine();
            pe.performLFC(abstractLFC);
        };
    }

    /**
     * The out-args are stored even on failure; a Throwable local on the current task sets
     * EXCEPTION_END with that cause, otherwise the state is NORMAL_END.
     */
    private void setInvokeResult(InvokeResult invokeResult, VarMap outArgs) {

        invokeResult.setResult(outArgs);
        Throwable throwable = LogicRealmTask.getCurrent().getLocal(Throwable.class);
        if (!CommonUtils.isNull(throwable)) {
            invokeResult.setInvokeResultState(EXCEPTION_END);
            invokeResult.setCause(throwable);
            return;
        }

        invokeResult.setInvokeResultState(NORMAL_END);
    }

    /**
     * The wait is 5000 ms longer than the requested timeout so the timer in invoke normally fires
     * first: 3000 gives a timer at 3000 ms and a wait of 8000 ms, 120000 gives a timer clamped to
     * 60000 ms and a wait of 125000 ms, and a negative value waits without limit while the timer
     * fires at 60000 ms.
     */
    public LogicResult scheduleSync(Class<? extends AbstractLFC> lfc, VarMap inArgs, int timeoutMillis, BiConsumer<Object,Throwable> callback) {

    	//以同步方式调用LFC
        DefaultFuture defaultFuture = invoke(lfc, inArgs, timeoutMillis, callback);
        //同步等待执行结果
        InvokeResult invokeResult = get(timeoutMillis < 0 ? -1 : timeoutMillis+5000, defaultFuture);
        LogicResult logicResult = build(invokeResult);

        // build returns null when get returned null or the state was unrecognised; both become a
        // failure result naming the LFC class.
        if (CommonUtils.isNull(logicResult)) {
            logicResult = LogicResult.newFailureResult(null,
                    String.format("Failed to invoke lfc(%s) Synchronously!", lfc.getName()));
        }
        return logicResult;
    }

    /**
     * The Out.SUCCESS label is fixed and says nothing about the LFC outcome, which comes through
     * the wrapped future and the callback.
     */
    public Future scheduleAsync(Class<? extends AbstractLFC> lfc, VarMap inArgs, int timeoutMillis, BiConsumer<Object,Throwable> callback) {
    	//异步方式调用LFC
        DefaultFuture defaultFuture = invoke(lfc, inArgs, timeoutMillis, callback);
        return new Future(Out.SUCCESS,defaultFuture);
    }

    /**
     * Order matters: the future is registered before the timer is armed and before execute runs,
     * so a completion arriving at any point finds its registry entry. The callback goes to
     * CompletableFuture.whenComplete, which rejects null.
     */
    private DefaultFuture invoke(Class<? extends AbstractLFC> lfc, VarMap inArgs, int timeoutMillis, BiConsumer<Object,Throwable> callback) {

        FlowLog.info("[Begin]"+lfc.getName());
        InvokeRequest invokeRequest = new InvokeRequest();
        invokeRequest.setTarget(lfc.getName());
        invokeRequest.setInArgs(inArgs);
        //创建future
        DefaultFuture defaultFuture = DefaultFuture.newFuture(invokeRequest);

        //当返回数据大于timeoutMillis会超时 默认超时时间为60000毫秒.
        defaultFuture.whenComplete(callback);
        // Only this local copy is clamped; scheduleSync keeps the caller's value for its own wait.
        // 0 stays 0 and fires on the next wheel tick, 90000 becomes 60000.
        if(timeoutMillis<0 || timeoutMillis>60000) {//如果没有配置超时时间或者配置的超时间大于60秒 使用默认超时时间(1分钟)
            timeoutMillis = 60000;
        }
        // The task looks the future up by id; if completion already removed it or it is done, the
        // task does nothing.
        Timeout timeout = TimerFactory.getTimer().newTimeout(new TimerTask() {
                @Override
                public void run(Timeout timeout) throws Exception {
                    DefaultFuture future = DefaultFuture.getFuture(invokeRequest.getId());
                    if (!CommonUtils.isNull(future)&&!future.isDone()) {
                        InvokeResult timeoutResult = new InvokeResult(future.getId(), invokeRequest.getTarget());
                        timeoutResult.setInvokeResultState(INVOKE_TIMEOUT);
                        timeoutResult.setCause(new TimeoutException(String.format("调用lfc(%s)超时!", invokeRequest.getTarget())));
                        // true tells complete not to cancel the timeout, since that timeout is the
                        // one now running.
                        DefaultFuture.complete(timeoutResult, true);
                        return;
                    }
                }
        }, timeoutMillis, TimeUnit.MILLISECONDS);
        defaultFuture.addTimeout(timeout);

        //调用LFC
    	ReflectionUtil.invoke(lfc, EXECUTE, new Class[]{InvokeRequest.class},new Object[] {invokeRequest});
        return defaultFuture;
    }

    /**
     * 同步等待lfc执行结果
     * @param timeoutMillis
     * @param defaultFuture
     * @return
     */
    private InvokeResult get(int timeoutMillis, DefaultFuture defaultFuture) {

        // get throws when the future completed exceptionally (LFC failure or timeout), when the
        // bounded wait runs out, or on interruption; all land in the catch.
        try {
            if (timeoutMillis < 0) {
                defaultFuture.get();
            } else {
                defaultFuture.get(timeoutMillis, TimeUnit.MILLISECONDS);
            }

            return defaultFuture.getInvokeResult();
        } catch (Exception e) {
            CommonUtils.rethrowRuntimeException(() -> {
                return new IllegalStateException(String.format("Failed to get invokeResult from future[%s]", defaultFuture), e);
            });

            // Reached only if rethrowRuntimeException returns; scheduleSync then turns the null
            // into a failure result.
            return null;
        }
    }

    /**
     * Timeouts are reported with the EXCEPTION_END state plus their cause, NORMAL_END carries the
     * out-args cast to VarMap, and any other state yields null.
     */
    private LogicResult build(InvokeResult invokeResult) {

        if (!CommonUtils.isNull(invokeResult)) {
            LogicResult lr = null;
            int resultState = invokeResult.getInvokeResultState();
            switch (resultState) {
                case EXCEPTION_END:
                case INVOKE_TIMEOUT:
                    lr = new LogicResult(EXCEPTION_END);
                    lr.setThrowable(invokeResult.getCause());
                    break;
                case NORMAL_END:
                    lr = new LogicResult(NORMAL_END);
                    lr.setLfcOutArgs((VarMap) invokeResult.getResult());
                    break;
                default:
                    break;
            }

            return lr;
        }

        return null;
    }


	/**
	 * Ids come from a shared counter starting at 0, so requests get 0, 1, 2 in creation order; the
	 * id keys the future registry and the matching InvokeResult.
	 */
	public static class InvokeRequest {
        private static final AtomicLong INVOKE_REQUEST_ID = new AtomicLong(0L);
        private final long id;
        private VarMap inArgs;
        private String target;

        public InvokeRequest() {
            id = InvokeRequest.id();
        }
        
        public void setTarget(String target) {
			this.target = target;
        }
        
        public String getTarget() {
        	return target;
        }

        public InvokeRequest(long id) {
            this.id = id;
        }
        
        private static long id() {
            return INVOKE_REQUEST_ID.getAndIncrement();
        }
        

        public long getId() {
            return id;
        }

        public VarMap getInArgs() {
            return inArgs;
        }

        public void setInArgs(VarMap inArgs) {
            this.inArgs = inArgs;
        }
    }
	
	/**
	 * Mutable outcome record; data holds the out-args, and id must equal the request id for
	 * DefaultFuture.complete to find the waiting future.
	 */
	public static class InvokeResult {
        private int invokeResultState;
        private long id;
        private Object data;
        private Throwable cause;
        private String invokeTarget;

        public InvokeResult(long id, String invokeTarget) {
            this.id = id;
            this.invokeTarget = invokeTarget;
        }

        public String getInvokeTarget() {
            return invokeTarget;
        }

        public void setInvokeTarget(String invokeTarget) {
            this.invokeTarget = invokeTarget;
        }

        public void setCause(Throwable throwable) {
            this.cause = throwable;
        }

        public Throwable getCause() {
            return cause;
        }

        public void setResult(Object result) {
            this.data = result;
        }

        public Object getResult() {
            return data;
        }

        public int getInvokeResultState() {
            return invokeResultState;
        }

        public void setInvokeResultState(int invokeResultState) {
            this.invokeResultState = invokeResultState;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
	}
	
}
