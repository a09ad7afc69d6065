/*
 * Runs one named method of a Trade by reflection so the call can be handed to a thread pool. The
 * constructor stores the target, the name and the arguments, and run calls executeMethod, printing
 * any exception rather than letting it end the thread.
 */
package cn.com.drabevia.ab.trade.core.tools;

import cn.com.drabevia.ab.trade.core.Trade;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MethodHandle implements Runnable {
    private Log logger = LogFactory.getLog(MethodHandle.class);
    private String methodName = "";
    private Trade trade;
    private Object[] orgs;

    public MethodHandle(Trade trade, String methodName, Object... orgs) {
        this.methodName = methodName;
        this.trade = trade;
        this.orgs = orgs;
    }

    public void run() {
        try {
            executeMethod();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void executeMethod() throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("开始执行方法----->" + trade.getClass().getName() + ":" + methodName);
        }
        // The target class must have a public method taking a single Object[]; wrapping orgs in an
        // outer array passes it as that one argument instead of spreading its elements.
        Method method = trade.getClass().getMethod(methodName, Object[].class);
        method.invoke(trade, new Object[] { orgs });
    }
}
