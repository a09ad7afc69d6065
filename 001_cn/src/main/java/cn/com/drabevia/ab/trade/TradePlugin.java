/*
 * Eclipse plugin that keeps the active instance in a static field and builds, on first request, a
 * map from service name to trade service objects created from contributions to the trade service
 * extension point. getTradeService reads that map without locking once it is published, and
 * getPreference reads string preferences under this bundle's symbolic name.
 */
package cn.com.drabevia.ab.trade;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class TradePlugin extends Plugin {
	private static final Log logger = LogFactory.getLog(TradePlugin.class);

	public static final String TRADESERVICE_LOCAL = "local";
	public static final String TRADESERVICE_REMOTE = "remote";

	private static TradePlugin instance = null;

	/**
	 * Null before the plugin is constructed and again after stop.
	 */
	public static final TradePlugin getDefault(){
		return instance;
	}

	private volatile Map tradeServiceMap;

	public TradePlugin(){
		instance = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * Re-checks under the lock so that concurrent first callers build the map only once.
	 */
	private synchronized void initTradeServiceMap(){
		if (tradeServiceMap != null)
			return;

		// Filled locally and assigned only once complete, so an unsynchronized reader in
		// getTradeService never sees a partly built map.
		Map map = new HashMap();

		IExtensionPoint point = Platform
				.getExtensionRegistry().getExtensionPoint(
						EXTENSIONPOINT_TRADESERVICE);
		IExtension[] exts = point.getExtensions();
		for (int i = 0; i < exts.length; i ++){
			IExtension ext = exts[i];
			IConfigurationElement elements[] = ext.getConfigurationElements();
			for (int j = 0; j < elements.length; j ++){
				IConfigurationElement element = elements[j];
				String name = element.getAttribute("name");

				// A contribution whose class cannot be instantiated is logged and left out; a
				// later element with the same name replaces an earlier one.
				try {
					Object tradeService = element.createExecutableExtension("class");
					map.put(name,tradeService);
				} catch (CoreException e) {
					logger.error(e);
				}

			}
		}
		tradeServiceMap = map;
	}

	public ITradeService getTradeService(String name){
		if (tradeServiceMap == null)
			initTradeServiceMap();

		// Null for a name with no contributed service.
		return (ITradeService) tradeServiceMap.get(name);
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);

		instance = null;
	}

	public String getPreference(String key){
		String bundleId = getBundle().getSymbolicName();
		
		// Returns null when the key has no value.
		return Platform.getPreferencesService().getString(bundleId, key, null, null);
	}
	
	private static final String EXTENSIONPOINT_TRADESERVICE = "cn.com.drabevia.ab.trade.tradeService";
}
