/*
 * Marks in the current Context that a flow loop is running, so callers can use inLoopNonLog to
 * suppress logging inside loops. Only the outermost loop is flagged: addLoopFlag does nothing
 * while an index name is already stored, and removeLoopFlag clears the flag only for that same
 * name. As a result, inner loops leave the flag to the outer one. removeLoopFlagWhenException
 * clears the flags whatever the name. Nothing in the code shown changes printLoopLog from false,
 * so inLoopNonLog is true whenever the loop flag is present.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import cn.com.drabevia.ab.a5.runtime.context.Context;

import log.cn.com.agree.ab.a5.runtime.FlowLog;

/**
 * for循环标志工具：在当前上下文中置上for循环标志(结合log语句配置用),for循环结束后去除标志
 *
 *
 */
public class LoopLogUtil {

    /**
     * 是否进入for循环的标志
     */
    public static final String IN_LOOP = "inLoop";

    /**
     * 记录for循环索引变量名的标志
     */
    public static final String LOOP_VAR_NAME = "loopVarName";

    /**
     * 打印循环内日志开关字段
     */
    private static boolean printLoopLog = false;

    private static boolean loaded = false;

    /**
     * 私构工具类
     */
    private LoopLogUtil() {

    }

    /**
     * 是否打印循环内日志
     *
     * @return true 需要输出，false不输出。
     */
    public static boolean printLoopLog() {
        if (!loaded) {
            loaded = true;
        }
        return printLoopLog;
    }

    /**
     * 判断当前是否在循环中且不输出循环内日志
     *
     * @return true在循环中，并且配置为不输出。 false在循环语句中但输出，或者不在循环中。
     */
    public static boolean inLoopNonLog() {
        // Any stored value under inLoop counts as being inside a loop.
        Object obj = Context.getCurrent().getLocal(IN_LOOP);
        if (obj != null && !printLoopLog()) {
            return true;
        }
        return false;
    }

    /**
     * 结合IN_LOOP字段和LOOP_VAR_NAME字段标识for循环
     *
     * @param indexName for循环入参
     */
    public static void addLoopFlag(String indexName) {
        // A stored name means an outer loop already owns the flags, so nested starts are ignored.
        Object obj = Context.getCurrent().getLocal(LOOP_VAR_NAME);
        if (obj == null) {
            FlowLog.info(new StringBuilder().append("[Loop Start] indexName:[")
                .append(indexName)
                .append("], printLoopLog:[")
                .append(printLoopLog())
                .append("]")
                .toString());
            Context.getCurrent().set(LOOP_VAR_NAME, indexName);
            Context.getCurrent().set(IN_LOOP, true);
        }
    }

    /**
     * 标识循环完成时从上下文中清除标识
     *
     * @param indexName for循环入参
     */
    public static void removeLoopFlag(String indexName) {
        Object obj = Context.getCurrent().getLocal(LOOP_VAR_NAME);
        // Only the loop that set the flags may clear them, e.g. start "i", inner "j" ends without
        // effect, then "i" ends and clears both.
        if (obj != null && obj.equals(indexName)) {
            Context.getCurrent().remove(IN_LOOP);
            Context.getCurrent().remove(LOOP_VAR_NAME);
            FlowLog.info(new StringBuilder().append("[Loop End] indexName:[")
                .append(indexName)
                .append("], printLoopLog:[")
                .append(printLoopLog())
                .append("]")
                .toString());
        }
    }

    /**
     * 循环异常抛出时，清除遗留的循环标识。
     */
    public static void removeLoopFlagWhenException() {
        Object obj = Context.getCurrent().getLocal(IN_LOOP);
        if (obj != null) {
            // The name is read before removal so it can still be logged.
            Object obj2 = Context.getCurrent().getLocal(LOOP_VAR_NAME);
            Context.getCurrent().remove(IN_LOOP);
            Context.getCurrent().remove(LOOP_VAR_NAME);
            FlowLog.info(new StringBuilder().append("[Loop Exception End] indexName:[")
                .append(obj2)
                .append("], printLoopLog:[")
                .append(inLoopNonLog())
                .append("]")
                .toString());
        }
    }

}
