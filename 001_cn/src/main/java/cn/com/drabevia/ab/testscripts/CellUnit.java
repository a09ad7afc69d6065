/*
 * Acts as a named endpoint on a Cell that sends maps, serves named requests and makes blocking
 * request/response calls. exchangeMap wraps the data as a "req" unit map holding a CSV payload,
 * the service name and an exchange id. It stores an empty Hashtable under that id, sends the map
 * and waits on that table. On the receiving side, handleMap runs the registered service and sends
 * a "rsp" map back. On the caller's side, handleMap removes the waiting table, stores the decoded
 * data in it and wakes the waiter. Maps without the kind key go to the Listener. The OID is built
 * lazily from the cell OID plus the unit name, and "iOid" makes sending and receiving fail.
 */
package cn.com.drabevia.ab.testscripts;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Cell上的通信单元. CellUnit可以多次注册，多次反注册.
 * 可以注册服务处理请求, 也可以向其他OID发送Map或发起同步的交换调用.
 */
public class CellUnit {

    /**
     * 收到不带类型标记的Map时的回调
     */
    public static interface Listener {
        public void handleMap(String sourceOid, Map map);
    }

    /**
     * Runs service on its own thread; the thread name reads the oid field directly, so it shows
     * null if getOid has not run yet.
     */
    protected class ServiceJob extends Thread {
        private Map data;
        private String exchangeId;
        private String service;
        private ICellUnitService serviceObj;
        private String sourceOid;

        public ServiceJob(String service, ICellUnitService serviceObj, Map data, String sourceOid, String exchangeId) {
            super("服务:" + CellUnit.this.oid + ":" + service);
            this.service = service;
            this.serviceObj = serviceObj;
            this.data = data;
            this.sourceOid = sourceOid;
            this.exchangeId = exchangeId;
        }

        public void run() {
            service(service, serviceObj, data, sourceOid, exchangeId);
        }
    }

    private static final Log logger = LogFactory.getLog(CellUnit.class);

    public static final String UNIT_MAP_KEY__DATA = "data";
    public static final String UNIT_MAP_KEY__EXCHANGEID = "eID";
    /**
     * The presence of this key is what handleMap uses to tell protocol traffic from maps meant for
     * the Listener.
     */
    public static final String UNIT_MAP_KEY__KIND = "uMK";
    public static final String UNIT_MAP_KEY__SERVICE = "service";

    public static final String UNIT_MAP_KIND_REQ = "req";
    public static final String UNIT_MAP_KIND_RSP = "rsp";

    private Cell cell;

    private List exceptionListenerList = new ArrayList();
    /**
     * Incremented under the lock in getExchangeId, giving ids "1", "2", and so on; "*" is kept for
     * broadcasts.
     */
    private long exchangeIdSeed = 0;
    /**
     * Pending calls, exchange id to result table; it is concurrent because the reply is stored by
     * a different thread than the one waiting.
     */
    private Map exchangeMap = new ConcurrentHashMap();
    /**
     * -1 means not loaded yet; getExchangeTimeout fills it on first use.
     */
    private long exchangeTimeout = -1;
    private Listener listener;
    private String name;
    private String oid;
    private boolean oidValid = false;

    private Map serviceListenerMap = new HashMap();

    public CellUnit(String name, Cell cell) {
        this.name = name;
        this.cell = cell;
    }

    public void addExceptionListener(IExceptionListener exceptionListener) {
        exceptionListenerList.add(exceptionListener);
    }

    /**
     * 检验OID的合法性,错误则报错
     * 
     * @return OID是否有效
     */
    private boolean checkOid() {
        // Once a check passes, the result is cached until clear; an IOException from getOid is
        // only logged, and the OID is then treated as valid.
        if (oidValid)
            return true;

        try {
            if ("iOid".equals(getOid())) {
                logger.error("无效的OID, InvokeHandler不能提供服务");
                return false;
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }

        oidValid = true;
        return true;
    }

    public void clear() {
        // Clearing oid makes the next getOid rebuild it from the cell; each listener is notified
        // once and then removed.
        oid = null;
        oidValid = false;

        for (Iterator iter = exceptionListenerList.iterator(); iter.hasNext();) {
            IExceptionListener listener = (IExceptionListener) iter.next();
            listener.onException(new Exception("清理OID"));
        }
        exceptionListenerList.clear();
    }

    public Map exchangeMap(String destinationOid, String service, Map data) throws IOException {
        return exchangeMap(destinationOid, service, data, -1);
    }

    public Map exchangeMap(String destinationOid, String service, Map data, long timeout) throws IOException {
        // A timeout of -1 means the value from getExchangeTimeout is used.
        if (!checkOid()) {
            throw new IOException("0006 接入服务器被拒绝．可能的原因：\n" + "1. 终端名设置错误　\n" + "2. 使用了错误的ip地址");
        }

        // 如果是广播请求，则不必记录Map
        boolean broadcast = (destinationOid.indexOf("*/") >= 0) || (destinationOid.indexOf(".*.") > 0)
                || (destinationOid.indexOf(".**.") > 0);

        String exchangeId = "*";
        Map exchangeResult = new Hashtable();

        if (!broadcast) {
            exchangeId = getExchangeId();
            // Stored before sending, so a reply that arrives quickly already finds its entry.
            exchangeMap.put(exchangeId, exchangeResult);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("本客户端发起调用, 目标:" + destinationOid + ", 服务:" + service + ", 交换ID:" + exchangeId);
        }

        Map unitMap = new HashMap();
        unitMap.put(UNIT_MAP_KEY__KIND, UNIT_MAP_KIND_REQ);

        unitMap.put(UNIT_MAP_KEY__DATA, CsvUtil.mapToCsv(data));
        unitMap.put(UNIT_MAP_KEY__SERVICE, service);
        unitMap.put(UNIT_MAP_KEY__EXCHANGEID, exchangeId);
        sendMap(destinationOid, unitMap);

        boolean waitReply = true;
        if (broadcast) {
            waitReply = false;
        }

        if (!waitReply) {
            return exchangeResult;
        }

        synchronized (exchangeResult) {
            // The wait happens only if the table is still empty; if the reply came between sending
            // and this point, notifyAll has already fired and waiting would last the full timeout.
            if (exchangeResult.isEmpty()) {
                try {
                    exchangeResult.wait((timeout == -1) ? getExchangeTimeout() : timeout);
                } catch (InterruptedException e) {
                }
            }
        }

        if (exchangeResult.isEmpty()) {
            logger.warn("Exchange调用超时, 目标:" + destinationOid + ", 服务:" + service + ", ExchangeID:" + exchangeId);
        }
        // Returns the decoded reply map, or null if the timeout passed or the wait was interrupted
        // before any reply.
        return (Map) exchangeResult.get(UNIT_MAP_KEY__DATA);
    }

    public Cell getCell() {
        return cell;
    }

    /**
     * Synchronized so concurrent callers never get the same id.
     */
    private synchronized String getExchangeId() {
        return Long.toString(++exchangeIdSeed);

    }

    private long getExchangeTimeout() {
        // Loaded once: 8000 ms by default, replaced by the "exchangeTimeout" preference if it
        // parses as a long; with getPreferenceString returning null, it stays 8000.
        if (exchangeTimeout < 0) {
            exchangeTimeout = 8000;

            String str = CommunicationPlugin.getDefault() == null ? null : CommunicationPlugin.getDefault().getPreferenceString("exchangeTimeout");
            if (str != null) {
                try {
                    exchangeTimeout = Long.parseLong(str);
                } catch (NumberFormatException e) {

                }
            }
        }
        return exchangeTimeout;
    }

    /**
     * 单元的名字
     * 
     * @return 名字
     */
    public String getName() {
        return name;
    }

    /**
     * 获取OID
     * 
     * @return OID
     * @throws IOException
     */
    public String getOid() throws IOException {
        // Cached after the first call; a cell OID of "c1" and name "u" give "c1/u", while "iOid"
        // is kept unchanged so checkOid can detect it.
        if (oid == null) {
            String cellOid = cell.getOid();
            if ("iOid".equals(cellOid)) {
                oid = "iOid";
            } else {
                oid = cellOid + "/" + name;
            }
        }
        return oid;

    }

    /**
     * 处理收到的Map: 服务请求、服务应答或交给监听器
     */
    public void handleMap(String sourceOid, Map unitMap) throws IOException {
        if (!checkOid()) {
            throw new IOException("0006 接入服务器被拒绝．可能的原因：\n" + "1. 终端名设置错误　\n" + "2. 使用了错误的ip地址");
        }

        // 带有类型标记的Map
        if (unitMap.containsKey(UNIT_MAP_KEY__KIND)) {
            String kind = (String) unitMap.get(UNIT_MAP_KEY__KIND);
            // 如果是服务请求
            if (UNIT_MAP_KIND_REQ.equals(kind)) {
                // The request payload travels as CSV text and is turned back into a map here.
                Map data = CsvUtil.csvToMap((String) unitMap.get(UNIT_MAP_KEY__DATA));
                // 获取应答ID
                String exchangeId = (String) unitMap.get(UNIT_MAP_KEY__EXCHANGEID);
                // 读取服务名
                String service = (String) unitMap.get(UNIT_MAP_KEY__SERVICE);
                ICellUnitService serviceObj = (ICellUnitService) serviceListenerMap.get(service);

                // An unknown service is only logged and no reply is sent, so the caller waits
                // until its timeout.
                if (serviceObj == null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(oid).append("无法提供请求的服务,");
                    sb.append("来源:").append(sourceOid);
                    sb.append(", 请求服务:").append(service);
                    logger.warn(sb.toString());
                    return;
                }
                // Runs on the thread that called handleMap, so that delivery is held up until the
                // service returns and its reply is sent.
                service(service, serviceObj, data, sourceOid, exchangeId);

                return;
            }
            if (UNIT_MAP_KIND_RSP.equals(kind)) {
                String exchangeId = (String) unitMap.get(UNIT_MAP_KEY__EXCHANGEID);

                // Replies to broadcasts carry "*" and are discarded.
                if ("*".equals(exchangeId))
                    return;
                String service = (String) unitMap.get(UNIT_MAP_KEY__SERVICE);
                Map data = CsvUtil.csvToMap((String) unitMap.get(UNIT_MAP_KEY__DATA));
                // Removing the entry means a second reply with the same id is logged as invalid.
                Map result = (Map) exchangeMap.remove(exchangeId);
                if (result == null) {
                    logger.error(sourceOid + "的服务'" + service + "'返回的交换ID无效:" + exchangeId);
                    return;
                }
                // The put and the notify use the waiter's lock, so the waiter either finds the
                // data before waiting or is woken by notifyAll.
                synchronized (result) {
                    result.put(UNIT_MAP_KEY__DATA, data);
                    result.notifyAll();
                }
                return;
            }
        }
        // 如果收到的是无属性定义的报文
        if (listener != null) {
            // Maps with no kind, or with a kind other than req or rsp, reach the listener; with no
            // listener they are dropped.
            listener.handleMap(sourceOid, unitMap);
        }
    }

    /**
     * 注册CellUnit
     * 
     * @throws IOException
     */
    public synchronized void register() throws IOException {
        cell.registerUnit(this);
    }

    /**
     * CellUnit 注册服务
     * 
     * @param key
     * @param service
     */
    public void registerService(String key, ICellUnitService service) {
        // A second registration under the same key replaces the first; the map is a plain HashMap
        // with no locking.
        serviceListenerMap.put(key, service);
    }

    /**
     * CellUnit发送MAP携带信息组
     * 
     * @param destinationOid
     * @param map
     * @throws IOException
     */
    public void sendMap(String destinationOid, Map map) throws IOException {
        if (!checkOid())
            throw new IOException("0006 接入服务器被拒绝．可能的原因：\n" + "1. 终端名设置错误　\n" + "2. 使用了错误的ip地址");

        // The source is always this unit's full OID.
        cell.dispatchMap(getOid(), destinationOid, map, null);
    }

    private void service(String service, ICellUnitService serviceObj, Map data, String sourceOid, String exchangeId) {
        // A null result means the service sends no reply, and an exchanging caller waits until its
        // timeout.
        Map resultData = serviceObj.run(data);
        if (resultData == null) {
            return;
        }

        Map unitMap = new HashMap();

        // 数据,交换ID,服务名称分开存放
        unitMap.put(UNIT_MAP_KEY__KIND, UNIT_MAP_KIND_RSP);
        unitMap.put(UNIT_MAP_KEY__DATA, CsvUtil.mapToCsv(resultData));// 内容转换为CSV
        unitMap.put(UNIT_MAP_KEY__EXCHANGEID, exchangeId);
        unitMap.put(UNIT_MAP_KEY__SERVICE, service);
        try {
            sendMap(sourceOid, unitMap);
        } catch (IOException e) {

            // A failed reply is only logged, so the caller sees a timeout.
            logger.error("服务回应失败, 服务:" + oid + ":" + service, e);
        }

    }

    public void setListener(Listener listener) {
        this.listener = listener;

    }

    /**
     * 反注册
     */
    public synchronized void unregister() {
        // A unit that was never given an OID, or was already unregistered, is left alone; oidValid
        // is not reset here.
        if (oid == null)
            return;

        cell.unregisterUnit(oid);
        // Nulling oid makes the next getOid rebuild it, for example after register is called
        // again.
        oid = null;
    }
}
