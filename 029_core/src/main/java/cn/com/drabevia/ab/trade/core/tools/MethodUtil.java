/*
 * Queues named method calls on a Trade in one shared static pool; invokeMethod returns before the
 * call runs, and failures are only printed.
 */
package cn.com.drabevia.ab.trade.core.tools;

import cn.com.drabevia.ab.trade.core.Trade;

public class MethodUtil {
    private static MethodThreadPool threadPool = new MethodThreadPool();

    public static void invokeMethod(Trade trade, String methodName, Object... orgs) throws Exception {
        threadPool.getExecutor().execute(new MethodHandle(trade, methodName, orgs));
    }
}
