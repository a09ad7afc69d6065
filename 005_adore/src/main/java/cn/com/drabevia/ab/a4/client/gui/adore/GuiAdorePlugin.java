/*
 * OSGi bundle activator whose start and stop do nothing; it also holds the GUI_VIEW_INITED key
 * string.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class GuiAdorePlugin implements BundleActivator {
    public static final String GUI_VIEW_INITED = "GuiViewInited";

    public GuiAdorePlugin() {
    }

    public void start(BundleContext context) throws Exception {
    }

    public void stop(BundleContext context) throws Exception {
    }
}
