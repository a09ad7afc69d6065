/*
 * Stores what it is given instead of acting on it: call keeps the result and handleException keeps
 * the throwable, so a caller can read both back through getT and getThrowable.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.util;

import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;

/**
 * 调用logic的默认回调
 */
public class DefaultCallback<T> extends Callback<T> {
    private T t;
    private Throwable throwable;

    public T getT() {
        return t;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public DefaultCallback(IExceptionHandler exceptionHandler) {
        super(exceptionHandler);
    }

    @Override
    public void call(T t) {
        // This overwrites any earlier value, and nothing resets either field, so a reused instance
        // keeps an older throwable.
        this.t = t;
    }

    @Override
    public void handleException(Throwable throwable) {
        this.throwable = throwable;
    }
}
