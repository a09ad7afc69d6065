/*
 * Callback interface that receives a single Throwable.
 */
package cn.com.drabevia.ab.communication;

public interface IExceptionListener {
    /**
     * 监听器ab异常
     */
    public void onException(Throwable e);
}
