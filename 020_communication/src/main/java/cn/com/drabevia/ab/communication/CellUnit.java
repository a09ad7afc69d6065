/*
 * A named endpoint on a Cell that sends maps to other endpoints and serves their requests. Its
 * address, the oid, is the cell's oid, then "/", then the unit name. exchangeMap turns the call
 * data into a CSV string inside a request map tagged with a new exchange id, registers a result
 * holder under that id, sends the map through the cell and waits on the holder. The cell then
 * calls handleMap, which either runs a registered ICellUnitService and sends its result back as a
 * reply, or puts an incoming reply into the waiting holder and wakes the caller. A map with no
 * recognised kind goes to the optional Listener.
 */
package cn.com.drabevia.ab.communication;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * 程序模块,用来提供服务或使用服务.
 * 
 */
public class CellUnit {

    /**
     * An Eclipse Job that runs one service call through service(...) with the job's own progress
     * monitor. It is named after this unit's oid and the service, and it reports OK status once
     * service returns.
     */
    protected class ServiceJob extends Job {

        private Map data;
        private String exchangeId;
        private String service;
        private ICellUnitService serviceObj;
        private String sourceOid;

        public ServiceJob(String service, ICellUnitService serviceObj, Map data, String sourceOid,
                String exchangeId) {
            super(new StringBuilder("服务:").append(oid).append(":").append(service).toString());
            this.service = service;
            this.serviceObj = serviceObj;
            this.data = data;
            this.sourceOid = sourceOid;
            this.exchangeId = exchangeId;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            service(service, serviceObj, data, sourceOid, exchangeId, monitor);
            return Status.OK_STATUS;
        }
    }

    /**
     * Receives unit maps whose kind key is missing or is neither req nor rsp.
     */
    public static interface Listener {

        public void handleMap(String sourceOid, Map unitMap);
    }

    private static final Log logger = LogFactory.getLog(CellUnit.class);

    /**
     * Keys of the unit map passed between units. The kind is req for a request or broadcast and
     * rsp for a reply.
     */
    public static final String UNIT_MAP_KEY__DATA = "data";
    public static final String UNIT_MAP_KEY__EXCHANGEID = "eID";
    public static final String UNIT_MAP_KEY__KIND = "uMK";
    public static final String UNIT_MAP_KEY__SERVICE = "service";
    public static final String UNIT_MAP_KIND_REQ = "req";
    public static final String UNIT_MAP_KIND_RSP = "rsp";

    private Cell cell;
    private List exceptionListenerList = new ArrayList();
    /**
     * Counter behind getExchangeId; it is pre-incremented, so the first id issued is "1".
     */
    private long exchangeIdSeed = 0;
    /**
     * Maps each exchange id to the result holder its caller waits on. handleMap removes the entry
     * when the matching reply arrives.
     */
    private Map exchangeMap = new ConcurrentHashMap();
    /**
     * -1 means the value is not loaded yet; getExchangeTimeout fills it on first use.
     */
    private long exchangeTimeout = -1;
    private Listener listener;
    private String name;
    private String oid;

    /**
     * Remembers a passed checkOid so later calls skip the lookup; clear resets it.
     */
    private boolean oidValid = false;

    private Map serviceListenerMap = new ConcurrentHashMap();

    /**
     * @param name
     * @param cell
     */
    public CellUnit(String name, Cell cell) {
        this.name = name;
        this.cell = cell;
    }

    public void addExceptionListener(IExceptionListener exceptionListener) {
        exceptionListenerList.add(exceptionListener);
    }

    /**
     * Fails only when the oid resolves to "iOid". An IOException from getOid is logged, and the
     * oid is then marked valid anyway.
     */
    private boolean checkOid() {
        if (oidValid) {
            // Oid已经有效,不需要再检查
            return true;
        }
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

    /**
     * 清理oid及exchange信息
     * 
     */
    public void clear() {
        // Clearing oid makes the next getOid build it again. Each exception listener is notified
        // once with a new exception and then removed, so listeners must be added again after a
        // clear.
        oid = null;
        oidValid = false;
        Iterator iter = exceptionListenerList.iterator();
        while (iter.hasNext()) {
            IExceptionListener listener = (IExceptionListener) iter.next();
            listener.onException(new Exception("清理OID"));
        }
        exceptionListenerList.clear();
    }

    /**
     * 同步调用{@link ICellUnitService#run(Map, IProgressMonitor)}. 超时时间为{@link #getExchangeTimeout()}
     * .
     * 
     * @param destinationOid
     * @param service
     * @param data
     * @return
     * @throws IOException
     */
    public Map exchangeMap(String destinationOid, String service, Map data)
            throws IOException {
        // -1 makes the four-argument form use the configured exchange timeout.
        return exchangeMap(destinationOid, service, data, -1);
    }

    /**
     * 同步调用{@link ICellUnitService#run(Map, IProgressMonitor)}.
     * 
     * @param destinationOid
     * @param service
     * @param data
     * @param timeout
     * @return 广播时返回空Map, 超时返回null.
     * @throws IOException
     */
    public Map exchangeMap(String destinationOid, String service, Map data, long timeout)
            throws IOException {
        if (!checkOid()) {
            throw new IOException("0006 接入服务器被拒绝．可能的原因：\n1. 终端名设置错误\u3000\n2. 使用了错误的ip地址");
        }
        boolean broadcast = destinationOid.indexOf("*/") >= 0 || destinationOid.indexOf(".*.") > 0
                || destinationOid.indexOf(".**.") > 0;
        // All broadcasts share the exchange id "*", and handleMap ignores replies that carry it.
        String exchangeId = "*";
        Map exchangeResult = new Hashtable();
        if (!broadcast) {
            // 非广播型服务才需要返回结果
            exchangeId = getExchangeId();
            // The holder is registered before sending, so a reply that arrives quickly already
            // finds it.
            exchangeMap.put(exchangeId, exchangeResult);
        }
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("本客户端发起调用, 目标:") //$NON-NLS-1$
                    .append(destinationOid).append(", 服务:").append(service).append(", 交换ID:").append(exchangeId)
                    .toString());
        }
        Map unitMap = new ConcurrentHashMap();
        unitMap.put(UNIT_MAP_KEY__KIND, UNIT_MAP_KIND_REQ);
        // The payload travels as CSV text; handleMap on the receiving unit turns it back into a
        // map.
        unitMap.put(UNIT_MAP_KEY__DATA, CsvUtil.mapToCsv(data));
        unitMap.put(UNIT_MAP_KEY__SERVICE, service);
        unitMap.put(UNIT_MAP_KEY__EXCHANGEID, exchangeId);
        sendMap(destinationOid, unitMap);
        boolean waitReply = true;
        if (broadcast) {
            // 广播型服务不需要等待回复
            waitReply = false;
        }
        // A broadcast returns the empty holder at once, so its caller gets an empty map, not null.
        if (!waitReply)
            return exchangeResult;
        // 等待返回结果
        synchronized (exchangeResult) {
            // The emptiness check and the wait both happen under the holder's lock, and the reply
            // side stores and notifies under the same lock. This means a reply stored before this
            // point is seen here and is not waited for.
            if (exchangeResult.isEmpty()) {
                try {
                    // A timeout of 0 waits with no limit. An interrupt ends the wait early and is
                    // handled like a timeout.
                    exchangeResult.wait(timeout == -1 ? getExchangeTimeout() : timeout);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
        if (exchangeResult.isEmpty()) {
            logger.warn(new StringBuilder("Exchange调用超时, 目标:") //$NON-NLS-1$
                    .append(destinationOid).append(", 服务:").append(service).append(", ExchangeID:").append(exchangeId)
                    .toString());
        }
        // Returns the decoded reply map, or null when no reply arrived in time.
        return (Map) exchangeResult.get(UNIT_MAP_KEY__DATA);
    }

    /**
     * 获取cell
     * 
     * @return the cell
     */
    public Cell getCell() {
        return cell;
    }

    /**
     * Synchronized so two concurrent calls never receive the same id.
     */
    private synchronized String getExchangeId() {
        return Long.toString(++exchangeIdSeed);
    }

    /**
     * Loaded once. It starts at 8000 ms and is replaced by the exchangeTimeout preference when
     * that preference parses as a long; a value that does not parse leaves 8000.
     */
    private long getExchangeTimeout() {
        if (exchangeTimeout < 0) {
            exchangeTimeout = 8000;
            String str = CommunicationPlugin.getDefault().getPreferenceString("exchangeTimeout");
            if (str != null) {
                try {
                    exchangeTimeout = Long.parseLong(str);
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        return exchangeTimeout;
    }

    /**
     * 获取name
     * 
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * 获取oid
     * 
     * @return the oid
     * @throws IOException
     */
    public String getOid() throws IOException {
        // Cached until clear or unregister. A cell oid of "iOid" is copied unchanged; otherwise
        // cell "c1" and name "u" give "c1/u", and a null cell oid gives "null/u".
        if (oid == null) {
            String cellOid = cell.getOid();
            if ("iOid".equals(cellOid)) {
                oid = "iOid";
            } else {
                oid = new StringBuilder(String.valueOf(cellOid)).append("/").append(name).toString();
            }
        }
        return oid;
    }

    /**
     * 由 cell 回调
     * 
     * @param sourceOid
     * @param unitMap
     * @throws IOException
     */
    public void handleMap(String sourceOid, Map unitMap)
            throws IOException {
        if (!checkOid()) {
            throw new IOException("0006 接入服务器被拒绝．可能的原因：\n1. 终端名设置错误\u3000\n2. 使用了错误的ip地址");
        }
        // A map whose kind is missing, or is neither req nor rsp, falls through to the listener at
        // the end.
        if (unitMap.containsKey(UNIT_MAP_KEY__KIND)) {
            String kind = (String) unitMap.get(UNIT_MAP_KEY__KIND);
            if (UNIT_MAP_KIND_REQ.equals(kind)) {
                // 服务请求或广播
                Map data = CsvUtil.csvToMap((String) unitMap.get(UNIT_MAP_KEY__DATA));
                String exchangeId = (String) unitMap.get(UNIT_MAP_KEY__EXCHANGEID);
                String service = (String) unitMap.get(UNIT_MAP_KEY__SERVICE);
                // For an unknown service the request is only logged and no reply is sent.
                ICellUnitService serviceObj = (ICellUnitService) serviceListenerMap.get(service);
                if (serviceObj == null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(oid).append("无法提供请求的服务,");
                    sb.append("来源:").append(sourceOid);
                    sb.append(", 请求服务:").append(service);
                    logger.warn(sb.toString());
                    return;
                }
                // The service runs on this callback's thread with no progress monitor, so the
                // callback returns only after the service finishes.
                service(service, serviceObj, data, sourceOid, exchangeId, null);
                return;
            } else if (UNIT_MAP_KIND_RSP.equals(kind)) {
                // 服务回复
                String exchangeId = (String) unitMap.get(UNIT_MAP_KEY__EXCHANGEID);
                // Replies to broadcasts carry "*" and have no holder to fill.
                if ("*".equals(exchangeId))
                    return; // 广播型
                String service = (String) unitMap.get(UNIT_MAP_KEY__SERVICE);
                Map data = CsvUtil.csvToMap((String) unitMap.get(UNIT_MAP_KEY__DATA));
                // Because the entry is removed here, a second reply for the same id takes the
                // invalid-id branch below, as does a reply for an id this unit never issued.
                Map result = (Map) exchangeMap.remove(exchangeId);
                if (result == null) {
                    logger.error(new StringBuilder(String.valueOf(sourceOid)).append("的服务'").append(service) //$NON-NLS-1$
                            .append("'返回的交换ID无效:").append(exchangeId).toString());
                    return;
                }
                synchronized (result) {
                    // Stored and notified under the holder's lock, which matches the
                    // check-then-wait in exchangeMap.
                    result.put(UNIT_MAP_KEY__DATA, data);
                    result.notifyAll();
                }
                return;
            }
        }
        if (listener != null) {
            listener.handleMap(sourceOid, unitMap);
        }
    }

    public synchronized void register() throws IOException {
        cell.registerUnit(this);
    }

    public void registerService(String key, ICellUnitService service) {
        serviceListenerMap.put(key, service);
    }

    /**
     * The cell is given this unit's own oid as the source, and service() sends replies back to
     * that source.
     */
    public void sendMap(String destinationOid, Map map)
            throws IOException {
        if (!checkOid()) {
            throw new IOException("0006 接入服务器被拒绝．可能的原因：\n1. 终端名设置错误\u3000\n2. 使用了错误的ip地址");
        }
        cell.dispatchMap(getOid(), destinationOid, map, null);
    }

    /**
     * Runs the service. If it returns a map, that map goes back to sourceOid as an rsp with the
     * same exchange id and service name. A send failure is only logged.
     */
    private void service(String service, ICellUnitService serviceObj, Map data, String sourceOid,
            String exchangeId, IProgressMonitor monitor) {
        IProgressMonitor ipm = monitor;
        if (ipm == null)
            ipm = new NullProgressMonitor();
        Map resultData = serviceObj.run(data, ipm);
        // A null result means no reply, as described for ICellUnitService.
        if (resultData == null)
            return; // 不需要返回
        Map unitMap = new ConcurrentHashMap();
        unitMap.put(UNIT_MAP_KEY__KIND, UNIT_MAP_KIND_RSP);
        unitMap.put(UNIT_MAP_KEY__DATA, CsvUtil.mapToCsv(resultData));
        unitMap.put(UNIT_MAP_KEY__EXCHANGEID, exchangeId);
        unitMap.put(UNIT_MAP_KEY__SERVICE, service);
        try {
            sendMap(sourceOid, unitMap);
        } catch (IOException e) {
            logger.error(new StringBuilder("服务回应失败, 服务:").append(oid).append(":").append(service).toString(), e);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized void unregister() {
        // Does nothing if the oid was never resolved. Clearing oid makes the next getOid build it
        // again.
        if (oid == null) { return; }
        cell.unregisterUnit(oid);
        oid = null;
    }
}
