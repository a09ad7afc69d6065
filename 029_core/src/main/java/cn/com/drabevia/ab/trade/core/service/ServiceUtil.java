/*
 * Finds a service by class through the Eclipse adapter lookup on one shared, privately constructed
 * instance.
 */
package cn.com.drabevia.ab.trade.core.service;

import org.eclipse.core.runtime.PlatformObject;

public class ServiceUtil extends PlatformObject {

	private static ServiceUtil instance = new ServiceUtil();
	private ServiceUtil(){}
	public static <T> T getService(Class<T> serviceClass)
	{
		return (T) instance.getAdapter(serviceClass);
	}
}
