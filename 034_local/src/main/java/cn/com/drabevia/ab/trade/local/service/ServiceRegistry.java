/*
 * Exposes the three local service singletons as Eclipse adapters of ServiceUtil. On construction
 * the registry registers itself with the platform adapter manager, then maps each service
 * interface to its singleton. getAdapter answers purely by the requested type.
 */
package cn.com.drabevia.ab.trade.local.service;

import cn.com.drabevia.ab.trade.core.service.IAppService;
import cn.com.drabevia.ab.trade.core.service.IInvokeService;
import cn.com.drabevia.ab.trade.core.service.INotificationService;
import cn.com.drabevia.ab.trade.core.service.ServiceUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;

public class ServiceRegistry implements IAdapterFactory {

	/** 单例 */
	private static ServiceRegistry instance = new ServiceRegistry();

	/**
	 * 获得单例
	 */
	public static ServiceRegistry getInstance() {
		return instance;
	}

	private Map<Class<?>, Object> adapters = new HashMap<Class<?>, Object>();

	private ServiceRegistry() {
		// Registered before any service is added; each registerService call then clears the
		// adapter manager's cached lookups.
		Platform.getAdapterManager().registerAdapters(this, ServiceUtil.class);
		registerService(IAppService.class, AppService.getInstance());
		registerService(IInvokeService.class, InvokeService.getInstance());
		registerService(INotificationService.class, NotificationService.getInstance());
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// The adaptable object is ignored. An unregistered type gives null.
		return adapters.get(adapterType);
	}

	public Class[] getAdapterList() {
		return adapters.keySet().toArray(new Class[0]);
	}

	public <T> void registerService(Class<T> serviceType, T serviceObj) {
		adapters.put(serviceType, serviceObj);
		// Clears the adapter manager's cached lookups so a newly added type is looked up again.
		AdapterManager.getDefault().flushLookup();
	}

}
