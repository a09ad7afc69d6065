/*
 * Marks the current Context as being inside a loop so that flow logging can be suppressed there.
 * addLoopFlag registers only the outermost loop, storing its index name under LOOP_VAR_NAME and a
 * marker under IN_LOOP. removeLoopFlag clears both keys only when given that same name, while
 * removeLoopFlagWhenException clears them whatever name is stored. inLoopNonLog combines the
 * marker with the printLoopLog setting.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import cn.com.drabevia.ab.a5.runtime.context.Context;

import log.cn.com.agree.ab.a5.runtime.FlowLog;

/**
 * Controls flow logging inside loop blocks.
 *
 */
public class LoopLogUtil {

    public static final String IN_LOOP = "inLoop";
    public static final String LOOP_VAR_NAME = "loopVarName";

    private static boolean printLoopLog = false;

    private static boolean loaded = false;

    private LoopLogUtil() {
    }

    /**
     * 判断循环块是否有流日志打印。
     *
     * @return true：有流日志打印；false：无流日志打印。
     */
    public static boolean printLoopLog() {

        // printLoopLog is private and set only by its initializer, so this always returns false,
        // and inLoopNonLog is therefore true whenever IN_LOOP is set.
        if (!loaded) {
            loaded = true;
            return printLoopLog;
        }
        return printLoopLog;
    }

    /**
     * 判断当前是否是循环块而且循环块无流日志打印。
     *
     * @return true：循环块无流日志打印；false：循环块有流日志打印或不是循环块。
     */
    public static boolean inLoopNonLog() {
        Object obj = Context.getCurrent().getLocal(IN_LOOP);
        return obj != null && !printLoopLog();
    }

    /**
     * 添加循环标识。在循环块开始时调用
     *
     * @param indexName 标识名字。
     */
    public static void addLoopFlag(String indexName) {
        Object obj = Context.getCurrent().getLocal(LOOP_VAR_NAME);
        // A nested loop finds the outer loop's name already stored, so both keys are left
        // unchanged.
        if (obj == null) {
            FlowLog.info("[Loop Start] indexName:[" + indexName + "], printLoopLog:[" + printLoopLog() + "]");
            Context.getCurrent().set(LOOP_VAR_NAME, indexName);
            Context.getCurrent().set(IN_LOOP, true);
        }
    }

    /**
     * 删除循环标识
     *
     * @param indexName 标识名字。
     */
    public static void removeLoopFlag(String indexName) {
        Object obj = Context.getCurrent().getLocal(LOOP_VAR_NAME);
        // When a nested loop ends, its name does not match the stored outer name, so the outer
        // loop stays marked until it ends itself.
        if (obj != null && obj.equals(indexName)) {
            Context.getCurrent().remove(IN_LOOP);
            Context.getCurrent().remove(LOOP_VAR_NAME);
            FlowLog.info("[Loop End] indexName:[" + indexName + "], printLoopLog:[" + printLoopLog() + "]");
        }
    }

    /**
     * 当循环中抛出异常，如果循环标识未删除，则删除之
     */
    public static void removeLoopFlagWhenException() {
        Object obj = Context.getCurrent().getLocal(IN_LOOP);
        // Clears both keys without comparing names, so an exception thrown at any loop depth ends
        // the marking.
        if (obj != null) {
            Object obj2 = Context.getCurrent().getLocal(LOOP_VAR_NAME);
            Context.getCurrent().remove(IN_LOOP);
            Context.getCurrent().remove(LOOP_VAR_NAME);
            FlowLog.info("[Loop Exception End] indexName:[" + obj2 + "], printLoopLog:[" + inLoopNonLog() + "]");
        }
    }

}
