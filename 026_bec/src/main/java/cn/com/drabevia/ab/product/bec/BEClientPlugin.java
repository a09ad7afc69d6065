package cn.com.drabevia.ab.product.bec;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the bundle cn.com.drabevia.ab.product.bec.
 */
public class BEClientPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "cn.com.drabevia.ab.product.bec";

	private static BEClientPlugin plugin;

	private BundleContext context;

	public BEClientPlugin() {
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.context = context;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		this.context = null;
		super.stop(context);
	}

	public BundleContext getContext() {
		return context;
	}

	public static BEClientPlugin getDefault() {
		return plugin;
	}
}
