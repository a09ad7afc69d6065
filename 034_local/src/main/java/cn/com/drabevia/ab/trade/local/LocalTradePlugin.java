/*
 * Plugin activator whose constructor records the single instance returned by getDefault; stop
 * clears it again. Startup sets the resource plugin's parent class loader to the loader of Trade,
 * and only then loads project class loaders and initialises it.
 */
package cn.com.drabevia.ab.trade.local;

import cn.com.drabevia.ab.resource.ResourcePlugin;
import cn.com.drabevia.ab.trade.core.Trade;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class LocalTradePlugin extends Plugin {
	private static LocalTradePlugin plugin;

	public LocalTradePlugin() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);

		ResourcePlugin.getDefault().setParentResourceClassLoader(Trade.class.getClassLoader());
		
		ResourcePlugin.getDefault().getDefaultProjectClassLoaders();

		ResourcePlugin.getDefault().init();
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	public static LocalTradePlugin getDefault() {
		return plugin;
	}
	
	public String getPreference(String key){
		String bundleId = getBundle().getSymbolicName();
		// Looks the key up under this bundle's symbolic name with no default, so an unset key
		// yields null.
		return Platform.getPreferencesService().getString(bundleId, key, null, null);
	}
}
