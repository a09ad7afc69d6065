/*
 * Builds ThreadPoolExecutors whose queue type follows queueCapacity, whose threads come from
 * NamedThreadFactory with the given name, and whose rejected tasks are only logged.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * thread pool创建工厂
 */
public class ExecutorFactory {
    private static final Log logger = LogFactory.getLog(ExecutorFactory.class);

    public static ThreadPoolExecutor create(int coreSize, int maxSize, String name, int queueCapacity) {
        BlockingQueue<Runnable> blocking;
        // With 0, a SynchronousQueue hands tasks straight to threads. With a negative value, an
        // unbounded queue means the pool never grows past coreSize. A positive value gives a
        // bounded queue.
        if (queueCapacity == 0) {
            blocking = new SynchronousQueue<>();
        } else if (queueCapacity < 0) {
            blocking = new LinkedBlockingQueue<>();
        } else {
            blocking = new LinkedBlockingQueue<>(queueCapacity);
        }
        return new ThreadPoolExecutor(coreSize, maxSize, 60L, TimeUnit.SECONDS, blocking, new NamedThreadFactory(name), new RejectedHandler());
    }

    /**
     * 线程池拒绝策略
     */
    private static class RejectedHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // Logging instead of throwing lets execute return normally while the rejected task
            // never runs.
            logger.error("a task was rejected, runnable = " + r);
        }
    }
}
