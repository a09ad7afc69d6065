/*
 * An object that names, through recycler(), the Recycler class that reclaims it.
 */
package cn.com.drabevia.ab.a5.runtime.utils.recycle;

public interface Recyclable<R extends Recycler<?>> {
    void recycle(Object... msg);
    Class<R> recycler();
}
