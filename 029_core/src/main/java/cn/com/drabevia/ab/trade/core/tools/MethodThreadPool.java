/*
 * Builds a thread pool for asynchronous method calls, whose threads are all named MethodExecute,
 * with a debug log line for each new thread.
 */
package cn.com.drabevia.ab.trade.core.tools;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MethodThreadPool {
    private ThreadPoolExecutor executor = null;
    private Log logger = LogFactory.getLog(MethodThreadPool.class);
    private int queueSize = 5;
    private int corePoolSize = Runtime.getRuntime().availableProcessors()+1;
    private int maxPoolSize = Integer.MAX_VALUE;
    private long keepAliveTime = 15;

    /**
     * 初始化线程池
     */
    public MethodThreadPool() {
        // New tasks go to core threads first, then wait in the five-slot queue, and start extra
        // threads only once the queue is full; those extra threads end after 15 idle seconds. With
        // 4 processors the core size is 5, tasks 6 to 10 queue, and the 11th gets a sixth thread.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                keepAliveTime, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(queueSize),
                new ThreadFactory() {
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable,"MethodExecute");
                        if (logger.isDebugEnabled()) {
                            logger.debug("create thread : id=" + thread.getId()
                                    + "\t" + "name=" + thread.getName());
                        }
                        return thread;
                    }
                });
        // A rejected task is run on the thread that submitted it, unless the pool is shut down.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }
}
