/*
 * Reclaims a Recyclable of type T, taking optional message arguments.
 */
package cn.com.drabevia.ab.a5.runtime.utils.recycle;

public interface Recycler<T extends Recyclable<?>> {
    void doRecycle(T t, Object... msg);
}
