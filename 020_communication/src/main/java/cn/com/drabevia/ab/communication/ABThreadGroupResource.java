/*
 * Lazily creates one value per key in each ABThreadGroup and caches it per thread. get first
 * checks the thread-local copy, then, while holding the group's lock, reads the group's value or
 * creates it, so concurrent first calls in one group share one instance.
 */
package cn.com.drabevia.ab.communication;

public abstract class ABThreadGroupResource<T> {

    private String key;

    private ThreadLocal<T> threadLocalCache = new ThreadLocal<T>();

    public ABThreadGroupResource(String key) {
        this.key = key;
    }

    protected abstract T create();

    @SuppressWarnings("unchecked")
    public T get() {
        T t = threadLocalCache.get();
        if (t == null) {
            ABThreadGroup group = ABThreadGroup.getInstance();
            synchronized (group) {
                t = (T) group.getData(key);
                if (t == null) {
                    t = create();
                    group.setData(key, t);
                }
            }
            threadLocalCache.set(t);
        }
        return t;
    }
}
