/*
 * Runs named methods of trades asynchronously. invoke wraps the trade id, method name and
 * arguments in a Task and hands it to a thread pool. The Task calls the trade manager's
 * reflectCallMethod and logs anything it throws. The pool has no core threads, no upper bound and
 * a SynchronousQueue, so each task runs at once on an idle thread or a new one, and threads idle
 * for 60 seconds are dropped.
 */
package cn.com.drabevia.ab.trade.local.service;

import cn.com.drabevia.ab.trade.TradePlugin;
import cn.com.drabevia.ab.trade.core.service.IInvokeService;
import cn.com.drabevia.ab.trade.local.TradeManager;
import cn.com.drabevia.ab.trade.local.TradeServiceProvider;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InvokeService implements IInvokeService {

    /** 日志 */
    private static final Log logger = LogFactory.getLog(InvokeService.class);

    /** 单例 */
    private static InvokeService instance = new InvokeService();

    /**
     * 获得单例
     */
    public static InvokeService getInstance() {
        return instance;
    }

    /**
     * 创建一个异步激活服务对象
     * 
     */
    private InvokeService() {
    }

    /** 执行器 */
    private Executor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), new ThreadFactory() {

                public Thread newThread(Runnable r) {
                    // Every pool thread gets the same name, so threads can't be told apart by name
                    // in thread dumps.
                    return new Thread(r, "InvokeDelegatorServiceThread");
                }

            });

    /**
     * 激活方法任务
     */
    private static class Task implements Runnable {

        /** 交易标识 */
        private String tradeId;

        /** 方法名 */
        private String methodName;

        /** 参数 */
        private Object[] parameters;

        /**
         * 创建一个方法激活任务对象
         * 
         * @param tradeId
         *            交易标识
         * @param methodName
         *            方法名
         * @param parameters
         *            参数
         */
        public Task(String tradeId, String methodName, Object... parameters) {
            this.tradeId = tradeId;
            this.methodName = methodName;
            this.parameters = parameters;
        }

        /**
         * 执行方法任务
         * 
         */
        public void run() {
            try {
                // tradeManager is read when the task runs, not when it is created.
                tradeManager.reflectCallMethod(tradeId, methodName, parameters);
            } catch (Throwable e) {
                // Catching Throwable keeps a failing trade method from ending the pool thread. The
                // caller of invoke never sees the failure.
                logger.error(e.getMessage(), e);
            }
        }

    }

    /** 交易管理器 */
    private static TradeManager tradeManager = ((TradeServiceProvider) TradePlugin.getDefault().getTradeService("local"))
            .getTradeManager();

    /**
     * @see cn.com.drabevia.ab.trade.core.service.IInvokeService#invoke(java.lang.String, java.lang.String, java.lang.Object[])
     */
    public void invoke(String tradeId, String methodName, Object... parameters) {
        // Returns before the method has run, so the caller gets no result and no ordering across
        // calls.
        executor.execute(new Task(tradeId, methodName, parameters));
    }

}
