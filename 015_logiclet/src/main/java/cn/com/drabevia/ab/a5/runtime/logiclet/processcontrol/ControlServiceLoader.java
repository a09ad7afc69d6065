/*
 * Holds one servlet request together with the asynchronous tasks started for it. The futures are
 * kept in a list that exists only after the first one is added.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.processcontrol;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.servlet.http.HttpServletRequest;

/**
 * 服务编排的请求上下文，保存请求及异步任务
 * */
public class ControlServiceLoader {
	/**
	 * http request
	 * */
	private HttpServletRequest request;
	
	private List<CompletableFuture<?>> asyncList;
	
	public ControlServiceLoader(HttpServletRequest request) {
		this.request = request;
	}

	public static ControlServiceLoader bulid(HttpServletRequest request) {
		return new ControlServiceLoader(request);
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public ControlServiceLoader setRequest(HttpServletRequest request) {
		this.request = request;
		return this;
	}

	/**
	 * Returns null until addAsyncFuture has been called once; after clear, it returns the same
	 * list, now empty.
	 */
	public List<CompletableFuture<?>> getAsyncList() {
		return asyncList;
	}

	public void addAsyncFuture(CompletableFuture<?> asyncFuture) {
		if(asyncList==null)
			asyncList = new ArrayList<>();
		this.asyncList.add(asyncFuture);
	}
	
	public void clear() {
		if(asyncList!=null)
			this.asyncList.clear();
	}
}
