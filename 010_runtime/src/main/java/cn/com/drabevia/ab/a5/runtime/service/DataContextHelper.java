/*
 * Static shortcuts to the request and response data maps stored as locals of the current Context,
 * looked up by class on each call, so they reflect whatever Context is active.
 */
package cn.com.drabevia.ab.a5.runtime.service;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.sdk.RequestDataMap;
import cn.com.drabevia.ab.a5.runtime.sdk.ResponseDataMap;

/**
 * 数据上下文帮助类
 * 
 *
 */
public class DataContextHelper {

	/**
	 * 获取当前请求数据上下文
	 * 
	 * @return RequestDataMap
	 */
	public static RequestDataMap request() {

		return context().getLocal(RequestDataMap.class);
	}
	
	/**
	 * 获取当前响应数据上下文
	 * 
	 * @return ResponseDataMap
	 */
	public static ResponseDataMap response() {

		return context().getLocal(ResponseDataMap.class);
	}

	/**
	 * 获取当前上下文
	 * @return Context
	 */
	private static Context context() {

		return Context.getCurrent();
	}
	
}
