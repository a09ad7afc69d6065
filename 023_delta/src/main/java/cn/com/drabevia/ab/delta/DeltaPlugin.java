package cn.com.drabevia.ab.delta;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the delta bundle: loads the delta factories and filters of the
 * extension registry before any delta is created.
 */
public class DeltaPlugin implements BundleActivator {

    public void start(BundleContext context) throws Exception {
        DeltaUtil.initRegistry();
    }

    public void stop(BundleContext context) throws Exception {
    }
}
