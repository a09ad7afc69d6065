/*
 * Routes key/value message maps through a tree of nodes. A node with a parent channel obtains its
 * oid from the parent, hands out child oids to nodes that log in over its vm channel, and delivers
 * messages to local units, down to children or up to the parent. Channel messages reach onMessage
 * and then handleMessage: those with a destination go to dispatchMap, and property-only messages
 * carry the login, assignment, refusal, redirect, collision and logout protocol. Maps above the
 * message limit are cut by splitMap into numbered segments and joined by integrateMap at the
 * receiving unit. getOid and registerUnit start the node lazily, and the parent channel's
 * exception listener resets the started flag, oid and units when the connection fails.
 */
package cn.com.drabevia.ab.testscripts;

import cn.com.drabevia.ab.communication.MacUtil;
import cn.com.drabevia.ab.communication.ReloadableGBKPropFileCache;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Cell
 * 客户端主控中心。
 * 客户端模型
 * Cell一个节点，是整套客户端系统功能实现的核心
 * Unit 逻辑上的功能处理单元。对应分发至其他客户单位处理的逻辑。
 */
public class Cell implements IMessageListener, ICommunicationConstants {//核心,客户端核心

    /**
     * Policy values are compared case-insensitively with the accessPolicy preference in
     * checkAccess; this one admits every logging-in child without looking at the access table.
     */
    private static final String ACCESSPOLICY_ANY = "any";	// 访问控制策略,任何人都可以加入节点名称分配oid.

    /**
     * Admits a child only if its cell name is a key in the access table; the value stored under
     * that key is not examined.
     */
    private static final String ACCESSPOLICY_OID = "oid";//仅仅通过节点名称分配oid

    /**
     * Admits a child whose cell name is in the access table and whose reported IP list contains
     * the table value, compared exactly after trimming.
     */
    private static final String ACCESSPOLICY_OID_IP = "oid_ip";//节点ip检查

    /**
     * Admits a child whose cell name is in the table and one of whose reported MAC addresses
     * equals the table value once both are upper-cased and stripped of non-hex characters, so
     * "aa-bb" and "AA:BB" compare equal.
     */
    private static final String ACCESSPOLICY_OID_MAC = "oid_mac";//节点mac地址检查

    /**
     * getMessageLimit reloads the limit on exactly its twentieth call and then stops counting,
     * because limitReloaded stays true afterwards.
     */
    private static final int LIMIT_RELOAD_DELAY = 20;//调用多少次后重新加载一次消息长度上限

    //getMessageLimit的调用次数,达到20次后重新加载
    private static int limitCounter = 0;

    //是否已经重新加载过消息长度上限
    private static boolean limitReloaded = false;

    private static final Log logger = LogFactory.getLog(Cell.class);//日志

    /**
     * -1 means not loaded yet; after loadMessageLimit the value always lies between 2048 and 12288
     * inclusive.
     */
    private static int messageLimit = -1;//消息最大长度(key与value的字符数之和)

    /**
     * Written into oid by the redirect handler so that requestOid's loop sees a redirect rather
     * than a real oid and sends a new request.
     */
    private static final String RECONNECT_OID_FLAG = "reconnect_oid_flag";//标记重新连接本节点的oid

    /**
     * Caps the request rounds in requestOid; only a redirect reply causes another round.
     */
    private static final int REQUEST_OID_LIMIT = 10;//最大重复id申请

    /**
     * A child logging in under this name gets only a refusal message, never an oid, and receiving
     * that refusal shows the channel works.
     */
    public static final String WATCHDOG_OID = "__Agree_AB_Wahtchdog__";  //AB看门狗

    /**
     * Read through getAccessTable, which substitutes EMPTY_CACHE when this field is null.
     */
    private ReloadableGBKPropFileCache accessTable;//接入控制表

    /**
     * Rewrites a dotted oid expression against a reference oid by walking both segment arrays in
     * step. Equal segments and "*" take the reference segment, and "**" copies reference segments
     * until it meets the next literal expression segment. An optional "/unit" suffix is set aside
     * first and appended at the end. Example: refOid "a.b.c" with "a.*.x" gives "a.b.x", and with
     * "a.**.c/u" gives "a.b.c/u".
     */
    public static String expandWildCards(String refOid, String expression) {
        // Only an index above zero counts as a unit separator, so a leading '/' stays part of the
        // expression.
        int unitNameSeparatorIndex = expression.indexOf('/');
        String unitName = null;
        if (unitNameSeparatorIndex > 0) {  //表达式中带有unit名称
            unitName = expression.substring(unitNameSeparatorIndex + 1);
            expression = expression.substring(0, unitNameSeparatorIndex);  //去掉unit名称部分
        }
        String[] expSegs = expression.split("\\.");//按点号切分
        String[] oidSegs = refOid.split("\\.");
        int oidSegCursor = 0;
        int expSegCursor = 0;
        List resultSegsList = new ArrayList();
        String oidSeg;
        String expSeg;
        // The walk ends at the first literal mismatch or when either side runs out; any expression
        // segments left over are copied unchanged by the while loop below.
        for (; expSegCursor < expSegs.length && oidSegCursor < oidSegs.length; expSegCursor++, oidSegCursor++) {
            oidSeg = oidSegs[oidSegCursor];
            expSeg = expSegs[expSegCursor];
            if (oidSeg.equals(expSeg)) {
                resultSegsList.add(expSeg);
                continue;
            }
            if ("*".equals(expSeg)) {//单段通配符,用oid对应段替换
                resultSegsList.add(oidSeg);
                continue;
            }
            if ("**".equals(expSeg)) {//多段通配符
                String endMatchSeg = null;
                // Moves past consecutive "*" and "**" to the next literal expression segment,
                // which becomes the stop marker; if there is none, endMatchSeg stays null and the
                // rest of the reference oid is copied.
                for (expSegCursor++; expSegCursor < expSegs.length; expSegCursor++) {//找到下一个非通配的段
                    endMatchSeg = expSegs[expSegCursor];
                    if ("*".equals(endMatchSeg)) {
                        endMatchSeg = null;
                        continue;
                    } else if ("**".equals(endMatchSeg)) {
                        endMatchSeg = null;
                        continue;
                    }
                    break;
                }
                boolean matchComplete = false;
                // The matching segment itself is copied too, and the outer loop's increments then
                // move both cursors past it.
                for (; oidSegCursor < oidSegs.length; oidSegCursor++) {
                    oidSeg = oidSegs[oidSegCursor];
                    resultSegsList.add(oidSeg);
                    if (oidSeg.equals(endMatchSeg)) {
                        matchComplete = true;  //完成
                        break;
                    }
                }
                // When the reference oid runs out before the marker, "**" and the marker are kept.
                // Example: refOid "a.b" with "a.**.z" gives "a.b.**.z".
                if (!matchComplete) {//oid已用完,保留通配符
                    resultSegsList.add("**");
                    if (endMatchSeg != null) {
                        resultSegsList.add(endMatchSeg);
                    }
                }
                continue;
            }
            // A literal mismatch stops the walk here, and the unmatched expression segment is
            // copied as it is by the loop below.
            break;
        }
        while (expSegCursor < expSegs.length) {
            resultSegsList.add(expSegs[expSegCursor++]);
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < resultSegsList.size(); i++) {
            sb.append(resultSegsList.get(i));
            sb.append('.');
        }
        // Drops the dot appended after the last segment.
        sb.setLength(sb.length() - 1);//去掉末尾的点号
        if (unitName != null) {//有unit名称,拼接上
            sb.append('/').append(unitName);
        }
        return sb.toString();
    }

    /**
     * Sums key length plus value length in chars over all entries, and entries with a null key or
     * value add nothing. Keys and values must be Strings or the casts throw ClassCastException.
     * Example: {"ab":"xyz"} gives 5. This is the measure compared with getMessageLimit and passed
     * to the throttle.
     */
    public static int getMapLength(Map map) {//统计长度Map
        int size = 0;
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (key != null && value != null) {//有长度的累计
                size += key.length();
                size += value.length();
            }
        }
        return size;
    }

    /**
     * The first call loads the limit, and the counter then reaches 20 on the twentieth call, which
     * reloads it once so that a preference set after the first load still takes effect.
     */
    public static int getMessageLimit() {
        if (messageLimit < 0) {//尚未加载
            loadMessageLimit();//加载长度
        }

        if (!limitReloaded && limitCounter < LIMIT_RELOAD_DELAY) {//没有重新加载过,次数小于20
            limitCounter++;
            if (limitCounter == LIMIT_RELOAD_DELAY) {//重新加载一次
                loadMessageLimit();
                limitReloaded = true;
                logger.info("message limit reloaded. limit is " + messageLimit);//打印日志信息
            }
        }
        return messageLimit;
    }

    /**
     * Starts from 12288 and uses the "messageLimit" preference instead when the plugin exists and
     * the value parses as an int; an unparsable value keeps the default. The result is clamped to
     * 2048..12288, so "100" becomes 2048 and "50000" becomes 12288.
     */
    private static void loadMessageLimit() {//加载消息长度上限
        int defaultLimit = 1024 * 12;
        messageLimit = defaultLimit;
        if (CommunicationPlugin.getDefault() != null) {
            String messageLimitStr = CommunicationPlugin.getDefault().getPreferenceString("messageLimit");
            if(messageLimitStr != null) {
                try {
                    messageLimit = Integer.parseInt(messageLimitStr);
                } catch (NumberFormatException ex) {
                    ;
                }
            }
        }
        messageLimit = Math.max(messageLimit, 1024 * 2);//最小长度,2048
        messageLimit = Math.min(messageLimit, defaultLimit);//12288
    }

    /**
     * Returns the original map alone when its total length fits. Otherwise it fills sub-maps in
     * iteration order, cutting any value that would overflow the current sub-map so that its head
     * completes that sub-map and its tail continues in the next. Example with limit 2048: an
     * 8-char key with a 5000-char value yields three sub-maps holding 2040, 2040 and 920 chars
     * under that key, which integrateMap joins in index order.
     */
    public static Map[] splitMap(Map origin) {
        int limit = getMessageLimit();//单条消息允许的长度
        if (getMapLength(origin) <= limit) {//不需要拆分
            return new Map[] {origin};
        }
        List result = new LinkedList();
        Map subMap = new HashMap();
        int size = 0;
        for (Iterator it = origin.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            if (key == null) {
                continue;
            }
            // Dropping keys at least as long as the limit guarantees that a fresh sub-map always
            // has room for a non-empty piece, so the cutting loop below always ends.
            if (key.length() >= limit) {
                logger.error("消息表key过长, key的长度:" + key.length() + ",允许的长度:" + limit);
                continue;
            }
            String value = (String) entry.getValue();
            if (value == null) {
                continue;
            }

            // The loop repeats while the entry still overflows, so one long value can span several
            // sub-maps.
            while ((size + key.length() + value.length()) > limit) {
                //当前子消息放不下,截断value并开始新的子消息
                int splitIndex = limit - size - key.length();
                // When splitIndex is zero or less, the key alone does not fit beside the entries
                // already present, so the sub-map is closed without a piece and the loop retries
                // with an empty one.
                if (splitIndex > 0) {
                    subMap.put(key, value.substring(0, splitIndex));//截取value值
                    value = value.substring(splitIndex);
                }
                result.add(subMap);
                subMap = new HashMap();
                size = 0;
            }

            // An empty value is dropped here and never reaches the receiver.
            if (value.length() > 0) {
                subMap.put(key, value);
                size += key.length() + value.length();
            }
        }
        // The last sub-map is added unconditionally, so it is empty when every remaining entry was
        // skipped.
        result.add(subMap);
        return (Map[])result.toArray(new Map[result.size()]);
    }


    /**
     * Notified in list order around startup and shutdown, and for messages that this node cannot
     * deliver itself.
     */
    private List cellListeners = new ArrayList();

    private String cellName;//本节点的名称

    /**
     * Maps each child oid ("<oid>.<childName>") to the channel id the child logged in with.
     * responseOid fills it, the "cOid" handler removes entries, and dispatchMap consults it when
     * routing down.
     */
    private Map childOidToChannelId = new Hashtable();

    //子节点oid到通道id的映射

    private int disconnectGCCount = 0;

    //子节点注销的次数,用于定期垃圾回收

    private long lSegmentsIdSeed = 0L;

    //分段消息id的序号

    private IMQChannelFactory[] mqChannelFactory;

    //通道工厂
    private boolean needUnregisterOid = true;

    //停止时是否向父节点注销oid

    private String oid;

    //本节点oid

    private IMQChannel parentChannel;//父级通道

    /**
     * Taken from the "pOid" property of the assignment reply.
     */
    private String parentOid;//父节点名称

    /**
     * Comma-separated parent URLs from the last redirect. Once set, they replace Main.url in init
     * and also take precedence over the list given to setUrl(String[]) in initParentChannel.
     */
    private String redirectUrls;

    //重定向的父节点地址

    private Map segmentsMap = new HashMap();//分段消息缓存

    /**
     * Expected segment count per segmentsId. The entry is added together with the segmentsMap
     * entry, and both are removed only when every segment has arrived.
     */
    private Map segmentsQuantityMap = new HashMap();//分段消息的分段数量

    /**
     * Cleared by stop and by the parent channel's exception listener. getOid and registerUnit
     * start the node when this is false, and onMessage drops incoming messages while it is false.
     */
    private boolean started;  //是否已启动


    /**
     * When non-null, each map's length is passed to it before forwarding to a child or to the
     * parent.
     */
    private Throttle throttle;

    /**
     * A "top" node gets no parent channel and a "bottom" node no vm channel. init overwrites this
     * with getPreferencedCellInfo("type"), which keeps a top, middle or bottom value set in code
     * and otherwise reads the preference.
     */
    private String type = "unknown";

    //节点类型

    private Map unitMap = new Hashtable();

    // unitsMap: key:unitOid value:CellUnit

    private String url = "unknown";

    //地址,默认

    private IMQChannel vmChannel;

    /**
     * Maps a child oid to a table of lockId to lock object; when that child logs out,
     * clearWaitLock notifies each of its locks.
     */
    private Map waitLockMap = new Hashtable();

    //等待map

    private String[] parentUrls;

    // 父节点连接地址

    public Cell() {

    }

    /**
     * A name given here is kept by init; without one, init reads the "name" preference or derives
     * a name from host name and IP. The name object is also the monitor used to wait for oid
     * replies.
     */
    public Cell(String cellName) {//构造函数
        this.cellName = cellName;
    }

    /**
     * Null listeners are ignored; adding the same listener twice makes it notified twice.
     */
    public void addCellListener(ICellListener cellListener) {//添加监听器
        if (cellListener != null) {
            cellListeners.add(cellListener);//添加Listener
        }
    }

    /**
     * Decides a child's login according to the accessPolicy preference, using the cell name, IPs
     * and MACs the child reported.
     */
    private boolean checkAccess(String propCellName, String[] propIpAddresses, String[] propMacAddresses) {//检查下级节点的接入权限

        String accessPolicy = getPreferencedCellInfo("accessPolicy");//访问策略
        if (ACCESSPOLICY_OID.equalsIgnoreCase(accessPolicy)) {
            // 仅仅通过节点名称分配oid.
            return getAccessTable().containsKey(propCellName);//查表
        }
        if (ACCESSPOLICY_OID_IP.equalsIgnoreCase(accessPolicy)) {//ip策略,oid

            //不知道下级节点的MAC地址,目前仅仅对比下级节点名称和ip地址是否一致

            ReloadableGBKPropFileCache accessTable = getAccessTable(); //节点表

            if (!accessTable.containsKey(propCellName)) {//没有节点返回错误

                return false;
            }

            String ipExpected = (String) accessTable.get(propCellName); //检查节点对应的IP地址

            if (ipExpected == null) {

                return false;

            }

            ipExpected = ipExpected.trim();  //去除首尾空格

            // The reported IPs come from the child's "ip" CSV property and are compared without
            // trimming.
            for (int i = 0; i < propIpAddresses.length; i++) {//逐个对比下级节点的ip

                if (ipExpected.equals(propIpAddresses[i])) {

                    return true;

                }

            }

            return false;

        }

        if (ACCESSPOLICY_OID_MAC.equalsIgnoreCase(accessPolicy)) {//mac策略

            ReloadableGBKPropFileCache accessTable = getAccessTable();

            if (!accessTable.containsKey(propCellName)) {//表中没有该节点名称

                return false;

            }

            String macExpected = (String) accessTable.get(propCellName);

            // Normalising both sides this way makes separators and letter case irrelevant to the
            // comparison.
            macExpected = macExpected.toUpperCase().replaceAll("[^0-9A-F]", "");//只保留十六进制字符

            for (int i = 0; i < propMacAddresses.length; i++) {

                String macAdress = propMacAddresses[i].toUpperCase().replaceAll("[^0-9A-F]", "");//去掉其他字符

                if (macExpected.equals(macAdress)) {

                    return true;

                }

            }

            return false;

        }

        if (ACCESSPOLICY_ANY.equalsIgnoreCase(accessPolicy)) {//任何节点都可接入

            return true;

        }

        // A missing or unrecognised policy refuses every child.
        return false;

    }

    /**
     * Releases this node's oid. A node without a parent channel only forgets it. Otherwise, while
     * the parent channel is started, it sends a "cOid" message unless needUnregisterOid is false,
     * then clears oid; with a stopped channel the oid is kept.
     */
    private void clearOid() throws IOException {// 发送清空节点的请求
        if (oid == null) {
            return;
        }

        if (parentChannel == null) {// 没有父节点（本节点为top节点），只做清理工作。
            oid = null;
        } else {
            if (parentChannel.isStarted()) {// 如果不设回空，重新连接时，oid不会被重新申请
                if (needUnregisterOid) {
                    Properties props = new Properties();
                    props.put("cOid", oid);// 清理信息
                    parentChannel.send(props, null);
                }

                oid = null;
            }
        }
    }

    /**
     * Removes every lock registered for the departed child and calls notifyAll on each one while
     * holding its monitor, as wait/notify requires, so threads waiting on those locks wake up.
     */
    private void clearWaitLock(String clientCellOid) {
        Map clientLocks = (Map) waitLockMap.remove(clientCellOid);
        if(clientLocks != null) {
            for(Iterator it = clientLocks.values().iterator(); it.hasNext();) {
                Object lock = it.next();
                logger.warn(oid + "退出，清理等待中的超时锁。destination:" + clientCellOid
                    + "\t lock:" + lock.toString());
                synchronized (lock) {
                    lock.notifyAll();//唤醒等待该锁的线程
                }
            }
        }
    }
    /**
     * 动态分配目的地的处理
     */
    public void dispatchMap(String sourceOid, String destinationOid, Map map,
            Properties props) throws IOException {

        // Splits a "cellOid/unit" destination. Example: "root.a/svc" gives cell oid "root.a" and
        // unit "svc", and "/svc" is completed to this node's own oid plus "/svc".
        String destinationCellOid = destinationOid;//目标节点oid
        String unitName = null;//目标unit名称
        int slashIndex = destinationCellOid.indexOf('/');
        if (slashIndex > 0) {
            // 取出destination中的cellOid
            destinationCellOid = destinationOid.substring(0, slashIndex);

            // 取出destination中的unitName,用于从unitsMap中取出对应的unit.
            unitName = destinationOid.substring(slashIndex + 1);
        } else if (slashIndex == 0) {//只有unit名称,补齐本节点oid
            unitName = destinationOid.substring(1);
            destinationCellOid = getOid();//节点信息
            destinationOid = destinationCellOid + destinationOid;
            slashIndex = destinationCellOid.length();
        }

        // getOid can start the node and block while an oid is requested.
        boolean oidEqualed = getOid().equals(destinationCellOid);
        boolean broadCastingHere = isBroadcastingHere(destinationCellOid);

        boolean relayed = false;//是否已通知监听器转发
        // top节点展开通配符
        if ("top".equalsIgnoreCase(type)) {
            // On a top node the destination is expanded against its own oid. When expansion
            // changes it, listeners are told once with the original destination, routing continues
            // with the expanded oid, and relayed keeps them from being told again at the end.
            String _destinationCellOid = expandWildCards(getOid(), destinationCellOid);
            if (!_destinationCellOid.equals(destinationCellOid)) {
                // 通知需要接收的对象
                relayed = true;

                for (int i = 0; i < cellListeners.size(); i++) {
                    ((ICellListener) cellListeners.get(i)).messageRelayable(
                            sourceOid, destinationOid, map, props);
                }

                destinationCellOid = _destinationCellOid;
            }
        }

        // A unit is looked up only for messages aimed at this node itself or at "<oid>.**", which
        // includes this node.
        boolean searchUnit = unitName != null
                && (oidEqualed || broadCastingHere);
        // 如果发送给自己，或者发送给自己的所有下级节点,查出Unit.
        if (searchUnit) {
            // Units are keyed by the current oid plus "/" plus the unit name, matching
            // registerUnit and the rekeying in requestOid.
            String unitOid = oid + '/' + unitName;//当前oid+unit名称
            CellUnit unit = (CellUnit) unitMap.get(unitOid);
            if (unit != null) {//找到unit
                if (logger.isDebugEnabled()) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("---### Cell dispatchMap - 发给unit:"
                            + unitName + " ### ---\n");
                    buffer.append("map:").append(map).append("\n");
                    logger.debug(buffer.toString());
                }
                // integrateMap returns null until all segments of a segmented message have
                // arrived, so the unit sees each complete message once.
                Map integratedMap = integrateMap(map, props);//合并分段消息
                if (integratedMap != null) {//消息已完整
                    if (logger.isDebugEnabled()) {
                        logger.debug("节点单元(CellUnit)'" + destinationOid
                                + "'收到消息");
                    }
                    unit.handleMap(sourceOid, integratedMap);
                }
                // For "<oid>.**" delivery continues to the children after the local unit has been
                // served.
                if (oidEqualed) {
                    return;
                }
            } else {
                // A missing unit is an error only for a message aimed at this node exactly; a
                // broadcast goes on to the children.
                if (oidEqualed) {
                    logger.warn("无法找到unit:" + destinationOid
                            + ", 本机可用的unit包括:" + unitMap.keySet());
                    throw new IOException("0001 不存在的消息目标OID:" + destinationOid);
                }
            }
        }

        // Any destination starting with "<oid>." lies below this node, including wildcard
        // expressions.
        boolean toChildren = isToChildren(destinationCellOid);
        // 如果目的地址是自己的下级节点.
        boolean broadcastingToChildren = isBroadcastingToChildren(destinationCellOid);
        if (toChildren) {
            if (!broadcastingToChildren) {// 不是广播,逐级查找子节点
                if (vmChannel == null) {
                    logger.warn("无法继续下发，不存在的消息目标, OID:" + destinationOid
                            + "\n map: " + map + "\n props: " + props);
                    throw new IOException("0001 无法继续下发，不存在的消息目标OID:"
                            + destinationOid);
                }

                //找到下一级游标
                int dotIndex = destinationCellOid.indexOf('.', getOid()
                        .length());
                while (true) {
                    dotIndex = destinationCellOid.indexOf('.', dotIndex + 1);

                    int endIndex = dotIndex == -1 ? destinationCellOid.length()
                            : dotIndex;
                    String searchChildOid = destinationCellOid.substring(0,
                            endIndex);//候选子节点oid
                    String childChannelId = (String) childOidToChannelId
                            .get(searchChildOid);
                    if (childChannelId != null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("消息发送给子节点'" + searchChildOid
                                    + "', 目标OID为'" + destinationOid + "'");
                        }
                        forwardToChild(sourceOid, destinationOid, map, props,
                                childChannelId);//转发到这个子节点
                        return;
                    }

                    // If a shorter prefix is not a child, a longer one is tried; once the full
                    // destination has been tried, the message is undeliverable.
                    if (endIndex < destinationCellOid.length()) {//继续查找更长的oid
                        continue;
                    }
                    logger.warn("不存在的消息目标, OID:" + destinationOid + "\n map: "
                            + map + "\n props: " + props);
                    throw new IOException("0001 不存在的消息目标, OID:"
                            + destinationOid);
                }

            } else {//广播给子节点
                // Each child gets a destination rewritten against its own oid, with the unit
                // re-appended. Example: oid "r" and "r.*" send "r.a" to child "r.a". A failure for
                // one child is logged and does not stop the others.
                if (vmChannel != null) {
                    for (Iterator it = childOidToChannelId.entrySet()
                            .iterator(); it.hasNext();) {
                        Map.Entry entry = (Map.Entry) it.next();
                        String childOid = (String) entry.getKey();
                        String childChannelId = (String) entry.getValue();

                        // 发送到目的地的OID转化
                        String childDestinationOid = expandWildCards(childOid,
                                destinationCellOid);
                        if (unitName != null) {
                            childDestinationOid = childDestinationOid + '/'
                                    + unitName;
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug("消息广播给子节点'" + childOid
                                    + "', 目标OID为'" + childDestinationOid + "'");
                        }

                        try {
                            forwardToChild(sourceOid, childDestinationOid, map,
                                    props, childChannelId);
                        } catch (IOException ex) {
                            logger.error(ex.getMessage() + "，消息广播给子节点:"
                                    + childOid + ", 目标OID为'"
                                    + childDestinationOid + '\'', ex);

                        }
                    }
                    return;
                }
            }
            // Destinations below this node never travel upward, even when no vm channel exists to
            // broadcast on.
            return;
        }
        // Anything not below this node goes up when a parent channel exists.
        if (parentChannel != null) {//发送到父节点
            if (logger.isDebugEnabled()) {
                logger.debug("消息发送到父节点'" + destinationOid + "'.");
            }
            forwardToParent(sourceOid, destinationOid, map, props);
            return;
        }
        // Only a top node can get here after relaying, and its listeners have already seen the
        // message.
        if (relayed) {//已通知过监听器
            return;
        }
        //没有父节点,交给监听器处理
        for (int i = 0; i < cellListeners.size(); i++) {
            ((ICellListener) cellListeners.get(i)).messageRelayable(sourceOid,
                    destinationOid, map, props);
        }
    }

    /**
     * Without props, the map is split first and each segment comes back here with its own props.
     * With props, even empty ones, the map is throttled and sent on the vm channel with sOid, dOid
     * and the child's channel id cId added to a copy, leaving the caller's props untouched.
     * Messages relayed from handleMessage always carry their received props, so they pass on
     * unsplit with any segment properties intact.
     */
    private void forwardToChild(String sourceOid, String destinationOid,
            Map map, Properties props, String childChannelId) throws IOException {
        if (props == null) {
            splitAndForwardToChild(sourceOid, destinationOid, map,
                    childChannelId);
        } else {
            if (throttle != null) {//流量控制
                throttle.throttle(getMapLength(map));
            }

            Properties newProps = new Properties();
            newProps.putAll(props);
            newProps.put("sOid", sourceOid);
            newProps.put("dOid", destinationOid);
            newProps.put("cId", childChannelId);
            if (logger.isDebugEnabled()) {
                StringBuffer buffer = new StringBuffer();
                buffer
                        .append("---### Cell forwardToChild - before vmChannel.send ### ---\n");
                buffer.append("map:").append(map).append("\n");
                logger.debug(buffer.toString());
            }
            vmChannel.send(newProps, map);
        }
    }

    /**
     * Upward counterpart of forwardToChild: without props it splits first; with props it throttles
     * and sends a copy that adds sOid and dOid on the parent channel.
     */
    private void forwardToParent(String sourceOid, String destinationOid,
            Map map, Properties props) throws IOException {
        if (props == null) {
            splitAndForwardToParent(sourceOid, destinationOid, map);
        } else {
            if (throttle != null) {//流量控制
                throttle.throttle(getMapLength(map));
            }

            Properties properties = new Properties();
            properties.putAll(props);
            properties.put("sOid", sourceOid);
            properties.put("dOid", destinationOid);
            if (logger.isDebugEnabled()) {
                StringBuffer buffer = new StringBuffer();
                buffer
                        .append("---### Cell forwardToParent - before parentChannel.send ### ---\n");
                buffer.append("map:").append(map).append("\n");
                logger.debug(buffer.toString());
            }
            parentChannel.send(properties, map);//发送到父节点
        }
    }

    /**
     * Falls back to the empty cache, so access checks always have a table to query.
     */
    private ReloadableGBKPropFileCache getAccessTable() {
        if (accessTable == null) {
            return ReloadableGBKPropFileCache.EMPTY_CACHE;//空Table
        } else {
            return accessTable;
        }
    }

    public String getCellName() {//节点名称
        return cellName;
    }

    /**
     * Returns the live table, so callers see later changes to the routing state.
     */
    public Map getChildOidToChannelId() {//子节点oid到通道id的映射
        return childOidToChannelId;
    }

    /**
     * Collects every non-loopback address whose text has no ':' (so IPv6 addresses are skipped)
     * from all interfaces and joins them as CSV. It falls back to the local host address, and to a
     * fixed placeholder text on errors. The result goes out as the "ip" login property and can
     * become part of a derived cellName.
     */
    private String getClientIp() {//获取ip
        List ipContainer = new ArrayList();

        Enumeration netInterfaces = null;
        try {
            netInterfaces = NetworkInterface.getNetworkInterfaces();//找到网卡
        } catch (SocketException ex) {
            logger.error(ex.getMessage(), ex);
            return "未知的ip";
        }

        while (netInterfaces.hasMoreElements()) {
            NetworkInterface ni = (NetworkInterface) netInterfaces.nextElement();
            Enumeration ips = ni.getInetAddresses();

            while (ips.hasMoreElements()) {
                InetAddress ip = (InetAddress) ips.nextElement();
                if (!ip.isLoopbackAddress()  //如果不是回环地址

                        && ip.getHostAddress().indexOf(":") == -1) {

                    ipContainer.add(ip.getHostAddress());//加到数组中

                }

            }

        }

        if (ipContainer.size() >= 1) {

            return CsvUtil.stringArrayToCsv((String[]) ipContainer.toArray(new String[0]));

        }

        try {

            return InetAddress.getLocalHost().getHostAddress();

        } catch (UnknownHostException ex) {

            logger.error(ex.getMessage(), ex);

            return "未知的ip";

        }

    }

    /**
     * A failed MAC lookup yields an empty string, so the parent receives an empty "mac" list.
     */
    private String getClientMac() {

        try {

            return CsvUtil.stringArrayToCsv(MacUtil.getMacAddresses());

        } catch (IOException ex) {

            return "";

        }

    }

    private Map getContentFromMessage(ABMessage m) throws IOException {
        return m.getContentMap();
    }

    /**
     * Builds a one-element array holding a CsvMQChannelFactory on first use unless an array was
     * set, and only element 0 is ever used. It returns null only when a set array holds null
     * first, which init treats as single-machine mode.
     */
    private IMQChannelFactory getMQChannelFactory() { // 仅仅使用csvMQChannelFactory.

        if (mqChannelFactory != null) {

            return mqChannelFactory[0];

        }

        mqChannelFactory = new IMQChannelFactory[] {

                new CsvMQChannelFactory() //通道工厂

        };

        return mqChannelFactory[0];

    }

    /**
     * Starts the node if needed, then requests an oid with a double-checked test on this, so
     * concurrent callers trigger one request. After a refusal the oid is the literal "iOid".
     */
    public String getOid() throws IOException {
        if (!started) {
            start();// 未启动时先启动
        }
        if (oid == null) {
            synchronized (this) {
                if (oid == null) {
                    requestOid();
                }
            }
        }
        return oid;
    }

    /**
     * A top node has no parent, so its own oid is returned.
     */
    public String getParentOid() throws IOException {

        if (!started) {

            start();

        }

        if (oid == null) {

            getOid();

        }

        if ("top".equals(type)) {//top节点

            return oid;

        } else {

            return parentOid;

        }

    }

    private String getPreferencedCellInfo(String cellPropName) {//首选的Cell节点信息

        // 1.先看代码中是否已经设置
        if (cellPropName.equals("parentConnectionUrl")
                && (url.startsWith("tcp://") || url.startsWith("vm://"))) {
            return url;
        }

        if (cellPropName.equals("type")) {
            if (type.equals("bottom")) {
                return "bottom";
            } else if (type.equals("middle")) {
                return "middle";
            } else if (type.equals("top")) {
                return "top";
            }
        }
        // 2.代码没有定义则从配置文件获取
        if (CommunicationPlugin.getDefault() == null) {
            //单机模式
            return null;
        }
        String setting = CommunicationPlugin.getDefault()//获取设置
                .getPreferenceString(cellPropName);
        if (setting != null) {
            setting = setting.trim();
        }
        return setting;

    }

    /**
     * Copies into a fresh Properties so later additions do not touch the message's own map.
     */
    private Properties getPropertiesFromMessage(ABMessage m) throws IOException {
        Properties props = new Properties();
        props.putAll(m.getPropertiesMap());

        return props;
    }

    /**
     * Recognises the message kind by which property is present, in a fixed order: dOid (data),
     * redirect, collison, cellName with cId (child login), cOid (child logout), aOid (oid
     * assigned), rOid (oid refused). The first match wins, so a message with dOid is never read as
     * control. Errors are caught and logged, and silently dropped in single-machine mode.
     */
    private void handleMessage(Properties props, Map map) {

        logger.debug("---### Cell onMessage - message arrived ### ---");
        try {
            String destinationOid = props
                    .getProperty("dOid");//目标oid
            String propSourceOid = props
                    .getProperty("sOid");
            if (destinationOid != null) {

                // 消息转发的处理: 有明确的目标地址
                dispatchMap(propSourceOid, destinationOid, map, props);

                return;

            }


            // 接收到重定向指令

            String newParentUrls = props

                    .getProperty("redirect");

            if (newParentUrls != null) {

                // Reconnects to the new parent URLs, then puts the reconnect flag into oid and
                // wakes requestOid, which sends a fresh request over the replaced parent channel.
                redirectUrls = newParentUrls;

                parentChannel.stop();

                initParentChannel(getMQChannelFactory(), newParentUrls);

                if (parentChannel != null && !parentChannel.isStarted()) {

                    parentChannel.start();

                    parentChannel.setMessageListener(this);

                }

                // notifyAll must run while holding cellName's monitor, the same object requestOid
                // waits on.
                synchronized (cellName) {

                    oid = RECONNECT_OID_FLAG;

                    cellName.notifyAll();

                }

                return;

            }

            // 接收到冲突提示

            String collision = props.getProperty("collison");

            // Only logs: the oid and channels are left as they are.
            if ("collison".equals(collision)) {
                logger.error("接收到有同名节点登录上端服务器的冲突提示，失去通讯能力，程序退出！");
                return;
            }

            // 子节点登录

            String propCellName = props.getProperty("cellName");

            String propChannelId = props.getProperty("cId");

            if (propCellName != null && propChannelId != null) {// 子节点登录消息

                // Answered before any access check, so a watchdog never receives an oid or a table
                // entry.
                if (WATCHDOG_OID.equals(propCellName)) {

                    // 这里是看门狗，只要返回错误就是正常的

                    responseRefuseReason("通讯正常", propChannelId);

                    return;

                }

                String propIpAddressesCsv = props.getProperty("ip");

                String propMacAddressesCsv = props.getProperty("mac");

                // Both lists come from the CSV text the child built in sendOidRequest.
                String[] propIpAddresses = CsvUtil.csvToStringArray(propIpAddressesCsv);

                String[] propMacAddresses = CsvUtil.csvToStringArray(propMacAddressesCsv);

                if (checkAccess(propCellName, propIpAddresses, propMacAddresses)) {

                    logger.info("下级AB节点'" + propCellName + "'接入, 申请OID.");

                    responseOid(propCellName, propChannelId);// 返回oid

                } else {

                    logger.warn("下级AB节点接入申请被拒绝." + "接入名称:" + propCellName
                            + ";接入ip:[" + propIpAddressesCsv + "];网卡mac:["
                            + propMacAddressesCsv + "]");

                    responseRefuseReason("没有接入权限,请与管理员联系." + "接入名称:" + propCellName
                            + ";接入ip:[" + propIpAddressesCsv + "];网卡mac:["
                            + propMacAddressesCsv + "]", propChannelId);

                }

                return;

            }

            String clearOid = props.getProperty("cOid");

            // A child logging out: its route is removed first so no new messages reach it, then
            // threads waiting on its locks are woken.
            if (clearOid != null) {

                // 子节点注销oid

                logger.info("下级AB节点注销OID, '" + clearOid + "'.");

                childOidToChannelId.remove(clearOid);//移除子节点

                // 清理等待锁

                clearWaitLock(clearOid);

                logger.info("当前客户端连接数量:" + childOidToChannelId.size());

                disconnectGCCount++;

                // Every hundredth logout requests a garbage collection and resets the counter.
                if (disconnectGCCount == 100) {

                    // 一百次就回收一次

                    System.gc();

                    disconnectGCCount = 0;

                }

                return;

            }

            // Parent Cell分配的oid
            String assignedOid = props.getProperty("aOid");

            // oid and parentOid are stored before the notify so that the woken requestOid sees the
            // assigned oid.
            if (assignedOid != null) {

                oid = assignedOid;

                parentOid = props.getProperty("pOid");//父节点oid

                logger.info("成功从AB父节点'" + parentOid + "'获得OID'" + oid + "'");

                synchronized (cellName) {

                    cellName.notifyAll();

                }

                // 补充创建额外上行队列

                String extraUpwardQueues = props.getProperty("extraUpwardQueues");

                int count = 0;

                try {

                    // A missing or unparsable count leaves zero, since Integer.parseInt throws
                    // NumberFormatException on null too.
                    count = Integer.parseInt(extraUpwardQueues);

                } catch (NumberFormatException ex) {

                }

                parentChannel.addExtraProducers(count);

                return;

            }

            // 拒绝OID请求

            String refuseReason = props.getProperty("rOid");

            if (refuseReason != null) {

                logger.warn("请求OID失败,失败原因:" + refuseReason);

                // A non-null, non-flag value ends requestOid's loop at once without the timeout
                // exception; callers then see "iOid" as the oid.
                oid = "iOid";

                synchronized (cellName) {

                    cellName.notifyAll();

                }

                return;

            }

            logger.error("无法处理的消息, 没有destinationOid或cellName属性, 消息属性:" + props
                    + ", 消息map:" + map);



        } catch (Throwable e) {

            if (CommunicationPlugin.getDefault() == null) {

                // 单机模式

                return;

            }

            logger.error(e.getMessage(), e);

        }

    }

    /**
     * Resolves type, cell name and channel factory, then creates the parent channel unless the
     * type is top and the vm channel unless it is bottom. A middle, unknown or null type gets
     * both. Channels are only created here; start starts them.
     */
    private void init() throws IOException {

        logger.info("AB:communication开始启动...");

        long t1 = System.currentTimeMillis();

        type = getPreferencedCellInfo("type");

        logger.info("初始化通讯, 节点类型'" + type + "'");

        boolean withParent = !"top"

                .equalsIgnoreCase(type);

        boolean withVm = !"bottom"

                .equalsIgnoreCase(type);

        //客户端根据cellName区分

        if (cellName == null) {

            cellName = getPreferencedCellInfo("name");

            logger.info("初始化通讯, 节点名称'" + cellName + "'");

            if (cellName == null || "".equals(cellName)) { // 没有cellName则按照主机名和IP生成

                logger.warn("没有设置cellName,无法获取程序的唯一标识。请修改配置文件。");

                try {

                    // The derived name joins the host name and the IP text with "_", after turning
                    // dots in both, and commas in the IP list, into underscores.
                    cellName = InetAddress.getLocalHost().getHostName().replace('.','_')
                            + "_" + getClientIp().replace('.', '_').replace(',', '_');

                } catch (UnknownHostException e) {

                    logger.error("无法获得网络设置信息");

                    logger.error(e.getMessage(), e);

                }

                // Still null only when the local host lookup failed.
                if (cellName == null) {

                    throw new IOException("0002 没有设置cellName,无法获取程序的唯一标识。请修改配置文件。");

                }

                logger.info("使用网络设置信息替代cellName：" + cellName);

            }

        }
        IMQChannelFactory factory = getMQChannelFactory();//工厂获取

        if (factory == null) {

            logger.info("没有发现能够提供mqChannelFactory扩展的插件，使用单机模式");

            withParent = false;

            withVm = false;

        }        //对接父节点

        if (withParent) {

            // Main.url is used unless a redirect has set redirectUrls.
            String parentConnectionUrlSetting = Main.url;

            if (redirectUrls != null) {

                parentConnectionUrlSetting = redirectUrls;

            }

            initParentChannel(factory, parentConnectionUrlSetting);

        }

        //非bottom节点创建与子节点通信的vm通道
        if (withVm) {

            // 创建子节点连接Channel

            String vmConnectionUser = getPreferencedCellInfo("vmConnectionUser");

            String vmConnectionPassword = getPreferencedCellInfo("vmConnectionPassword");

            // An in-JVM broker URL with persistence and JMX turned off, shared with the children
            // that connect to this node.
            String[] vmConnectionUrl = new String[] {//子Url

                    "vm://localhost?broker.useJmx=false&broker.persistent=false"

            };


            vmChannel = factory.createMQChannel(vmConnectionUser,

                    vmConnectionPassword, vmConnectionUrl, true);

        }
        //初始化完成
        long t2 = System.currentTimeMillis();

        logger.info("AB:communication启动完成, 用时"

                        + (t2 - t1)

                        + "毫秒, cellName:" + cellName);

    }

    private void initParentChannel(IMQChannelFactory factory,
            String parentConnectionUrlSetting) {
        String[] parentConnectionUrls = null;
        if (parentConnectionUrlSetting != null) {
            parentConnectionUrls = parentConnectionUrlSetting.split("[,]");
        }
        if (parentConnectionUrls == null) {
            parentConnectionUrls = new String[] {"tcp://localhost:61616"};
        }
        String parentConnectionUser = getPreferencedCellInfo("parentConnectionUser");
        String parentConnectionPassword = getPreferencedCellInfo("parentConnectionPassword");
        // 未重定向时使用setUrl设置的地址
        parentChannel = factory.createMQChannel(parentConnectionUser,
                parentConnectionPassword, redirectUrls == null && parentUrls != null ? parentUrls : parentConnectionUrls, false);
        // Marks the node stopped, forgets the oid, stops the parent channel and clears every unit,
        // so the next getOid or registerUnit restarts the node and requests a new oid.
        parentChannel.setExceptionListener(new IExceptionListener() {//连接异常监听器
            @Override
            public void onException(Throwable exception) {
                // An EOFException cause is logged at info as a plain disconnect; other failures
                // are logged at error.
                if(exception.getCause() instanceof EOFException) {//连接断开

                    logger.info("连接断开");
                } else {

                    logger.error(exception.getMessage(), exception);
                }
                started = false;// 下次使用时重新start
                oid = null;// 重新申请oid.能够重新发出申请
                parentChannel.stop();
                // 清理各unit,下次使用oid的时候再重新获取
                if (unitMap != null) {
                    for (Iterator iter = unitMap.values().iterator();

                            iter.hasNext();) {

                        CellUnit unit = (CellUnit) iter.next();

                        unit.clear();

                    }

                }
            }
        });
    }

    /**
     * Messages without props or segmentsId pass straight through. The first segment of an id fixes
     * the expected count, and each segment is stored by index, so a repeated index overwrites
     * rather than counting twice. When indexes 0..n-1 are all present, the state is removed and
     * the values are concatenated per key in index order. Example: {"k":"ab"} at index 0 and
     * {"k":"cd"} at index 1 give {"k":"abcd"} in either arrival order. Bad segment properties
     * return null and drop the piece.
     */
    private Map integrateMap(Map map, Map props) {

        if (props == null) {

            return map;

        }

        String segmentsId = (String) props.get("segmentsId");//分段消息id

        if (segmentsId == null) {//不是分段消息

            return map;

        }

        Map receivedSegments = (Map) segmentsMap.get(segmentsId);//已收到的分段

        int segmentsQuantity;

        // The count is read only from the first segment to arrive; later segments'
        // segmentsQuantity values are ignored.
        if (receivedSegments == null) {

            String segmentsQuantityStr = (String) props

                    .get("segmentsQuantity");//分段数量

            if (segmentsQuantityStr == null) {

                logger.error("消息属性缺少segmentsQuantity, segementsId:"

                        + segmentsId);

                return null;

            }

            try {

                segmentsQuantity = Integer.parseInt(segmentsQuantityStr);

            } catch (NumberFormatException ex) {

                logger.error("消息属性segmentsQuantity格式错误:" + segmentsQuantityStr);

                return null;

            }

            if (segmentsQuantity <= 0) {

                logger.error("消息属性segmentsQuantity格式错误:" + segmentsQuantityStr);

                return null;

            }

            receivedSegments = new HashMap();// 第一次获得该segmentId

            segmentsMap.put(segmentsId, receivedSegments);

            segmentsQuantityMap.put(segmentsId, Integer.valueOf(segmentsQuantity));

        } else {

            segmentsQuantity = ((Integer) segmentsQuantityMap.get(segmentsId)).intValue();

        }

        String segementIndexStr = (String) props.get("segmentIndex");

        if (segementIndexStr == null) {

            logger.error("消息属性缺少segementIndex, segementsId:"

                    + segmentsId);

            return null;

        }

        int segementIndex;

        try {

            segementIndex = Integer.parseInt(segementIndexStr);

        } catch (NumberFormatException ex) {

            logger.error("消息属性segementIndex格式错误:" + segementIndexStr);

            return null;

        }

        if (segementIndex < 0 // 防御性判断.

                || segementIndex >= segmentsQuantity) {

            logger.error("消息属性segementIndex越界, segmentIndex:" + segementIndex

                    + ", segmentsId:" + segmentsId);

            return null;

        }

        receivedSegments.put(Integer.valueOf(segementIndex), map);//保存该分段

        // With every index inside 0..n-1, reaching size n means every segment is present.
        if (receivedSegments.size() < segmentsQuantity) {

            return null;//尚有分段未到达

        }

        // State is dropped before merging, so a later segment reusing this id starts a new
        // message.
        segmentsMap.remove(segmentsId);

        segmentsQuantityMap.remove(segmentsId);

        // 合并子消息

        Map result = new HashMap();
        for (int i = 0; i < segmentsQuantity; i++) {
            Map subMap = (Map) receivedSegments.get(Integer.valueOf(i));
            for (Iterator it = subMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if(result.containsKey(key)) {//已有该key
                    result.put(key, result.get(key) + value);//拼接下去
                } else {
                    result.put(key, value);//直接增加
                }
            }
        }
        return result;
    }


    /**
     * Only the exact "<oid>.**" includes this node itself; "<oid>.*" reaches the children alone.
     */
    private boolean isBroadcastingHere(String expression) {

        return (oid + ".**").equals(expression);

    }

    /**
     * True for "<oid>.*" and "<oid>.**", and for longer expressions whose first segment below this
     * node is a wildcard. With oid "r", "r.*.x" is a broadcast, while "r.a.*" is not: it is routed
     * whole to child "r.a", which broadcasts further.
     */
    private boolean isBroadcastingToChildren(String expression) {//是否广播给下级节点

        if (expression.equals(oid + ".*") || expression.equals(oid + ".**")) {
            return true;
        } else if (expression.startsWith(oid + ".*.")
                || expression.startsWith(oid + ".**.")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Only true when the expression continues past "<oid>." with more text.
     */
    private boolean isToChildren(String expression) {

        return expression.startsWith(oid + '.');//目标是否为下级节点

    }

    /**
     * Ids take the form "<oid>.<n>", with n counting from 1 per instance, e.g. "r.a.3". The method
     * is synchronized so concurrent senders get distinct ids, which the receiver needs because it
     * keys segment state by this id.
     */
    public synchronized String nextSegmentsId() throws IOException {//生成下一个分段消息id

        StringBuffer sb = new StringBuffer(getOid());

        sb.append('.');//拼接

        lSegmentsIdSeed++;

        sb.append(lSegmentsIdSeed);

        return sb.toString();

    }

    /**
     * Dropping messages while stopped keeps stop and the exception listener's reset from racing
     * with delivery; no exception escapes to the channel.
     */
    @Override
    public void onMessage(ABMessage message) { //接收消息监听
        if (!started) {
            return;
        }
        try {
            Properties props = getPropertiesFromMessage(message);//消息属性
            Map content = getContentFromMessage(message);//消息内容
            handleMessage(props, content);
        } catch (Throwable e) {
            logger.error("解析消息发生错误", e);
        }
    }

    /**
     * Keys the unit by the current oid, requesting one first if needed; registering another
     * instance under the same name replaces the old one with a warning. requestOid rekeys all
     * units when the oid changes.
     */
    public synchronized void registerUnit(CellUnit unit) throws IOException {//注册unit

        if (!started) {

            start();

        }

        if (oid == null) {

            requestOid();

        }

        String unitOid = oid + "/" + unit.getName();

        if (unitMap.containsKey(unitOid) && unitMap.get(unitOid) != unit) {

            logger.warn("重复注册的unit, unitOid:" + unitOid);

        }

        unitMap.put(unitOid, unit);

    }

    /**
     * Accepts locks only for children currently connected, and throws otherwise. Locks are grouped
     * per child so that clearWaitLock can wake all of them when that child logs out.
     */
    public void registerWaitLock(String clientCellOid, String lockId, Object lock) throws IOException {

        if (childOidToChannelId.containsKey(clientCellOid)) {

            // 判断目标cell是否存在或者已经连接。不存在或未连接的cell没有必要注册超时锁。

            Map clientLocks = (Map) waitLockMap.get(clientCellOid);

            if (clientLocks == null) {

                synchronized(waitLockMap) {

                    if(!waitLockMap.containsKey(clientCellOid)) {

                        clientLocks = new Hashtable();

                        waitLockMap.put(clientCellOid, clientLocks);

                    }

                }

            }

            clientLocks.put(lockId, lock);

            waitLockMap.put(clientCellOid, clientLocks);

        } else { // 子cell存在才注册锁

            logger.warn("拒绝registerWaitLock,目标cell不存在或未连接。 destination:"

                            + clientCellOid);

            throw new IOException("0003 请求的目标不存在或未连接，无法注册超时锁！\n目标信息："

                            + clientCellOid);

        }

    }

    public void removeCellListener(ICellListener cellListener) {//删除监听器

        cellListeners.remove(cellListener);

    }

    /**
     * With a parent, it sends a request and waits up to 60 seconds on cellName for a reply handler
     * to set oid, repeating only after a redirect and for at most 10 rounds; interrupts are
     * ignored. A timeout leaves oid null and throws. Without a parent, the cell name becomes the
     * oid. Afterwards every unit is rekeyed under the new oid.
     */
    private void requestOid() throws IOException {

        if (parentChannel != null) {
            int counter = 0;//计数器

            do {
                counter++;
                oid = null;
                sendOidRequest();//发送

                synchronized (cellName) {
                    try {
                        // Testing oid while holding cellName means a reply that arrives before the
                        // wait is not missed, because the handlers notify only while holding the
                        // same monitor.
                        if (oid == null) { // 给AB1分钟返回OID的时间.
                            cellName.wait(60000);
                        }
                    } catch (InterruptedException ex) { }
                }
            } while (RECONNECT_OID_FLAG.equals(oid) && counter < REQUEST_OID_LIMIT);

            if (oid == null) {//oid不存在
                throw new IOException("0004 获取OID超时");
            }
        } else {
            oid = cellName;
        }

        // 替换oid后，unit的地址相应变更
        if (unitMap != null) {
            // A new table replaces the old one, so keys under a previous oid disappear.
            Map newUnitMap = new Hashtable();
            for(Iterator iter = unitMap.values().iterator(); iter.hasNext();) {
                CellUnit unit = (CellUnit) iter.next();
                newUnitMap.put(oid + "/" + unit.getName(), unit);
            }
            unitMap = newUnitMap;
        }
    }

    /**
     * Assigns "<oid>.<childName>". If that oid is already taken, the old channel first receives a
     * "collison" message and the mapping then moves to the new channel. The reply carries the
     * assigned and parent oids and this node's extra consumer count, which the child's handler
     * passes to addExtraProducers.
     */
    private void responseOid(String childCellName, String childChannelId) throws IOException {

        String childOid = getOid() + "." + childCellName;

        if (childOidToChannelId.containsKey(childOid)) {

            String lastChildChannelId = (String) childOidToChannelId

                    .get(childOid);

            logger.warn("重复注册的子节点, childOid:[" + childOid + "]"

                    + " oldChannelId:[" + lastChildChannelId + "]"

                    + " newChannelId:[" + childChannelId + "]");

            // 发送重复分配相同OID的冲突提示：

            Properties props = new Properties();
            props.put("cId", lastChildChannelId);
            props.put("collison", "collison");
            vmChannel.send(props, null);

        }

        childOidToChannelId.put(childOid, childChannelId);//记录子节点通道

        Properties props = new Properties();

        props.put("cId", childChannelId);

        props.put("aOid", childOid);//分配的oid

        props.put("pOid", getOid());

        props.put("extraUpwardQueues", Integer.toString(vmChannel.getNumExtraConsumers()));
        vmChannel.send(props, null);

        logger.info("分配下级AB节点'" + childCellName + "'OID为'" + childOid

                + "',当前客户端连接数量:" + childOidToChannelId.size());

    }

    /**
     * The reason reaches the child as rOid, which ends its requestOid wait without an exception.
     */
    private void responseRefuseReason(String reason, String childChannelId) throws IOException {

        Properties props = new Properties();

        props.put("cId", childChannelId);//子节点通道id

        props.put("rOid", reason);//拒绝原因

        vmChannel.send(props, null);

    }

    /**
     * The ip and mac CSV lists are what the parent's checkAccess compares against its access
     * table.
     */
    private void sendOidRequest() throws IOException {//发送oid请求

        Properties props = new Properties();

        props.put("cellName", cellName);

        props.put("ip", getClientIp());

        props.put("mac", getClientMac());

        parentChannel.send(props, null);//发送到父节点

    }

    public void setMQChannelFactory(IMQChannelFactory[] mqChannelFactory) {
        this.mqChannelFactory = mqChannelFactory;
    }

    public void setNeedUnregisterOid(boolean needUnregisterOid) {//停止时是否注销oid
        this.needUnregisterOid = needUnregisterOid;
    }

    /**
     * Kept by init only when it is top, middle or bottom; any other value is replaced by the
     * preference.
     */
    public void setType(String type) {//节点类型
        this.type = type;
    }

    public void setUrl(String url) {//地址
        this.url = url;
    }

    private void splitAndForwardToChild(String sourceOid,

                                        String destinationOid, Map map,

                                        String childChannelId) throws IOException {

        // Segmented pieces share one id and count and differ only by index, which integrateMap
        // needs to rebuild the map.
        Map[] maps = splitMap(map);//按长度上限拆分消息

        if (maps.length != 1) {//分段发送

            String quantity = Integer.toString(maps.length);//分段数量

            String segmentsId = nextSegmentsId();

            for (int i = 0; i < maps.length; i++) {

                Properties props = new Properties();

                props.put("segmentsId", segmentsId);

                props.put("segmentsQuantity", quantity);

                props.put("segmentIndex", Integer.toString(i));

                forwardToChild(sourceOid, destinationOid, maps[i], props,

                        childChannelId);

            }

            return;

        } else {

            // Passing a non-null empty Properties makes forwardToChild send the map directly
            // instead of splitting it again.
            forwardToChild(sourceOid, destinationOid, map, new Properties(),

                    childChannelId);

        }

    }

    private void splitAndForwardToParent(String sourceOid,

                                         String destinationOid, Map map) throws IOException {

        Map[] maps = splitMap(map);//按长度上限拆分消息

        if (maps.length != 1) {//分段发送

            String quantity = Integer.toString(maps.length);

            String segmentsId = nextSegmentsId();

            for (int i = 0; i < maps.length; i++) {

                Properties props = new Properties();

                props.put("segmentsId", segmentsId);//分段消息id

                props.put("segmentsQuantity", quantity);

                props.put("segmentIndex", Integer.toString(i));

                forwardToParent(sourceOid, destinationOid, maps[i], props);

            }

            return;

        } else {

            // The empty Properties keeps forwardToParent from calling back into the split path.
            forwardToParent(sourceOid, destinationOid, map, new Properties());//直接发送

        }

    }

    /**
     * Runs preStartup listeners, init, then starts each channel and registers this cell as its
     * message listener, sets started and finally runs postStartup. If init throws, started stays
     * false and the next call tries again.
     */
    public synchronized void start() throws IOException {
        if (started) {//已启动

            return;

        }

        for (int i = 0; i < cellListeners.size(); i++) {

            ((ICellListener) cellListeners.get(i)).preStartup();

        }

        init();

        // 将parentChannel和vmChannel通过onMessage频道与自身联系在一起
        if (parentChannel != null && !parentChannel.isStarted()) {

            parentChannel.start();

            parentChannel.setMessageListener(this);

        }

        if (vmChannel != null && !vmChannel.isStarted()) {

            vmChannel.start();

            vmChannel.setMessageListener(this);

        }

        started = true;

        for (int i = 0; i < cellListeners.size(); i++) {

            ((ICellListener) cellListeners.get(i)).postStartup();

        }

    }

    /**
     * Waits two seconds under the lock, then clears started so that onMessage drops new input,
     * runs preShutdown, releases the oid while the parent channel is still running, stops both
     * channels and runs postShutdown.
     */
    public void stop() {//停止当前连接

        if (!started) {//未启动

            return;

        }

        synchronized (this) {

            try {

                // 等待正在处理的消息处理完成后再停止

                Thread.sleep(2000);

            } catch (InterruptedException ex) { /* ignore */ }

            started = false;

            for (int i = 0; i < cellListeners.size(); i++) {

                ((ICellListener) cellListeners.get(i)).preShutdown();

            }

            try {

                // 向父节点注销oid

                clearOid();

            } catch (IOException ex) {

                logger.error(ex);

            }

            if (parentChannel != null) {

                parentChannel.stop();

            }

            if (vmChannel != null) {

                vmChannel.stop();

            }

            started = false;

            for (int i = 0; i < cellListeners.size(); i++) {

                ((ICellListener) cellListeners.get(i)).postShutdown();

            }

        }

    }

    /**
     * Expects the full "<oid>/<name>" key that registerUnit built.
     */
    public synchronized void unregisterUnit(String unitOid) {

        unitMap.remove(unitOid);//注销

    }

    /**
     * Removes one lock and drops the child's lock table once it becomes empty; missing entries are
     * only logged.
     */
    public void unregisterWaitLock(String clientCellOid, String lockId) {//注销超时锁

        Map clientLocks = (Map) waitLockMap.get(clientCellOid);

        if (clientLocks == null) {

            logger.warn("不存在需要反注册的超时锁，clientCellOid:" + clientCellOid);

            return;

        }

        if (clientLocks.remove(lockId) == null) {

            logger.warn("不存在需要反注册的超时锁，clientCellOid:" + clientCellOid

                            + ", lockId:" + lockId);

            return;

        }

        // 判断clientLocks是否需要删除

        synchronized (waitLockMap) {

            if (clientLocks.isEmpty()) {

                waitLockMap.remove(clientCellOid);

            }

        }

    }

    /**
     * Replaces the factory array with a single given factory, which getMQChannelFactory returns as
     * element 0.
     */
    public void setMQChannelFactory(IMQChannelFactory csvMQChannelFactory) {

        mqChannelFactory = new IMQChannelFactory[] {csvMQChannelFactory};

    }

    /**
     * initParentChannel uses these URLs in place of the configured ones until a redirect sets
     * redirectUrls.
     */
    public void setUrl(String[] urls) {

        parentUrls = urls;//父节点连接地址

    }

}
