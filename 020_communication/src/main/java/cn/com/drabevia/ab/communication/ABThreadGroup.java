/*
 * A thread group that also acts as a key-value store for the threads running in it. getInstance
 * returns the current thread's group when that group is an ABThreadGroup, and one shared default
 * group otherwise.
 */
package cn.com.drabevia.ab.communication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ABThreadGroup extends ThreadGroup {

    private static ABThreadGroup DEFAULT = new ABThreadGroup("default");

    /**
     * 获取当前活动线程所在的线程组. 如果不是{@link ABThreadGroup},则返回一个默认的{@link ABThreadGroup}.
     */
    public static ABThreadGroup getInstance() {
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        if (group instanceof ABThreadGroup) {
            return (ABThreadGroup) group;
        }
        return DEFAULT;
    }

    private Map data = new ConcurrentHashMap();

    public ABThreadGroup(String name) {
        super(name);
    }

    /**
     * Threads in a plain ThreadGroup pass, so any of them may use the default group. Only a thread
     * of a different ABThreadGroup is refused.
     */
    private void check() {
        ThreadGroup tg = Thread.currentThread().getThreadGroup();
        if (tg instanceof ABThreadGroup && tg != this) {
            throw new IllegalThreadStateException();
        }
    }

    public Object getData(String key) {
        check();
        return data.get(key);
    }

    public void setData(String key, Object value) {
        check();
        data.put(key, value);
    }
}
