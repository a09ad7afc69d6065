/*
 * Bridges the runtime to one HTTP exchange: sendInvokeResponse and sendIssueRequest place a
 * message in a one-slot queue, and httpResponse waits up to one minute for it, writes it as JSON
 * to the servlet response and returns it. Because the queue holds one element and offer does not
 * block, a second message sent before httpResponse takes the first is dropped.
 */
package cn.com.drabevia.ab.a5.runtime.trade;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.JSONData;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * 与servlet的界面函数对应的Connection，服务端发起+ ServletResponse接收
 */
public class ServletConnection implements IConnection {

	private BlockingQueue<Object> responseObjQueue = new ArrayBlockingQueue<>(1);

	private Context sessionContext;

	public ServletConnection(Context sessionContext) {
		super();
		this.sessionContext = sessionContext;
	}

	@Override
	public Context getSessionContext() {
		return sessionContext;
	}

	public Object httpResponse(HttpServletResponse response) throws ServletException, IOException {
		Object responseObj;
		try {
			// On timeout or interruption responseObj is null, and that null is still passed to
			// JSONData and written.
			responseObj = responseObjQueue.poll(1, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			responseObj = null;
		}
		// 发给前端的界面命令，外加delta数据
		response.setContentType("text/json;charset=UTF-8");
		response.getWriter().println(new JSONData(responseObj).toString());
		return responseObj;
	}

	@Override
	public void sendInvokeHangon(InvokeHangon invokeHangon) throws Exception {

	}

	@Override
	public void sendInvokeResponse(InvokeResponse invokeResponse) throws Exception {
		responseObjQueue.offer(invokeResponse);
	}

	@Override
	public void sendIssueRequest(IssueRequest issueRequest) throws Exception {
		responseObjQueue.offer(issueRequest);
	}

}
