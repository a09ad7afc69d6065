/*
 * Tracks every pending LFC call as a CompletableFuture registered in a static map under its
 * request id. The constructor registers the future, and both the timer task and the LFC side
 * report through the static complete method. That method removes the entry before completing, so
 * only the first report is applied and a later one is only logged. doComplete stores the
 * InvokeResult, then completes normally with the result data or exceptionally with the cause,
 * depending on the state.
 */
package cn.com.drabevia.ab.a5.runtime.service.annotation.invoker;

import cn.com.drabevia.ab.a5.runtime.service.AnnotatedLFCInvoker;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import io.netty.util.Timeout;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultFuture extends CompletableFuture<Object> {

    private final static Log logger = LogFactory.getLog(DefaultFuture.class);

    /**
     * Entries live from construction until complete removes them; ConcurrentHashMap.remove is
     * atomic, which settles a race between timeout and normal completion.
     */
    private static final Map<Long, DefaultFuture> FUTURES = new ConcurrentHashMap<>();
    private final Long id;
    private final AnnotatedLFCInvoker.InvokeRequest request;
    private AnnotatedLFCInvoker.InvokeResult invokeResult;
    //超时定时任务
    private io.netty.util.Timeout timeout;

    private DefaultFuture(AnnotatedLFCInvoker.InvokeRequest request) {
        super();
        this.request = request;
        id = request.getId();
        FUTURES.put(id, this);
    }

    public static DefaultFuture newFuture(AnnotatedLFCInvoker.InvokeRequest request) {
        return new DefaultFuture(request);
    }

    public Long getId() {
        return id;
    }

    public void addTimeout(io.netty.util.Timeout timeout) {
        this.timeout = timeout;
    }

    public void cancelTimeout() {
        if (!CommonUtils.isNull(timeout)) {
            timeout.cancel();
        }
    }

    public AnnotatedLFCInvoker.InvokeRequest getRequest() {
        return request;
    }

    public AnnotatedLFCInvoker.InvokeResult getInvokeResult() {
        return invokeResult;
    }

    public void setInvokeResult(AnnotatedLFCInvoker.InvokeResult invokeResult) {
        this.invokeResult = invokeResult;
    }

    public static DefaultFuture getFuture(long id) {
        return FUTURES.get(id);
    }

    public static void complete(AnnotatedLFCInvoker.InvokeResult result, boolean timeout) {
        DefaultFuture future = FUTURES.remove(result.getId());
        if (!CommonUtils.isNull(future)) {

            // A timer-driven completion skips cancelling because that timer is the one running;
            // any other completion cancels it so it does not fire later.
            if (!timeout) {
                future.cancelTimeout();
            }

            future.doComplete(result);
            return;
        }

        // Reached when the id is absent, for example after the timer already completed the call.
        logger.warn(String.format("调用(%s)超时!", result.getInvokeTarget()));
    }

    private void doComplete(AnnotatedLFCInvoker.InvokeResult result) {

        this.invokeResult = result;
        int resultState = result.getInvokeResultState();
        switch (resultState) {
            case AnnotatedLFCInvoker.NORMAL_END:
                this.complete(result.getResult());
                break;
            case AnnotatedLFCInvoker.EXCEPTION_END:
            case AnnotatedLFCInvoker.INVOKE_TIMEOUT:
                this.completeExceptionally(result.getCause());
                break;
            default:
                this.completeExceptionally(new IllegalStateException(String.format("调用(%s)出错,结果状态未知!", result.getInvokeTarget())));
        }
    }
}
