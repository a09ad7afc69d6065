package cn.com.drabevia.ab.trade.core;

import java.io.IOException;
import java.util.Map;

/**
 * <code>ITradeMessageSender</code> provides the capability to facilitate invocation
 * of the sendMessage method without implementing directly.
 */
public interface ITradeMessageSender {

	/**
	 * convenient version of send(transId, params, destComp, msgType).
	 */
	public void send(Map params, String destComp, String msgType) throws IOException;

	/**
	 * send message out to the destComp component.
	 *
	 * @param params
	 *            parameters to the message.
	 * @param destComp
	 *            the destination component
	 * @param msgType
	 *            sub type of the message
	 */
	public Map send(String transId, Map params, String destComp, String msgType) throws IOException;

	/**
	 * Invokes an one-way message.
	 *
	 * @param ipc
	 *            the one-way message parameters.
	 * @param destComp
	 *            the destination component.
	 * @param msgType
	 *            sub type of the message
	 * @throws IOException
	 */
	public void oneWay(Map ipc, String destComp, String msgType) throws IOException;

	/**
	 * Same as oneWay without transId, but bound to the given transaction id.
	 */
	public void oneWay(String transId, Map ipc, String destComp, String msgType) throws IOException;
}
