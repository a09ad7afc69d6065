/*
 * Declares a connection's outward channel: it exposes its session Context and sends invoke
 * hangons, invoke responses and issue requests, each send allowed to throw.
 */
package cn.com.drabevia.ab.a5.runtime.trade;

import cn.com.drabevia.ab.a5.runtime.context.Context;

/**
 * Connection管理各类的层模块内Issue、Invoke的交易管理，层之间无法基于ID构建调用关系树<br>
 * Context和层之间的调用关系树基于Connection构建
 */
public interface IConnection {
	
	public Context getSessionContext();

	void sendInvokeHangon(InvokeHangon invokeHangon) throws Exception;

	void sendInvokeResponse(InvokeResponse invokeResponse) throws Exception;

	void sendIssueRequest(IssueRequest issueRequest) throws Exception;

}
