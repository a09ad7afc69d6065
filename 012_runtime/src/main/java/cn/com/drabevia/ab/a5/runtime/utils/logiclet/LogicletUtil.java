/*
 * Static holder for one ILogicletUtil implementation; invoke forwards calls to it once register
 * has been called.
 */
package cn.com.drabevia.ab.a5.runtime.utils.logiclet;

import java.util.Map;

public class LogicletUtil {

    private static ILogicletUtil util = null;

    public static void register(ILogicletUtil logicletProvider) {
        // A later registration replaces the earlier one; registering null makes invoke fail again.
        util = logicletProvider;
    }

    public static Map<String, Object> invoke(String logicletNameString, Object... args) throws Throwable {
        // Calling invoke before any registration throws a RuntimeException instead of a
        // NullPointerException.
        if (util == null) {
            throw new RuntimeException("未注册cn.com.agree.ab.a5.runtime.utils.logiclet.ILogicletUtil，请联系平台相关人员！");
        }
        return util.invoke(logicletNameString, args);
    }
}
