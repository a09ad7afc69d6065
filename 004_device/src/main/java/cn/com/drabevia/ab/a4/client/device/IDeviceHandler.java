/*
 * Pre- and post-processing hooks around a device method call, sharing one context map; postHandle
 * also receives the call's result.
 */
package cn.com.drabevia.ab.a4.client.device;

import java.util.Map;

public interface IDeviceHandler {
	
	/**
	 * 调用设备方法进行预处理
	 * 
	 * @param context
	 */
	public void preHandle(Map<String, Object> context);
	
	/**
	 * 调用设备方法执行后处理
	 * 
	 * @param context
	 */
	public void postHandle(Map<String, Object> context, Map<String, Object> result);
}
