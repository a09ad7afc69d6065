package cn.com.drabevia.ab.testscripts;

/**
 * Listener from MQ Channel.
 * <p>
 */
public interface IMessageListener {
	/**
	 * Receive a message from mq channel.
	 * 
	 * @param message
	 *            message from mq
	 */
	public void onMessage(ABMessage message);
}
