/*
 * An Eclipse plugin activator that owns one Cell and the CellUnits created on it, and offers a
 * default unit for sending maps and for synchronous calls. The cell is built on the first getCell
 * call. Before that, it may set the cell name from a MAC address, and afterwards it attaches each
 * valid listener from the cellListener extension point. Each unit name gets exactly one unit, kept
 * in a map. On stop, the parentConnectionUrl preference is written back into the product's
 * preference customization file and the cell is stopped. Preferences are looked up in instance
 * scope, then configuration scope, then default scope.
 */
package cn.com.drabevia.ab.communication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;

public class CommunicationPlugin extends Plugin {

    private static final Log logger = LogFactory.getLog(CommunicationPlugin.class);

    public static final String PLUGIN_ID = "cn.com.drabevia.ab.communication"; //$NON-NLS-1$

    // The shared instance
    private static CommunicationPlugin plugin;

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static CommunicationPlugin getDefault() {
        return plugin;
    }

    private Cell cell;

    /** 程序模块 */
    private volatile CellUnit defaultUnit;

    /**
     * One unit per name. This class only adds entries and never removes them.
     */
    private Map cellUnitMap = new ConcurrentHashMap();

    /**
     * The constructor
     */
    public CommunicationPlugin() {
        plugin = this;
    }

    private Cell createCell() {
        Cell cell = null;

        // When useMacCellName is "true", each address is uppercased and reduced to hex digits; for
        // example, "00-1a-2B:3c" becomes "001A2B3C". The first result that does not start with
        // 005056 becomes the default-scope name, and the configuration and instance name values
        // are removed so that the default is the one found. All of this happens before the Cell is
        // constructed.
        if ("true".equals(getPreferenceString("useMacCellName"))) {
            // 使用Mac地址作为cell名
            try {
                String[] macs = MacUtil.getMacAddresses();
                for (int i = 0; i < macs.length; i++) {
                    String mac = macs[i].toUpperCase();
                    mac = mac.replaceAll("[^A-F0-9]", "");
                    if (!mac.startsWith("005056")) {
                        new DefaultScope().getNode(getBundle().getSymbolicName()).put("name", mac);
                        new ConfigurationScope().getNode(getBundle().getSymbolicName()).remove("name");
                        new InstanceScope().getNode(getBundle().getSymbolicName()).remove("name");
                        break;
                    }
                }
            } catch (IOException e) {
                logger.error(new StringBuilder("获取Mac地址失败 ").append(e.getMessage()).toString());
            }
        }
        cell = new Cell();
        // 初始化CellListener
        IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(
                "cn.com.drabevia.ab.communication.cellListener");
        // An element whose class fails to load, or is not an ICellListener, is logged and skipped,
        // and the remaining elements are still added.
        IExtension[] exts = point.getExtensions();
        for (int i = 0; i < exts.length; i++) {
            IConfigurationElement[] elements = exts[i].getConfigurationElements();
            for (int j = 0; j < elements.length; j++) {
                IConfigurationElement e = elements[j];
                try {
                    Object o = e.createExecutableExtension("class"); //$NON-NLS-1$
                    if (o instanceof ICellListener) {
                        cell.addCellListener((ICellListener) o);
                    } else {
                        logger.error(new StringBuilder("扩展元素cellListener的类非法:") //$NON-NLS-1$
                                .append(e.getAttribute("class")).toString());
                    }
                } catch (CoreException e1) {
                    logger.error("初始化cellListener异常", e1);
                }
            }
        }
        return cell;
    }

    private CellUnit createCellUnit(String name) {
        Cell cell = getCell();
        return new CellUnit(name, cell);
    }

    /**
     * Synchronized so concurrent first calls build only one Cell.
     */
    public synchronized Cell getCell() {
        if (cell == null) {
            cell = createCell();
        }
        return cell;
    }

    public CellUnit getCellUnit(String unitName) {
        // The assert runs only when assertions are enabled. Otherwise a null name reaches
        // ConcurrentHashMap.get, which throws NullPointerException.
        assert unitName != null : "cellUnit名字不能为空";
        CellUnit unit = null;
        // Lookup and insert happen under the plugin lock, so two threads asking for the same new
        // name get the same unit. getCell takes the same lock again, which is allowed because Java
        // monitors are reentrant.
        synchronized (this) {
            unit = (CellUnit) cellUnitMap.get(unitName);
            if (unit == null) {
                unit = createCellUnit(unitName);
                cellUnitMap.put(unitName, unit);
            }
        }
        return unit;
    }

    public String getPreferenceString(String propName) {
        String bundleId = getDefault().getBundle().getSymbolicName();
        // Returns null when no scope has the key. Instance scope overrides configuration scope,
        // which overrides default scope.
        return Platform.getPreferencesService().getString(bundleId, propName, null,
                new IScopeContext[] { new InstanceScope(), new ConfigurationScope(), new DefaultScope() });
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Order matters here: the connection URL is saved first, then the cell is stopped, then
        // the shared instance is dropped.
        saveParentConnectionUrl();
        stopCell();
        plugin = null;
        super.stop(context);
    }

    /**
     * 保存parentConnectionUrl
     * 
     */
    private void saveParentConnectionUrl() {
        // Does nothing when the configuration scope has no parentConnectionUrl. Otherwise the
        // value is copied into default scope, and the product's preferenceCustomization file is
        // rewritten so that each line starting with the qualified key becomes "key = value".
        String parentConnectionUrl = new ConfigurationScope().getNode(
                "cn.com.drabevia.ab.communication").get("parentConnectionUrl", null);
        if (parentConnectionUrl != null) {
            DefaultScope defaultScope = new DefaultScope();
            IEclipsePreferences node = defaultScope.getNode("cn.com.drabevia.ab.communication");
            node.put("parentConnectionUrl", parentConnectionUrl);
            try {
                URL fileUrl = FileLocator.toFileURL(new URL(Platform.getProduct().getProperty(
                        "preferenceCustomization")));
                File file = new File(fileUrl.getFile());
                // The whole file is read into memory first, because the same file is then opened
                // for writing, and that empties it.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int length = 0;
                InputStream is = null;
                try {
                    is = new FileInputStream(file);
                    while ((length = is.read(buf)) > 0) {
                        buffer.write(buf, 0, length);
                    }
                } finally {
                    if (is != null)
                        is.close();
                }
                PrintWriter writer = null;
                try {
                    // ISO-8859-1 on both sides maps each byte to one char and back, so lines that
                    // are not changed keep their bytes. If no line starts with the key, the
                    // content is written back unchanged and no line is added, though line endings
                    // become those of println.
                    writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file),
                            "iso8859-1"));
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(buffer
                            .toByteArray()), "iso8859-1"));
                    String line = null;
                    String key = "cn.com.drabevia.ab.communication/parentConnectionUrl";
                    while ((line = reader.readLine()) != null) {
                        if (line.trim().startsWith(key)) {
                            writer.println(new StringBuilder(key).append(" = ").append(parentConnectionUrl).toString());
                        } else {
                            writer.println(line);
                        }
                    }
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                }
            } catch (IOException e) {
                logger.error("保存通讯配置失败", e);
            }
        }
    }

    private void stopCell() {
        // Skips a cell that was never created, so stopping does not build one.
        if (cell == null) { return; }
        cell.stop();
    }

    /**
     * 发送Map给指定目标.
     * 
     * @param destinationOid
     * @param map
     * @throws IOException
     */
    public void sendMap(String destinationOid, Map map) throws IOException {
        // The unlocked check avoids taking the lock on every call; initDefaultUnit checks again
        // under the lock.
        if (defaultUnit == null) {
            initDefaultUnit();
        }
        defaultUnit.sendMap(destinationOid, map);
    }

    /**
     * 同步调用. 超时时间为{@link CellUnit#getExchangeTimeout()} (可自行修改).
     * 
     * @param destinationOid
     * @param service
     * @param data
     * @return
     * @throws IOException
     */
    public Map exchangeMap(String destinationOid, String service, Map data)
            throws IOException {
        return exchangeMap(destinationOid, service, data, -1);
    }

    /**
     * 同步调用.
     * 
     * @param destinationOid
     * @param service
     * @param data
     * @param timeout
     * @return
     * @throws IOException
     */
    public Map exchangeMap(String destinationOid, String service, Map data, long timeout)
            throws IOException {
        if (defaultUnit == null) {
            initDefaultUnit();
        }
        return defaultUnit.exchangeMap(destinationOid, service, data, timeout);
    }

    private synchronized void initDefaultUnit()
            throws IOException {
        if (defaultUnit != null) { return; }
        // Same unit that getCellUnit("defaultUnit") returns to any other caller.
        CellUnit unit = getCellUnit("defaultUnit");
        // Set only once registered, so a failed register is tried again by the next call.
        unit.register();
        defaultUnit = unit;
    }

}
