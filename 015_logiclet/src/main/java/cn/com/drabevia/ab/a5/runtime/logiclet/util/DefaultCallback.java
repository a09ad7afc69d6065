/*
 * A callback that only stores what it receives: call keeps the last result and handleException the
 * last throwable, so a caller that runs a logiclet synchronously can read both afterwards through
 * getT and getThrowable.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.util;

import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;

public class DefaultCallback<T> extends Callback<T> {
    private Throwable throwable;
    private T t;

    public T getT() {
        return this.t;
    }

    public Throwable getThrowable() {
        return this.throwable;
    }

    public DefaultCallback(IExceptionHandler exceptionHandler) {
        super(exceptionHandler);
    }

    @Override
    public void call(T t) {
        this.t=t;
    }

    @Override
    public void handleException(Throwable throwable) {
        this.throwable = throwable;
    }
}
