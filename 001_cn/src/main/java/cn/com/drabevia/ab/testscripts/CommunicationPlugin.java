/*
 * Creates a Cell on first use and hands out one CellUnit per name from a locked map. sendMap and
 * exchangeMap go through a unit named "defaultUnit", which is created and registered on first use.
 * Each constructed instance replaces the static reference returned by getDefault, which CellUnit
 * reads for preferences. getPreferenceString returns null here, so every preference check falls
 * back to its default.
 */
package cn.com.drabevia.ab.testscripts;

import cn.com.drabevia.ab.communication.MacUtil;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 通信入口, 管理Cell和CellUnit<br>
 */
public class CommunicationPlugin {
    private static final Log logger = LogFactory.getLog(CommunicationPlugin.class);
    public static final String PLUGIN_ID = "cn.com.drabevia.ab.communication";

    private static CommunicationPlugin plugin;

    /**
     * 获取最近创建的实例
     * 
     * @return CommunicationPlugin
     */
    public static CommunicationPlugin getDefault() {
        // Null until a constructor runs; the most recently constructed instance is the one
        // returned.
        return plugin;
    }

    private Cell cell;
    /**
     * Volatile so the unlocked null checks in sendMap and exchangeMap see a unit published by
     * initDefaultUnit.
     */
    private volatile CellUnit defaultUnit;

    private Map cellUnitMap = new HashMap();

    /**
     * 构造时将自身记为全局实例
     */
    public CommunicationPlugin() {
        plugin = this;
    }

    /**
     * 创建Cell
     * 
     * @return Cell
     */
    private Cell createCell() {
        Cell cell = null;

        // 配置了"useMacCellName"时读取本机MAC地址
        if ("true".equals(getPreferenceString("useMacCellName"))) {
            // Addresses are upper-cased and stripped to hex digits before the prefix test, so
            // "00-50-56-…" and "00:50:56:…" both match.
            try {
                String[] macs = MacUtil.getMacAddresses();
                for (int i = 0; i < macs.length; i++) {
                    String mac = macs[i].toUpperCase();
                    mac = mac.replaceAll("[^A-F0-9]", "");// 去掉分隔符
                    // 跳过以005056开头的虚拟网卡地址
                    if (!mac.startsWith("005056")) {
                        break;
                    }
                }
            } catch (IOException e) {
                logger.error("获取Mac地址失败 " + e.getMessage());
            }
        }
        cell = new Cell();
        return cell;
    }

    private CellUnit createCellUnit(String name) {
        Cell cell = getCell();
        return new CellUnit(name, cell);
    }

    public Cell getCell() {
        // The cell is built on the first call and reused afterwards.
        if (cell == null) {
            cell = createCell();
        }

        return cell;
    }

    /**
     * 获取此cell的unit, 不存在时创建
     * 
     * @param unitName
     * @return CellUnit
     */
    public CellUnit getCellUnit(String unitName) {
        assert (unitName != null) : "cellUnit名字不能为空";

        CellUnit unit = null;
        // Lookup and insert happen under one lock, so two callers asking for the same name get the
        // same unit.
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
        return null;
    }

    public void sendMap(String destinationOid, Map map) throws IOException {
        // This fast check runs without the lock; initDefaultUnit checks again under the lock.
        if (defaultUnit == null) {
            initDefaultUnit();
        }
        defaultUnit.sendMap(destinationOid, map);
    }

    /**
     * 以同步方式发送请求并接受应答,超时时间由缺省设置决定.
     * 
     * @param destinationOid
     * @param service
     * @param data
     * @return 应答数据
     * @throws IOException
     */
    public Map exchangeMap(String destinationOid, String service, Map data) throws IOException {
        return exchangeMap(destinationOid, service, data, -1);
    }

    /**
     * 在缺省的CellUnit上实现一个同步的CellUnit调用
     * 
     * @param destinationOid
     * @param service
     * @param data
     * @param timeout
     * @return 应答数据
     */
    public Map exchangeMap(String destinationOid, String service, Map data, long timeout) throws IOException {
        if (defaultUnit == null) {
            initDefaultUnit();
        }
        return defaultUnit.exchangeMap(destinationOid, service, data, timeout);
    }

    /**
     * 建立并注册缺省的CellUnit
     * 
     * @throws IOException
     */
    private synchronized void initDefaultUnit() throws IOException {
        if (defaultUnit != null)
            return;

        // The unit comes from the shared name map, so getCellUnit("defaultUnit") elsewhere returns
        // this same object.
        CellUnit unit = getCellUnit("defaultUnit");
        // Once this succeeds, later calls return at the null check above.
        unit.register();
        // Assigned only after register returns; if register throws, the field stays null and the
        // next call tries again with the cached unit.
        defaultUnit = unit;

    }
}
