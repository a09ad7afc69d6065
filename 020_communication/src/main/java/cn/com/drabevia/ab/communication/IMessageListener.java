/*
 * Callback that receives each incoming ABMessage.
 */
package cn.com.drabevia.ab.communication;

public interface IMessageListener {
    public void onMessage(ABMessage message);
}
