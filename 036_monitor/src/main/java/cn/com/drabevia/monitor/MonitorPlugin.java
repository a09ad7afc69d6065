package cn.com.drabevia.monitor;

import com.sun.jdmk.comm.HtmlAdaptorServer;

import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class MonitorPlugin extends Plugin {
    // The logger.
    private static final Log logger = LogFactory.getLog(MonitorPlugin.class);

    // The mbean domain name
    private static String mbeanDomainName;
    // The mbean name-mbean map
    private static ConcurrentHashMap<ObjectName, MonitorMBean> mbeanMap =
        new ConcurrentHashMap<ObjectName, MonitorMBean>();
    // The mbean server
    private static MBeanServer mbeanServer;
    // The monitor viewer holder
    public static ArrayList monitorViewerHolder = new ArrayList();
    // The shared plugin instance
    private static MonitorPlugin plugin;
    // The plugin identifier
    public static final String PLUGIN_ID = "cn.com.drabevia.monitor";

    static {
        // A server of its own from MBeanServerFactory, separate from the platform MBeanServer, so
        // these beans are reached through the adaptors started in start().
        mbeanServer = MBeanServerFactory.createMBeanServer();
    }

    /**
     * Returns the shared plugin instance
     * 
     * @return the shared instance
     */
    public static MonitorPlugin getDefault() {
        return plugin;
    }

    /**
     * Returns the mbean server.
     * 
     * @return the mbean server
     */
    public static MBeanServer getMBeanServer() {
        return mbeanServer;
    }

    /**
     * Returns the mbean with given name
     * 
     * @param objectName the mbean name
     * @return the mbean with given name
     */
    public static MonitorMBean getMonitorMBean(ObjectName objectName) {
        return mbeanMap.get(objectName);
    }

    /**
     * Registers the given bean.
     * 
     * @param target jmx target
     * @param keyvalues the registration mbean name-values
     */
    public static MonitorMBean registerMonitorMBean(Object target, String... keyvalues) {
        // keyvalues must come in key/value pairs; none at all is allowed.
        if (keyvalues.length % 2 != 0) {
            // wrong keyvalues.
            logger.warn("非法参数个数:" + keyvalues.length);
            throw new IllegalArgumentException("非法参数个数");
        }

        String className = target.getClass().getName();
        // Type is the simple class name, and for nested classes the part after the last '$', e.g.
        // "a.b.Outer$Inner" gives "Inner".
        String type = className.substring(className.lastIndexOf('.') + 1);
        if (type.indexOf('$') > 0) {
            type = type.substring(type.lastIndexOf('$') + 1);
        }

        // mbeanDomainName is set only by the constructor, so registering before the plugin exists
        // fails. E.g. domain "app", target Foo, keyvalues ("id","1") gives "app:type=Foo,id=1".
        StringBuffer sb = new StringBuffer(mbeanDomainName).append(':');
        sb.append("type=").append(type).append(',');
        for (int i = 0; i < keyvalues.length; i += 2) {
            sb.append(keyvalues[i]).append('=').append(keyvalues[i + 1]).append(',');
        }
        // Drops the trailing comma.
        sb.setLength(sb.length() - 1);
        ObjectName on = null;
        try {
            // Values holding characters reserved in ObjectName, such as ',', '=' or ':', make the
            // name invalid and end in IllegalArgumentException.
            on = new ObjectName(sb.toString());
        } catch (Exception e) {
            logger.warn("非法参数" + sb.toString());
            throw new IllegalArgumentException("非法参数", e);
        }
        MonitorMBean bean = new MonitorMBean(on, target);
        try {
            // The map entry is added only after the server accepts the bean; a name already in use
            // fails here and is rethrown as IllegalArgumentException.
            mbeanServer.registerMBean(bean, on);
            mbeanMap.put(on, bean);
            return bean;
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            throw new IllegalArgumentException("注册失败", e);
        }
    }

    /**
     * Un-Registers the given bean.
     * 
     * @param target jmx target
     * @return true if success to un-register the given mbean, otherwise false.
     */
    public static boolean unregisterMonitorMBean(Object target) {
        String className = target.getClass().getName();
        String type = className.substring(className.lastIndexOf('.') + 1);
        if (type.indexOf('$') > 0) {
            type = type.substring(type.lastIndexOf('$') + 1);
        }

        StringBuffer sb = new StringBuffer(mbeanDomainName).append(':');
        // The pattern matches every bean of this type whatever its other keys; the target is then
        // matched by identity and only the first match is removed.
        sb.append("type=").append(type).append(",*");
        try {
            Set<ObjectInstance> objects =
                mbeanServer.queryMBeans(new ObjectName(sb.toString()), null);
            for (ObjectInstance on : objects) {
                MonitorMBean mbean = mbeanMap.get(on.getObjectName());
                if (mbean.getTarget() != target) {
                    continue;
                }
                mbeanServer.unregisterMBean(on.getObjectName());
                mbeanMap.remove(on.getObjectName());
                return true;
            }
        } catch (Exception e) {
        }

        // Any failure in the query or unregistration also gives false.
        return false;
    }

    /**
     * The constructor
     * <p>
     * Please do not invoke this method directly. Instead, Invoke {@link #getDefault()} to get the
     * shared instance.
     * </p>
     */
    public MonitorPlugin() {
        plugin = this;
        String productName = Platform.getProduct().getName();
        // The domain is the product name after its last dot, e.g. "x.y.app" gives "app".
        mbeanDomainName = productName.substring(productName.lastIndexOf('.') + 1);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework .BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);

        // 设置 html adaptor server
        int htmlPort =
            Platform.getPreferencesService().getInt(PLUGIN_ID, "htmlPort", -1, null);
        // Ports default to -1, so the HTML adaptor and the RMI connector start only when their
        // preference is a positive number.
        if (htmlPort > 0) {
            HtmlAdaptorServer adaptor = new HtmlAdaptorServer();
            adaptor.setPort(htmlPort);
            // The adaptor name is fixed, so a second registration in the same VM fails.
            mbeanServer.registerMBean(adaptor, new ObjectName("JMX:name=HtmlAdapterServer"));
            adaptor.start();
        }

        // 设置 rmi connector server
        int rmiPort = Platform.getPreferencesService().getInt(PLUGIN_ID, "rmiPort", -1, null);
        if (rmiPort > 0) {
            String rmiHost =
                Platform.getPreferencesService()
                    .getString(PLUGIN_ID, "rmiHost", null, null);
            if (rmiHost != null) {
                // 设置java.rmi.server.hostname
                System.setProperty("java.rmi.server.hostname", rmiHost);
            }

            int rmiJndiPort =
                Platform.getPreferencesService().getInt(PLUGIN_ID, "rmiJndiPort",
                    rmiPort + 1, null);
            // The registry port defaults to rmiPort + 1, e.g. 10090 gives 10091. createRegistry
            // fails if the port is taken, and start() stops there.
            LocateRegistry.createRegistry(rmiJndiPort);

            JMXServiceURL url =
                new JMXServiceURL("service:jmx:rmi://0.0.0.0:" + rmiPort + "/jndi/rmi://"
                        + "localhost:" + rmiJndiPort + "/server");
            JMXConnectorServer connectorServer =
                JMXConnectorServerFactory.newJMXConnectorServer(url, null, null);
            mbeanServer.registerMBean(connectorServer, new ObjectName(
                "JMX:name=JMXConnectorServer"));
            connectorServer.start();
        }
    }
}
