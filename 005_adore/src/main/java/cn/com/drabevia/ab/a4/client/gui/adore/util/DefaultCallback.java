package cn.com.drabevia.ab.a4.client.gui.adore.util;

import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;

/**
 * 记录回调结果或异常的回调。
 *
 * @param <T> 结果类型
 */
public class DefaultCallback<T> extends Callback<T> {

    /**
     * throwable,when exception occurred,throwable is the value
     * t,when success,t is the value
     */
    private Throwable throwable;
    /**
     * Stays null until call is invoked, so null from getT can mean either no result or a null
     * result.
     */
    private T t;

    /**
     * 获取泛型值
     *
     * @return 泛型值
     */
    public T getT() {
        return t;
    }

    /**
     * 获取异常信息
     *
     * @return null 或者异常信息
     */
    public Throwable getThrowable() {
        return throwable;
    }

    /**
     * 构造方法传入异常处理器
     *
     * @param exceptionHandler 异常处理器
     */
    public DefaultCallback(IExceptionHandler exceptionHandler) {
        super(exceptionHandler);
    }

    /**
     * A later call overwrites the result kept from an earlier one.
     */
    @Override
    public void call(T t) {
        this.t = t;
    }

    /**
     * The throwable is recorded and not rethrown. The caller must check getThrowable after the
     * call.
     */
    @Override
    public void handleException(Throwable throwable) {

        this.throwable = throwable;
    }

}
