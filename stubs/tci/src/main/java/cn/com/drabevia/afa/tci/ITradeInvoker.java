/*
 * Stand-in for the TCI RPC library's trade invoker (cn.com.drabevia.afa.tci.ITradeInvoker): sends
 * one trade (id, mc, tc, request data) to the AFA trade server and yields its answer.
 */
package cn.com.drabevia.afa.tci;

import java.util.concurrent.Future;

public interface ITradeInvoker {

	/**
	 * @param recvTimeOut milliseconds to wait for the answer
	 */
	Future<Object> invoke(String id, String mc, String tc, Object requestData, int recvTimeOut) throws TciException;

	void close();
}
