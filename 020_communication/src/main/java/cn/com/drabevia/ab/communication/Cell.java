/*
 * Cell is one node in a tree of message-passing processes. It gets an OID (its address) from a
 * parent over the parent channel, or uses its own cell name when it has no parent. It hands OIDs
 * to children that connect on its vm channel, and routes maps by destination OID to its own units,
 * its children or its parent. Maps longer than the message limit travel as numbered segments and
 * are rebuilt before a unit sees them. handleMessage tells control messages apart by which
 * property keys they carry: OID request, assignment, refusal, unregister, redirect, collision,
 * overload and out-of-service. requestOid waits on the cellName lock until handleMessage stores a
 * result and notifies, and childOidToChannelId is always replaced as a whole, under that same
 * lock.
 */
package cn.com.drabevia.ab.communication;

import cn.com.drabevia.commons.csv.CsvUtil;
import cn.com.drabevia.license.License;
import cn.com.drabevia.license.LicenseBean;
import cn.com.drabevia.monitor.MonitorPlugin;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;

/**
 * One instance holds both the child-side state (oid, parentChannel) and the parent-side state
 * (vmChannel, childOidToChannelId); which sides are used depends on the type set up in init.
 */
public class Cell implements IMessageListener, ICommunicationConstants {

	/**
	 * Resolved against the platform configuration location in getAccessTable; its keys are child
	 * cell names and its values are the expected IP or MAC, depending on the policy.
	 */
	private static final String ACCESS_FILENAME = "access.properties"; // 接入控制配置文件名

	/**
	 * The accessPolicy preference is compared case-insensitively with these four values; a missing
	 * or different value makes checkAccess deny every child.
	 */
	private static final String ACCESSPOLICY_ANY = "any";

	private static final String ACCESSPOLICY_OID = "oid";

	private static final String ACCESSPOLICY_OID_IP = "oid_ip";

	private static final String ACCESSPOLICY_OID_MAC = "oid_mac";

	/**
	 * 消息表限制配置的重读延迟：第20次取值时重读一次配置。
	 */
	private static final int LIMIT_RELOAD_DELAY = 20;

	/**
	 * 重读消息表限制配置前的计数器
	 */
	private static int limitCounter = 0;

	/**
	 * Static, like the counter, so the delayed reload happens once per JVM for all Cell instances.
	 */
	private static boolean limitReloaded = false;

	/**
	 * Static and shared by all instances. init overwrites it from the childCountLimit preference
	 * when that value parses, and isOverLoad compares it with the vm channel's connection count.
	 */
	private static int childCountLimit = 1000;
	/**
     * 均衡服务器下abc允许接入的最大连接数
     */
    private static int balanceChildCountLimit = 0;
	/**
	 * Static. isOverLoad refuses new children once more than this many OIDs have been assigned
	 * within the last 60 seconds.
	 */
	private static int minuteCountLimit = 50;
	/**
	 * Child side: set when the parent replies with childCountLimit and cleared when an OID is
	 * assigned; requestOid reads it to raise a server warning when it fails.
	 */
	private boolean isServerOverLoad = false;
	/**
	 * Child side: set when the parent replies with outOfService; requestOid reads it to raise a
	 * warning when it fails.
	 */
	private boolean isServerOutOfService = false;
	/**
	 * Manual switch, set through setOverLoad and by doNotifyRestart, that makes isOverLoad refuse
	 * every new child at once.
	 */
	private boolean overLoad = false;
	/**
	 * Reread from preferences on every child OID request; while it is false, neither connection
	 * limit is applied.
	 */
	private boolean maxABCNumControl = false;
	/**
	 * Parent side: while true, handleMessage answers every non-balance OID request with an
	 * outOfService reply.
	 */
	private boolean outOfService = false;

	/**
	 * 定义日志记录器
	 */
	private static final Log logger = LogFactory.getLog(Cell.class);

	/**
	 * -1 means not yet loaded; loadMessageLimit always leaves it between 2048 and 12288.
	 */
	private static int messageLimit = -1;

	/**
	 * 展开表达式中的通配符。用refOid作为模板填入expression中的通配符，以OID中每一节为一个元素。
	 * 
	 * @param refOid
	 * @param expression
	 * @return
	 */
	public static String expandWildCards(String refOid, String expression) {
		// The unit part after the first '/' is set aside and appended again unchanged. A slash at
		// index 0 is not treated as a separator.
		int unitNameSeparatorIndex = expression.indexOf('/');
		String unitName = null;
		if (unitNameSeparatorIndex > 0) {
			unitName = expression.substring(unitNameSeparatorIndex + 1);
			expression = expression.substring(0, unitNameSeparatorIndex);
		}

		String[] expSegs = expression.split("\\.");
		String[] oidSegs = refOid.split("\\.");
		int oidSegCursor = 0;
		int expSegCursor = 0;
		List resultSegsList = new ArrayList();
		// Walks both OIDs segment by segment. For refOid "t" and "*.b", the "*" takes "t" and the
		// leftover "b" is appended, giving "t.b". For refOid "a.b.c.d" and "a.**.d/u" the result
		// is "a.b.c.d/u".
		for (; (expSegCursor < expSegs.length) && (oidSegCursor < oidSegs.length); expSegCursor++, oidSegCursor++) {
			String oidSeg = oidSegs[oidSegCursor];
			String expSeg = expSegs[expSegCursor];
			if (oidSeg.equals(expSeg)) {
				resultSegsList.add(expSeg);
				continue;
			}
			// A single '*' is replaced by exactly one segment of the reference OID.
			if ("*".equals(expSeg)) {
				resultSegsList.add(oidSeg);
				continue;
			}
			// '**' swallows reference segments up to and including the next literal expression
			// segment; any wildcards that follow it are skipped when looking for that literal.
			if ("**".equals(expSeg)) {
				String endMatchSeg = null;
				for (expSegCursor++; expSegCursor < expSegs.length; expSegCursor++) {
					endMatchSeg = expSegs[expSegCursor];
					if ("*".equals(endMatchSeg)) {
						endMatchSeg = null;
					} else if ("**".equals(endMatchSeg)) {
						endMatchSeg = null;
					} else {
						break;
					}
				}
				boolean matchComplete = false;
				for (; oidSegCursor < oidSegs.length; oidSegCursor++) {
					oidSeg = oidSegs[oidSegCursor];
					resultSegsList.add(oidSeg);
					if (oidSeg.equals(endMatchSeg)) {
						matchComplete = true;
						break;
					}
				}
				// The reference ran out before the literal was found, so "**" and the literal are
				// kept. For refOid "a.b" and "a.**.z" the result is "a.b.**.z", and for "a.**" it
				// is "a.b.**".
				if (!matchComplete) {
					resultSegsList.add("**");
					if (endMatchSeg != null) {
						resultSegsList.add(endMatchSeg);
					}
				}
				continue;
			}
			// OID中的元素有一个无法匹配上
			break;
		}
		// After a mismatch or a short reference, the remaining expression segments are copied as
		// they are, including the one that failed. For refOid "a.b" and "a.c.d" the result stays
		// "a.c.d".
		for (; expSegCursor < expSegs.length; expSegCursor++) {
			resultSegsList.add(expSegs[expSegCursor]);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < resultSegsList.size(); i++) {
			sb.append(resultSegsList.get(i));
			sb.append('.');
		}
		// Drops the trailing '.' that the join loop left behind.
		sb.setLength(sb.length() - 1);
		if (unitName != null) {
			sb.append('/').append(unitName);
		}
		return sb.toString();
	}

	/**
	 * 计算Map中所有元素的长度之和。
	 * 
	 * @param map
	 * @return
	 */
	public static int getMapLength(Map map) {
		// Counts String characters, not encoded bytes, of each key and value. Entries with a null
		// key or value are skipped, and non-String entries fail the casts.
		int size = 0;
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			if ((key == null) || (value == null)) {
				continue;
			}
			size += key.length();
			size += value.length();
		}
		return size;
	}

	/**
	 * 计算消息表限制大小。
	 * 
	 * @return
	 */
	public static int getMessageLimit() {
		// The first call loads the limit. The 20th call reads the configuration once more, and
		// that value is kept for the rest of the JVM.
		if (messageLimit < 0) {
			loadMessageLimit();
		}
		if (!limitReloaded && limitCounter < LIMIT_RELOAD_DELAY) {
			limitCounter++;
			if (limitCounter == LIMIT_RELOAD_DELAY) {
				loadMessageLimit();
				limitReloaded = true;
				logger.info("message limit reloaded. limit is " + messageLimit);
			}
		}
		return messageLimit;
	}

	/**
	 * 读取消息表限制大小配置。
	 */
	private static void loadMessageLimit() {
		// The default is 10*1024+2048 = 12288 characters. An unparseable or missing preference
		// keeps it.
		final int defaultLimit = 10 * 1024 + 2048;
		messageLimit = defaultLimit;
		if (CommunicationPlugin.getDefault() != null) {
			String messageLimitStr = CommunicationPlugin.getDefault()
					.getPreferenceString("messageLimit");
			if (messageLimitStr != null) {
				try {
					messageLimit = Integer.parseInt(messageLimitStr);
				} catch (NumberFormatException e) {
				}
			}
		}
		// Clamps the value into [2048, 12288]: a setting of "50000" gives 12288 and "100" gives
		// 2048.
		messageLimit = Math.max(messageLimit, 2048);
		messageLimit = Math.min(messageLimit, defaultLimit);
	}

	/**
	 * 将消息Map拆分成多个消息Map，以免超过通道的消息长度表限制。
	 * 
	 * @param origin
	 * @return
	 */
	public static Map[] splitMap(Map origin) {
		// A map that fits is returned as the only element, the same object and not a copy.
		int limit = getMessageLimit();
		if (getMapLength(origin) <= limit) {
			return new Map[] { origin };
		}
		List result = new LinkedList();
		Map subMap = new HashMap();
		int size = 0;
		Iterator it = origin.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			if (key == null) {
				continue;
			} else if (key.length() >= limit) {
				logger.error("消息表key过长, key的长度:" + key.length() + ",允许的长度:"
						+ limit);
				continue;
			}
			String value = (String) entry.getValue();
			if (value == null) {
				continue;
			}
			// 拆分
			while ((size + key.length() + value.length()) > limit) {
				int splitIndex = limit - size - key.length();
				// When the key alone no longer fits in the current piece (splitIndex <= 0), the
				// piece is closed without this entry and the loop starts an empty one, where the
				// key is known to fit.
				if (splitIndex > 0) {
					subMap.put(key, value.substring(0, splitIndex));
					value = value.substring(splitIndex);
				}
				result.add(subMap);
				subMap = new HashMap();
				size = 0;
			}
			// 添加剩余内容
			if (value.length() > 0) {
				subMap.put(key, value);
				size += (key.length() + value.length());
			}
		}
		// The last, partly filled piece is always added; integrateMap later joins same-key values
		// in this order.
		result.add(subMap);
		return (Map[]) result.toArray(new Map[result.size()]);
	}

	/**
	 * Plain list read by index in start, stop and dispatchMap; listeners run on the caller's
	 * thread.
	 */
	private List cellListeners = new ArrayList();

	private String cellName;

	/**
	 * 与子节点关联的通道ID，其中的key是子OID。
	 */
	private volatile Map<String, String> childOidToChannelId = Collections
			.unmodifiableMap(new HashMap<String, String>());

	/**
	 * 判断当前服务器是否时均衡的根节点。
	 */
	private Boolean isBalancing = null;

	/**
	 * 消息分段ID的种子。
	 */
	private long lSegmentsIdSeed = 0;

	/**
	 * MQChannel工厂接口。
	 */
	private IMQChannelFactory[] mqChannelFactory;

	/**
	 * When true, stop sends a cOid message so the parent drops this child's OID.
	 */
	private boolean needUnregisterOid = true;

	/**
	 * Null before a request and after the parent channel fails; RECONNECT_OID_FLAG while a
	 * redirect is pending; "iOid" after a refusal.
	 */
	private String oid;

	/**
	 * Null for top cells and in standalone mode; redirect replaces it with a channel to the new
	 * URLs.
	 */
	private IMQChannel parentChannel;

	/**
	 * Taken from the pOid property of the assignment message.
	 */
	private String parentOid;

	/**
	 * Set by redirect so that the exception listener returns early while the old channel is
	 * stopped; cleared at the end of requestOid.
	 */
	private boolean redirecting = false;

	/**
	 * URL list from the last redirect; when set, it wins over the parentConnectionUrl preference
	 * in init and getNewParentUrls.
	 */
	private String redirectUrls;

	/**
	 * 分段ID到消息片段数组的映射。
	 */
	private ConcurrentHashMap<String, Map[]> segmentsMap = new ConcurrentHashMap<String, Map[]>();

	/**
	 * Times of OID assignments to children, for the per-minute limit; guarded by synchronizing on
	 * the list itself.
	 */
	private List<Long> registerTime = new ArrayList<Long>();

	/**
	 * True only between the end of start and stop or a parent-channel failure; onMessage drops
	 * messages while it is false.
	 */
	private boolean started;

	/**
	 * Null means no throttling; it is created only when the "bps" preference changes after start.
	 */
	private Throttle throttle;

	/**
	 * -1 means not loaded yet; getTimeout fills it once, in milliseconds.
	 */
	private int timeout = -1;

	/**
	 * init replaces it with the configured type; the code checks for "top", "middle" and "bottom".
	 */
	private String type = "unknown";

	/**
	 * 子单元Map。Key为Unit的OID表达式，Value为CellUnit对象。
	 */
	private Map unitMap = new ConcurrentHashMap();

	private String url = "unknown";

	/**
	 * The channel children connect on. It is created in init only for non-bottom types when a
	 * factory exists, and stays null otherwise.
	 */
	private IMQChannel vmChannel;

	/**
	 * 子节点等待锁。
	 */
	private ConcurrentHashMap<String, Object> waitLockMap = new ConcurrentHashMap<String, Object>();

	/**
	 * Cell对象构造函数。
	 */
	public Cell() {
		// Only this constructor registers the monitor MBean. The other one presets cellName, which
		// createCellName then keeps, apart from the multi-instance suffix.
		MonitorPlugin.registerMonitorMBean(this, new String[0]);
	}

	/**
	 * Cell对象构造函数。
	 * 
	 * @param cellName
	 */
	public Cell(String cellName) {
		this.cellName = cellName;
	}

	/**
	 * 添加Cell状态事件监听器。监听器的方法并不是专门放到线程池执行，因此监听方法应该快速返回。
	 * 
	 * @param cellListener
	 */
	public void addCellListener(ICellListener cellListener) {
		// Null listeners are ignored, so the notify loops never meet a null.
		if (cellListener != null) {
			cellListeners.add(cellListener);
		}
	}

	/**
	 * Listeners told of each failure of the channel to the parent (a dropped connection comes as an
	 * EOFException), after the cell has handled it.
	 */
	private final List<IExceptionListener> exceptionListeners = new CopyOnWriteArrayList<IExceptionListener>();

	/**
	 * Listeners are called from the parent channel's exception listener, after the units have been
	 * cleared.
	 */
	public void addExceptionListener(IExceptionListener exceptionListener) {
		exceptionListeners.add(exceptionListener);
	}

	/**
	 * The address of the parent: the far end of the channel to it, else the host of
	 * parentConnectionUrl (its first URL).
	 */
	public String getServerIp() {
		if (parentChannel != null && parentChannel.getRemoteAddress() instanceof InetSocketAddress) {
			return ((InetSocketAddress) parentChannel.getRemoteAddress()).getAddress().getHostAddress();
		}
		String url = getPreferencedCellInfo("parentConnectionUrl");
		return url == null ? null : URI.create(url.split(",")[0].trim()).getHost();
	}

	/**
	 * 返回子节点的数量。
	 * 
	 * @return
	 */
	public int getChildCount() {
		// Counts connections on the vm channel, so it only works on cells that have one.
		return vmChannel.getConnections();
	}

	/**
	 * 检查子节点接入权限。
	 * 
	 * @param propCellName
	 * @param propIpAddresses 连接的实际ip（取自通道id）
	 * @param propMacAddresses 子节点自报的网卡mac（TCP连接带不来对端的mac，无法核对）
	 * @return
	 */
	private boolean checkAccess(String propCellName, String[] propIpAddresses,
			String[] propMacAddresses) {
		// The access table is keyed by the child's cell name, not by its OID.
		String accessPolicy = getPreferencedCellInfo("accessPolicy");
		if (ACCESSPOLICY_OID.equalsIgnoreCase(accessPolicy)) {
			return getAccessTable().containsKey(propCellName);
		} else if (ACCESSPOLICY_OID_IP.equalsIgnoreCase(accessPolicy)) {
			// The trimmed table value must equal one of the addresses exactly; a key present with
			// a null value is denied.
			ReloadableGBKPropFileCache accessTable = getAccessTable();
			if (!accessTable.containsKey(propCellName)) {
				return false;
			}
			String ipExpected = (String) accessTable.get(propCellName);
			if (ipExpected == null) {
				return false;
			}
			ipExpected = ipExpected.trim();
			for (int i = 0; i < propIpAddresses.length; i++) {
				if (ipExpected.equals(propIpAddresses[i])) {
					return true;
				}
			}
			return false;
		} else if (ACCESSPOLICY_OID_MAC.equalsIgnoreCase(accessPolicy)) {
			ReloadableGBKPropFileCache accessTable = getAccessTable();
			if (!accessTable.containsKey(propCellName)) {
				return false;
			}
			String macExpected = (String) accessTable.get(propCellName);
			// Both sides are upper-cased and stripped of non-hex characters, so
			// "aa-bb-cc-dd-ee-ff" matches "AA:BB:CC:DD:EE:FF".
			macExpected = macExpected.toUpperCase().replaceAll("[^0-9A-F]", "");
			for (int i = 0; i < propMacAddresses.length; i++) {
				String macAdress = propMacAddresses[i].toUpperCase()
						.replaceAll("[^0-9A-F]", "");
				if (macExpected.equals(macAdress)) {
					return true;
				}
			}
			return false;
		} else if (ACCESSPOLICY_ANY.equalsIgnoreCase(accessPolicy)) {
			return true;
		}
		return false;
	}

	/**
	 * Without a parent only the local OID is forgotten. With a parent, a stopped channel returns
	 * early and leaves oid as it is; otherwise a cOid message, which the parent's handleMessage
	 * treats as unregistration, is sent first when needUnregisterOid is set.
	 */
	private void clearOid() throws IOException {
		if (oid == null) {
			// Not open yet.
			return;
		}
		if (parentChannel == null) {
			// VM模式
			oid = null;
		} else {
			// TCP模式
			if (!parentChannel.isStarted()) {
				// 通道已经关掉了就不发送去注册消息了
				return;
			}
			if (needUnregisterOid) {
				Properties props = new Properties();
				props.put("cOid", oid);
				parentChannel.send(props, null);
			}
			oid = null;
		}
	}

	/**
	 * 清理等待的超时锁。
	 */
	private void clearWaitLock(String clientCellOid) {
		// Removes the child's whole lock map first, then wakes each thread waiting on one of its
		// locks so it stops waiting for a child that has gone.
		Map clientLocks = (Map) waitLockMap.remove(clientCellOid);
		if (clientLocks == null) {
			return;
		}
		Iterator it = clientLocks.values().iterator();
		while (it.hasNext()) {
			Object lock = it.next();
			logger.warn(oid + "退出，清理等待中的超时锁。destination:" + clientCellOid
					+ "\t lock:" + lock.toString());
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	/**
	 * 分发消息到本节点的Unit、子节点或父节点。
	 * 
	 * @param sourceOid
	 * @param destinationOid
	 * @param map
	 * @param props
	 */
	public void dispatchMap(String sourceOid, String destinationOid, Map map,
			Properties props) throws IOException {
		// 格式化消息
		String destinationCellOid = destinationOid;
		// Destinations take three forms: "cellOid/unit", "/unit" for a unit of this cell, or a
		// bare cell OID or expression.
		String unitName = null;
		int slashIndex = destinationCellOid.indexOf('/');
		if (slashIndex > 0) {
			// NodeCell/UnitCell
			destinationCellOid = destinationOid.substring(0, slashIndex);
			unitName = destinationOid.substring(slashIndex + 1);
		} else if (slashIndex == 0) {
			// 仅指定UnitCell, 在当前Cell中查找。
			unitName = destinationOid.substring(1);
			destinationCellOid = getOid();
			destinationOid = destinationCellOid + destinationOid;
			slashIndex = destinationCellOid.length();
		}

		// getOid may start the cell and request its OID as a side effect, and it throws if no OID
		// can be obtained.
		boolean oidEqualed = getOid().equals(destinationCellOid);
		boolean broadCastingHere = isBroadcastingHere(destinationCellOid);
		boolean relayed = false;
		// 展开中间路由的表达式
		if ("top".equalsIgnoreCase(type)) {
			String _destinationCellOid = expandWildCards(getOid(),
					destinationCellOid);
			if (!_destinationCellOid.equals(destinationCellOid)) {
				// 表达式已经被展开，这里需要通知转发
				relayed = true;
				for (int i = 0; i < cellListeners.size(); i++) {
					((ICellListener) cellListeners.get(i)).messageRelayable(
							sourceOid, destinationOid, map, props);
				}
				destinationCellOid = _destinationCellOid;
			}
		}
		// 目标匹配到本节点中的一个Unit.
		boolean searchUnit = (unitName != null)
				&& (oidEqualed || broadCastingHere);
		if (searchUnit) {
			// 本节点的指定Unit
			String unitOid = oid + '/' + unitName;
			CellUnit unit = (CellUnit) unitMap.get(unitOid);
			if (unit != null) {
				if (logger.isDebugEnabled()) {
					StringBuffer buffer = new StringBuffer();
					buffer.append(
							"---### Cell dispatchMap - 发给unit:" + unitName
									+ " ### ---" + "\n").append("map:")
							.append(map).append("\n");
					logger.debug(buffer.toString());
				}

				// integrateMap returns null until every segment of a group has arrived, so the
				// unit sees one merged map. Messages without segment properties pass through as
				// they are.
				Map integratedMap = integrateMap(map, props);
				if (integratedMap != null) {
					if (logger.isDebugEnabled()) {
						logger.debug("节点单元(CellUnit)'" + destinationOid
								+ "'收到消息");
					}
					// 调用handleMap, Unit不需要进行通道注册和转发
					unit.handleMap(sourceOid, integratedMap);
				}
			} else {
				// A missing unit is an error only for an exact address; a broadcast just goes on
				// to the children.
				if (oidEqualed) {
					logger.warn("无法找到unit:" + destinationOid
							+ ", 本机可用的unit包括:" + unitMap.keySet());
					throw new EOFException("0001 不存在的消息目标OID:"
							+ destinationOid);
				}
			}
			// An exact match ends here, while a broadcast also continues down to the children.
			if (oidEqualed) {
				return;
			}
		}

		// 发送给子节点
		boolean toChildren = isToChildren(destinationCellOid);
		boolean broadcastingToChildren = isBroadcastingToChildren(destinationCellOid);

		if (toChildren) {
			if (!broadcastingToChildren) {
				if (vmChannel == null) {
					logger.warn("无法继续下发，不存在的消息目标, OID:" + destinationOid
							+ "\n map: " + map + "\n props: " + props);
					throw new EOFException("0001 无法继续下发，不存在的消息目标OID:"
							+ destinationOid);
				}
				// Starts at the '.' that follows this cell's own OID and tries ever longer
				// prefixes. With own OID "t" and destination "t.a.b.c" it tries "t.a", then
				// "t.a.b", then "t.a.b.c". The first registered child gets the whole destination
				// and routes it further down.
				int dotIndex = destinationCellOid.indexOf('.',
						getOid().length());
				int endIndex;
				// 向下扩展，逐级向子节点查找
				do {
					dotIndex = destinationCellOid.indexOf('.', dotIndex + 1);
					endIndex = dotIndex == -1 ? destinationCellOid.length()
							: dotIndex;
					String searchChildOid = destinationCellOid.substring(0,
							endIndex);
					String childChannelId = childOidToChannelId
							.get(searchChildOid);
					if (childChannelId != null) {
						if (logger.isDebugEnabled()) {
							logger.debug("消息发送给子节点'" + searchChildOid
									+ "', 目标OID为'" + destinationOid + "'");
						}
						forwardToChild(sourceOid, destinationOid, map, props,
								childChannelId);
						return;
					}
				} while (endIndex < destinationCellOid.length());
				logger.warn("不存在的消息目标, OID:" + destinationOid + "\n map: "
						+ map + "\n props: " + props);
				throw new EOFException("0001 不存在的消息目标, OID:"
						+ destinationOid);
			} else {
				if (vmChannel != null) {
					// Iterates a snapshot, so children registering or leaving meanwhile do not
					// disturb the loop.
					Map copy = new HashMap(childOidToChannelId);
					Iterator it = copy.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						String childOid = (String) entry.getKey();
						String childChannelId = (String) entry.getValue();
						// Each child gets the expression expanded against its own OID. With own
						// OID "t", expression "t.*.x" and child "t.a", the child is sent "t.a.x".
						String childDestinationOid = expandWildCards(childOid,
								destinationCellOid);
						if (unitName != null) {
							childDestinationOid += ('/' + unitName);
						}
						if (logger.isDebugEnabled()) {
							logger.debug("消息广播给子节点'" + childOid + "', 目标OID为'"
									+ childDestinationOid + "'");
						}
						// A failure toward one child is logged so the broadcast still reaches the
						// rest.
						try {
							forwardToChild(sourceOid, childDestinationOid, map,
									props, childChannelId);
						} catch (IOException e) {
							logger.error(e.getMessage() + "，消息广播给子节点:"
									+ childOid + ", 目标OID为'" + childDestinationOid
									+ '\'', e);
						}
					}
				}
				return;
			}
		}
		// Anything not addressed here or below goes to the parent when one exists.
		if (parentChannel != null) {
			// 发送给父节点
			if (logger.isDebugEnabled()) {
				logger.debug("消息发送到父节点'" + destinationOid + "'.");
			}
			forwardToParent(sourceOid, destinationOid, map, props);
			return;
		}
		// At a cell without a parent, listeners are the last route for messages that found no
		// target.
		if (!relayed) {
			for (int i = 0; i < cellListeners.size(); i++) {
				((ICellListener) cellListeners.get(i)).messageRelayable(
						sourceOid, destinationOid, map, props);
			}
		}
	}

	/**
	 * 将一个消息直接转发到子节点。
	 * 
	 * @param sourceOid
	 * @param destinationOid
	 * @param map
	 * @param props
	 * @param childChannelId
	 */
	private void forwardToChild(String sourceOid, String destinationOid,
			Map map, Properties props, String childChannelId)
			throws IOException {
		// A null props marks a map that started here and is not yet segmented. The split path
		// calls back with non-null props, so splitting happens at most once.
		if (props == null) {
			// 拆分消息
			splitAndForwardToChild(sourceOid, destinationOid, map,
					childChannelId);
		} else {
			if (throttle != null) {
				// Throttling counts the map's characters as measured by getMapLength.
				throttle.throttle(getMapLength(map));
			}
			Properties newProps = new Properties();
			// Incoming properties, including segment fields, are kept. sOid, dOid and cId are then
			// overwritten, and cId picks the child connection on the vm channel.
			newProps.putAll(props);
			newProps.put("sOid", sourceOid);
			newProps.put("dOid", destinationOid);
			newProps.put("cId", childChannelId);
			if (logger.isDebugEnabled()) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(
						"---### Cell forwardToChild - before vmChannel.send ### ---")
						.append("\n").append("map:").append(map).append("\n");
				logger.debug(buffer.toString());
			}
			vmChannel.send(newProps, map);
		}
	}

	/**
	 * 将一个消息直接转发到父节点。
	 * 
	 * @param sourceOid
	 * @param destinationOid
	 * @param map
	 */
	private void forwardToParent(String sourceOid, String destinationOid,
			Map map, Properties props) throws IOException {
		// Same protocol as forwardToChild, but no cId is needed because the parent channel has a
		// single far end.
		if (props == null) {
			// 拆分消息
			splitAndForwardToParent(sourceOid, destinationOid, map);
		} else {
			if (throttle != null) {
				throttle.throttle(getMapLength(map));
			}
			Properties properties = new Properties();
			properties.putAll(props);
			properties.put("sOid", sourceOid);
			properties.put("dOid", destinationOid);
			if (logger.isDebugEnabled()) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(
						"---### Cell forwardToParent - before parentChannel.send ### ---")
						.append("\n").append("map:").append(map).append("\n");
				logger.debug(buffer.toString());
			}
			parentChannel.send(properties, map);
		}
	}

	/**
	 * 返回接入控制表。
	 * 
	 * @return
	 */
	private ReloadableGBKPropFileCache getAccessTable() {
		// Built once and cached. A malformed URL returns the empty cache without caching it, so
		// the next call tries again.
		if (accessTable == null) {
			URL url;
			try {
				URL configurationLocation = Platform.getConfigurationLocation()
						.getURL();
				url = new URL(configurationLocation, ACCESS_FILENAME);
			} catch (MalformedURLException e1) {
				logger.error("服务器别名映射文件URL格式错误", e1);
				return ReloadableGBKPropFileCache.EMPTY_CACHE;
			}
			if (url != null) {
				accessTable = new ReloadableGBKPropFileCache(new File(
						url.getFile()));
			}
		}
		if (accessTable == null) {
			return ReloadableGBKPropFileCache.EMPTY_CACHE;
		}
		return accessTable;
	}

	/**
	 * Null until getAccessTable first builds it.
	 */
	private ReloadableGBKPropFileCache accessTable;

	/**
	 * 返回Cell名字。
	 * 
	 * @return
	 */
	public String getCellName() {
		return cellName;
	}

	/**
	 * 返回所有下级节点的OID列表。
	 * 
	 * @return
	 */
	public List<String> getChildOidList() {
		// Returns a copy, so later registrations do not change the list the caller holds.
		return new ArrayList<String>(childOidToChannelId.keySet());
	}

	/**
	 * Tries four sources in turn: the local address of the parent channel, parsed from its
	 * "/ip:port" text; the Platform "ip" preference; a CSV of every non-loopback address without
	 * ':' on each interface; and the local host address.
	 */
	public String getClientIp() {
		if (parentChannel != null) {
			SocketAddress socketAddress = parentChannel.getLocalAddress();
			if (socketAddress != null) {
				String add = socketAddress.toString();
				return add.substring(1, add.indexOf(":"));
			}
		}
		List ipContainer = new ArrayList();
		Enumeration netInterfaces = null;
		try {
			// Interfaces are listed before the preference is read, so a SocketException gives
			// "未知的ip" even when the preference is set.
			netInterfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			logger.error(e.getMessage(), e);
			return "未知的ip";
		}

		if (Platform.getPreferencesService() != null) {
			String ipStr = Platform.getPreferencesService().getString(
					PLATFORM_QUALIFIER, IP, null, null);
			if (ipStr != null && ipStr.trim().length() != 0) {
				return ipStr;
			}

		}
		while (netInterfaces.hasMoreElements()) {
			NetworkInterface ni = (NetworkInterface) netInterfaces
					.nextElement();
			Enumeration ips = ni.getInetAddresses();
			while (ips.hasMoreElements()) {
				InetAddress ip = (InetAddress) ips.nextElement();
				if (!ip.isLoopbackAddress()
						&& (ip.getHostAddress().indexOf(":") == -1)) {
					ipContainer.add(ip.getHostAddress());
				}
			}
		}

		if (ipContainer.size() >= 1) {
			return CsvUtil.stringArrayToCsv((String[]) ipContainer
					.toArray(new String[0]));
		}

		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			logger.error(e.getMessage(), e);
			return "未知的ip";
		}
	}

	private static final String PLATFORM_QUALIFIER = "Platform";

	private static final String IP = "ip";

	/**
	 * 重定向后重新申请OID的标记。
	 */
	private static final String RECONNECT_OID_FLAG = "reconnect_oid_flag";

	/**
	 * 重定向时申请OID的最大次数。
	 */
	private static final int REQUEST_OID_LIMIT = 10;

	/**
	 * A request carrying this cell name is answered with a refusal text and never gets an OID or
	 * an access check.
	 */
	public static final String WATCHDOG_OID = "__Agree_AB_Wahtchdog__";

	/**
	 * An IOException yields "" so that the OID request is still sent.
	 */
	private String getClientMac(final String ip) {
		try {
			return MacUtil.getMacAddresses(ip);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * 获得ABMessage的消息体。
	 * 
	 * @param m
	 * @return
	 */
	private Map getContentFromMessage(ABMessage m) throws IOException {
		return m.getContentMap();
	}

	/**
	 * 获取MQChannel实现
	 * @return
	 */
	private IMQChannelFactory getMQChannelFactory() {
		// Uses the first extension's first configuration element and instantiates its "class"
		// attribute. A class of another type is logged and leaves the slot null.
		if(mqChannelFactory != null){
			return mqChannelFactory[0];
		}
		
		mqChannelFactory = new IMQChannelFactory[1];
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IExtensionPoint point = extensionRegistry
				.getExtensionPoint("cn.com.drabevia.ab.communication.mqChannelFactory");

		IExtension[] exts = point.getExtensions();

		if (exts != null && exts.length != 0) {
			IConfigurationElement[] elements = exts[0]
					.getConfigurationElements();

			if (elements == null || elements.length == 0) {
				return null;
			}
			try {
				Object o = elements[0].createExecutableExtension("class");
				if (o instanceof IMQChannelFactory) {
					mqChannelFactory[0] = (IMQChannelFactory) o;
					return mqChannelFactory[0];
				} else {
					logger.error("扩展指定的类不符合接口:"
							+ elements[0].getAttribute("class"));
				}
			} catch (CoreException e) {
				e.printStackTrace();
				logger.error(e.getMessage(), e);
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 获得Cell对应的OID。
	 * 
	 * @return
	 */
	public String getOid() throws IOException {
		// The OID is checked again under the instance lock so only one thread requests it.
		// requestOid waits on cellName, which releases that lock, so the thread handling messages,
		// which locks only cellName, can store the OID and notify.
		if (!started) {
			start();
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

	public IMQChannel getParentChannel() {
		return parentChannel;
	}

	/**
	 * 返回父节点的OID。如果根节点，则返回自己的OID.
	 * 
	 * @return
	 */
	public String getParentOid() throws IOException {
		// A top cell is its own root, so it reports its own OID.
		if (!started) {
			start();
		}
		if (this.oid == null) {
			getOid();
		}
		if ("top".equals(type)) {
			return this.oid;
		}
		return parentOid;
	}

	/**
	 * Values given through setUrl or setType win over preferences, but only for known forms.
	 * Everything else comes from the plugin preferences, trimmed, and is null when the plugin is
	 * absent.
	 */
	private String getPreferencedCellInfo(String cellPropName) {
		if (cellPropName.equals("parentConnectionUrl")) {
			if (url.startsWith("tcp://") || url.startsWith("vm://")) {
				return url;
			}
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

		if (CommunicationPlugin.getDefault() == null) {
			return null;
		}
		String setting = CommunicationPlugin.getDefault().getPreferenceString(
				cellPropName);
		if (setting != null) {
			setting = setting.trim();
		}
		return setting;
	}

	/**
	 * 获取消息属性。
	 * 
	 * @param m
	 * @return
	 */
	private Properties getPropertiesFromMessage(ABMessage m) throws IOException {
		// Copies the entries into a fresh Properties so handleMessage can add keys without
		// touching the message.
		Properties props = new Properties();
		props.putAll(m.getPropertiesMap());
		return props;
	}

	/**
	 * 获取超时数值。
	 * 
	 * @return
	 */
	private int getTimeout() {
		// Read once. The default is 15000 ms, which an unparseable value keeps.
		if (timeout == -1) {
			timeout = 15000;
			String timeoutStr = getPreferencedCellInfo("timeout");
			if (timeoutStr != null) {
				try {
					timeout = Integer.parseInt(timeoutStr);
				} catch (NumberFormatException e) {
				}
			}
		}
		return timeout;
	}

	/**
	 * Tests keys in a fixed order and the first match wins: dOid, redirect, collison, cellName
	 * with cId, cOid, aOid, rOid, balanceChildCountLimit, childCountLimit, outOfService.
	 */
	private void handleMessage(Properties props, Map map) {
		logger.debug("---### Cell onMessage - message arrived ### ---");
		try {
			String destinationOid = props
					.getProperty("dOid");
			String sOid = props.getProperty("sOid");
			if (destinationOid != null) {
				dispatchMap(sOid, destinationOid, map, props);
				return;
			}
			String newParentUrls = props.getProperty("redirect");
			if (newParentUrls != null) {
				redirect(newParentUrls);
				return;
			}
			String collision = props.getProperty("collison");
			if ("collison".equals(collision)) {// 发生冲突
				logger.error("接收到有同名节点登录上端服务器的冲突提示，失去通讯能力，程序退出！");
				OidCollisionHandler.handleCollison();
				return;
			}
			String propCellName = props.getProperty("cellName");
			String propChannelId = props.getProperty("cId");
			// Parent side: a child is asking for an OID, and cId names its connection on the vm
			// channel.
			if (propCellName != null && propChannelId != null) { // 子节点申请OID
				maxABCNumControl = Platform.getPreferencesService().getBoolean(
						"cn.com.drabevia.ab.communication", "maxABCNumControl",
						false, null);
				// A balance root never assigns OIDs itself. It either refuses or redirects the
				// child to the servers listed by ServerUrlProvider.
				if (isBalanceServer()) {// 均衡负载服务器的根节点
					int balanceConnectionNumber = responseBalanceConnectionNumber(
							propCellName, propChannelId);
					if (balanceConnectionNumber == -1) {
						String defaultServerUrl = "localhost:61616";
						// -1 from the provider sends the request back with a fixed default
						// redirect added. The reused properties still carry cId, which routes the
						// reply to the requester.
						props.put("redirect",
								defaultServerUrl);
						vmChannel.send(props, null);
						logger.info("分配下级AB节点（cellname='" + propCellName
								+ "', chnnelId='" + propChannelId + "'）"
								+ "的实际服务器地址是" + defaultServerUrl);
						return;
					} else {
						// The license limit applies only while maxABCNumControl is on.
						if (maxABCNumControl == true
								&& isBalanceOverLoad(balanceConnectionNumber)) {
							String warnMsg = "服务器上ABC连接数量达到集群部署的ABS连接最大限制"
									+ balanceChildCountLimit + "，ABS拒绝连接！";
							logger.warn(warnMsg);
							Properties res = new Properties();
							res.put("cId", propChannelId);
							res.put("balanceChildCountLimit", warnMsg);
							vmChannel.send(res, null);
							return;
						} else {
							responseRedirectURL(propCellName, propChannelId);
							return;
						}
					}
				} else {
					// Outside balancing, the checks run in order: watchdog probe, out-of-service,
					// connection limit, access check.
					if ("__Agree_AB_Wahtchdog__".equals(propCellName)) {
						responseRefuseReason("通讯正常", propChannelId);
						return;
					}
					if (getOutOfService()) {
						String warnMsg = "服务器目前拒绝任何新的服务请求，请关闭客户端，稍后再试！";
						logger.warn(warnMsg);
						Properties res = new Properties();
						res.put("cId", propChannelId);
						res.put("outOfService", warnMsg);
						vmChannel.send(res, null);
						return;
					}
					// 集中部署
					if (maxABCNumControl == true && isOverLoad()) {
						String warnMsg = "服务器上ABC连接数量达到最大限制" + childCountLimit
								+ "，ABS拒绝连接！";
						logger.warn(warnMsg);
						Properties res = new Properties();
						res.put("cId", propChannelId);
						res.put("childCountLimit", warnMsg);
						
						vmChannel.send(res, null);
						return;
					} else {
						String propIpAddressesCsv = props
								.getProperty("ip");
						String propMacAddressesCsv = props
								.getProperty("mac");
						// 按连接的实际地址（通道id，如"/127.0.0.1:54321"）检查ip，不信子节点自报的ip
						String[] propIpAddresses = { propChannelId
								.replaceAll("^.*/\\[?(.*?)\\]?:\\d+$", "$1") };
						String[] propMacAddresses = CsvUtil
								.csvToStringArray(propMacAddressesCsv);
						if (checkAccess(propCellName, propIpAddresses,
								propMacAddresses)) {
							logger.info("下级AB节点'" + propCellName + "'接入, 申请OID.");
							responseOid(propCellName, propChannelId);
							return;
						} else {
							logger.warn("下级AB节点接入申请被拒绝.接入名称:" + propCellName
									+ ";接入ip:[" + propIpAddressesCsv + "];网卡mac:["
									+ propMacAddressesCsv + "]");
							responseRefuseReason("没有接入权限,请与管理员联系.接入名称:"
									+ propCellName + ";接入ip:["
									+ propIpAddressesCsv + "];网卡mac:["
									+ propMacAddressesCsv + "]", propChannelId);
							return;
						}
					}
				}
			}

			String clearOid = props.getProperty("cOid");
			// Removes the mapping whichever connection sent the cOid, then wakes that child's
			// waiting locks before the unregister handler runs.
			if (clearOid != null) { // 子节点注销OID
				logger.info("下级AB节点注销OID, '" + clearOid + "'.");
				synchronized (cellName) {
					Map copy = new HashMap(childOidToChannelId);
					copy.remove(clearOid);
					childOidToChannelId = Collections.unmodifiableMap(copy);
				}
				clearWaitLock(clearOid);
				// 触发OID注销事件
				OidUnregisterHandler.handleUnregisterOid(clearOid);
				logger.info("当前客户端连接数量:" + vmChannel.getConnections());
				return;
			}
			String assignedOid = props.getProperty("aOid");
			// Child side: the assignment is stored and the requestOid waiter wakes under the same
			// cellName lock it waits on.
			if (assignedOid != null) {
				oid = assignedOid;
				parentOid = props.getProperty("pOid");
				isServerOverLoad = false;
				logger.info("成功从AB父节点'" + parentOid + "'获得" + "OID'" + oid + "'");
				synchronized (cellName) {
					cellName.notifyAll();
				}
				return;
			}
			String refuseReason = props.getProperty("rOid");
			if (refuseReason != null) {
				logger.warn("请求OID失败,失败原因:" + refuseReason);
				// The loop in requestOid ends on any value other than null and RECONNECT_OID_FLAG,
				// so this value ends the wait.
				oid = "iOid";
				synchronized (cellName) {
					cellName.notifyAll();
				}
				return;
			}
			// 均衡ABS(最外层)
			String balanceChildCountLimitMsg = props
					.getProperty("balanceChildCountLimit");
			// oid is left alone here, so a waiting requestOid runs until its timeout.
			if (balanceChildCountLimitMsg != null) {
				logger.warn("请求OID失败,失败原因:" + balanceChildCountLimitMsg);
				ServerWarningHandler.handleLimit(balanceChildCountLimitMsg);
				return;
			}
			// 连接数限制
			String childCountLimitMsg = props.getProperty("childCountLimit");
			if (childCountLimitMsg != null) {
				logger.warn("请求OID失败,失败原因:" + childCountLimitMsg);
				// Marks the parent as full, then tries the remaining parent URLs before reporting
				// the limit.
				isServerOverLoad = true;
				String newParentUrls2 = getNewParentUrls();
				if (newParentUrls2 != null && newParentUrls2.length() > 0) {
					redirect(newParentUrls2);
				} else {
					ServerWarningHandler.handleLimit(childCountLimitMsg);
				}
				return;
			}
			// 服务器拒绝服务
			String outOfServiceMsg = props.getProperty("outOfService");
			if(outOfServiceMsg != null){
				isServerOutOfService = true;
				logger.warn("服务器进入了拒绝服务状态:" + outOfServiceMsg);
				ServerWarningHandler.handleOutOfService(outOfServiceMsg);
				return;
			}
			logger.error("无法处理的消息, 没有destinationOid或cellName属性, 消息属性:"
					+ props + ", 消息map:" + map);
			return;
		} catch (Throwable e) {
			if (CommunicationPlugin.getDefault() == null) {
				return;
			}
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Refuses on any of three conditions: the manual overLoad switch, reaching childCountLimit
	 * connections, or more than minuteCountLimit assignments within 60 s.
	 */
	private boolean isOverLoad(){
		if(overLoad)
			return overLoad;
		if(childCountLimit <= vmChannel.getConnections())
			return true;
		long now = System.currentTimeMillis();
		
		// The quick unlocked size check skips pruning while the list is small, so old entries are
		// only dropped once the list exceeds the limit.
		if(registerTime.size() <= minuteCountLimit)
			return false;
		synchronized(registerTime){
			Iterator iterator = registerTime.iterator();
			while(iterator.hasNext()){
				Long time = (Long) iterator.next();
				if((now - time) > 1000 * 60){
					iterator.remove();
				}
			}
		}
		// With minuteCountLimit 50, a 51st assignment inside the last minute makes this true.
		if(registerTime.size() > minuteCountLimit){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * The limit is read from license.lic in the configuration directory on first use. A license
	 * count of 0 makes it reload on every call.
	 */
	public boolean isBalanceOverLoad(int balanceConnectionNumber){
		if(balanceChildCountLimit == 0){
			File configDir = new File(Platform.getConfigurationLocation().getURL().getFile()); // 得到配置文件的目录
	        File licenseFile = new File(configDir, "license.lic");
	        LicenseBean bean = License.loadLicense(licenseFile.getAbsolutePath(), "AB", "ABS");
	        balanceChildCountLimit = bean.getCustomerCount();
		}
		// With a limit of 500, a cluster already holding 500 connections is overloaded.
		if(balanceConnectionNumber >= balanceChildCountLimit){
			return true;
		}
		else{
			return false;
		}
	}
	
	public int getChildCountLimit(){
		return childCountLimit;
	}
	
	/**
	 * Static field, so this changes the limit for every Cell in the JVM.
	 */
	public void setChildCountLimit(int countLimit){
		childCountLimit = countLimit;
	}
	
	public void setOverLoad(boolean overLoad){
		this.overLoad = overLoad;
	}
	
	public boolean getOverLoad(){
		return overLoad;
	}
	
	public void setOutOfService(boolean oos){
		this.outOfService = oos;
	}
	
	public boolean getOutOfService(){
		return outOfService;
	}
	
	public int getMinuteCountLimit(){
		return minuteCountLimit;
	}
	
	/**
	 * Static field, shared by every Cell in the JVM.
	 */
	public void setMinuteCountLimit(int countLimit){
		minuteCountLimit = countLimit;
	}


	/**
	 * 查询父节点重连的新地址。
	 * 
	 * @return
	 */
	private String getNewParentUrls() {
		// Returns the configured parent list without the URL of the current parent, or null when
		// that URL is not found.
		String parentConnectionUrlSetting = getPreferencedCellInfo("parentConnectionUrl");
		if (redirectUrls != null) {
			parentConnectionUrlSetting = redirectUrls;
		}
		if (parentConnectionUrlSetting != null) {
			SocketAddress sa = parentChannel.getRemoteAddress();
			String ssa = sa.toString();
			// The remote address text is "name/ip:port", and only the "ip:port" part after '/' is
			// matched against each URL's end.
			String remoteIp = ssa.substring(ssa.indexOf("/") + 1);
			String[] parentConnectionUrls = null;
			if (parentConnectionUrlSetting != null) {
				parentConnectionUrls = parentConnectionUrlSetting.split("[,]");
			}
			String currentConnectionUrl = "";
			for (int i = 0; i < parentConnectionUrls.length; i++) {
				if (parentConnectionUrls[i].endsWith(remoteIp)) {
					currentConnectionUrl = parentConnectionUrls[i];
					break;
				}
			}
			if (currentConnectionUrl.length() > 0) {
				int index = parentConnectionUrlSetting
						.indexOf(currentConnectionUrl);
				StringBuffer sb = new StringBuffer();
				if (index != -1) {
					sb.append(parentConnectionUrlSetting.substring(0, index));
					sb.append(parentConnectionUrlSetting.substring(index
							+ currentConnectionUrl.length()));
					return sb.toString();
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Sets the flag before stopping the old channel so its exception listener ignores the
	 * resulting failure. The message listener is attached only after the new channel starts.
	 */
	private void redirect(String newParentUrls) throws IOException {
		this.redirecting = true;
		this.redirectUrls = newParentUrls;
		parentChannel.stop();
		initParentChannel(getMQChannelFactory(), newParentUrls);
		if (parentChannel != null && !parentChannel.isStarted()) {
			parentChannel.start();
			parentChannel.setMessageListener(this);
		}
		// Setting the flag and notifying makes a waiting requestOid loop and send a new request
		// over the new channel.
		synchronized (cellName) {
			oid = RECONNECT_OID_FLAG;
			cellName.notifyAll();
		}
	}

	/**
	 * 初始化消息通道。
	 */
	private void init() throws IOException {
		logger.info("AB:communication开始启动...");
		long t1 = System.currentTimeMillis();
		if (isBalanceServer()) {
			logger.info("服务器类型：均衡负载服务器");
		}

		// The type decides the channels: top has no parent channel, bottom has no vm channel, and
		// middle has both.
		type = getPreferencedCellInfo("type");
		logger.info("初始化通讯, 节点类型'" + type + "'");

		boolean withParent = !"top".equalsIgnoreCase(type);
		boolean withVm = !"bottom".equalsIgnoreCase(type);
		
		// cellName must be non-null before any code synchronizes on it or sends it in an OID
		// request.
		createCellName();

		// mqChannelFactory在产生MQChannel前初始化
		IMQChannelFactory factory = getMQChannelFactory();
		
		// A bottom cell probes the first configured parent URL, read straight from the preferences
		// with its own default. An unreachable or unparseable URL switches it to standalone mode.
		if (type.equalsIgnoreCase("bottom")) {
			// 检测是不是单机，若是单机，不初始化通道工厂
			String url = Platform.getPreferencesService().getString(
					"cn.com.drabevia.ab.communication",
					"parentConnectionUrl",
					"tcp://127.0.0.1:61616", null);
			try {
				if (!isSocketConnected(url)) {
					factory = null;
				}
			} catch (Exception e1) {
				factory = null;
			}
		}
		
		// With no factory there are no channels, so requestOid later uses cellName as the OID.
		if(factory == null){
			logger.info("没有发现能够提供mqChannelFactory扩展的插件，使用单机模式");
			withParent = false;
			withVm = false;
		}

		if (withParent) {
			String parentConnectionUrlSetting = getPreferencedCellInfo("parentConnectionUrl");
			if (redirectUrls != null) {
				parentConnectionUrlSetting = redirectUrls;
			}
			initParentChannel(factory, parentConnectionUrlSetting);
		}
		
		if (withVm) {
			try {
				// A missing or unparseable value keeps the current static limit;
				// Integer.parseInt(null) also throws and is caught.
				childCountLimit = Integer
						.parseInt(getPreferencedCellInfo("childCountLimit"));
			} catch (Exception e) {
			}

			try {
				minuteCountLimit = Integer
						.parseInt(getPreferencedCellInfo("minuteCountLimit"));
			} catch (Exception e) {
			}
			
			String vmConnectionUser = getPreferencedCellInfo("vmConnectionUser");
			String vmConnectionPassword = getPreferencedCellInfo("vmConnectionPassword");
			// Children reach this cell through an in-process, non-persistent broker.
			String[] vmConnectionUrl = { "vm://localhost?broker.useJmx=false&broker.persistent=false" };
			vmChannel = factory.createMQChannel(vmConnectionUser,
					vmConnectionPassword, vmConnectionUrl, true);
			vmChannel.setExceptionListener(new IExceptionListener() {

				@Override
				public void onException(Throwable e) {
					if (e instanceof ChildException) {
						ChildException ce = (ChildException) e;
						String childOid = ce.getChildOid();
						String childChannelId = ce.getChildChannelId();

						logger.info("下级AB节点意外断开，OID为'" + childOid + "'，Chnnan"
								.replace("Chnnan", "Chnannel")
								+ "Id为'" + childChannelId + "'.");
						// The entry is removed only while it still names the failed channel, so a
						// child that has already registered again on a new connection keeps its
						// new entry.
						synchronized (cellName) {
							Map copy = new HashMap(childOidToChannelId);
							String currentChannelId = (String) copy
									.remove(childOid);
							if (childChannelId.equals(currentChannelId)) {
								childOidToChannelId = Collections
										.unmodifiableMap(copy);
							}
						}
					}
					logger.info("当前客户端连接数量:"
							+ vmChannel.getConnections());
				}
			});
		}
		long t2 = System.currentTimeMillis();
		logger.info("AB:communication启动完成, 用时" + (t2 - t1)
				+ "毫秒, cellName:" + cellName);
	}

	/**
	 * The fallback name is the host name and client IPs with '.' and ',' turned into '_'.
	 * getClientIp runs before any parent channel exists, so it uses the preference or the
	 * interfaces.
	 */
	private void createCellName() throws IOException{
		if (cellName == null) {
			cellName = getPreferencedCellInfo("name");
			logger.info("初始化通讯, 节点名称'" + cellName + "'");
			if (cellName == null || "".equals(cellName)) {
				logger.warn("没有设置cellName,无法获取程序的唯一标识。请修改配置文件。");
				try {
					cellName = InetAddress.getLocalHost().getHostName()
							.replace('.', '_')
							+ "_"
							+ getClientIp().replace('.', '_').replace(',', '_');
				} catch (UnknownHostException e) {
					logger.error("无法获得网络设置信息");
					logger.error(e.getMessage(), e);
				}
				if (cellName == null) {
					throw new IOException(
							"0002 没有设置cellName,无法获取程序的唯一标识。请修改配置文件。");
				}
				logger.info("使用网络设置信息替代cellName：" + cellName);
			}
		}
		// Claims the first free marker file cellName_0, cellName_1 and so on in the install
		// location; with "node_0" taken, the name becomes "node_1". The file is deleted at JVM
		// exit, so instances sharing an install get distinct names.
		if(Platform.getPreferencesService().getBoolean(
				"Platform", "multiInstance", false, null)){
			// 保证运行的唯一性
			File markDirectory = new File(Platform.getInstallLocation()
					.getURL().getFile());
			boolean ok = false;
			int flag = 0;
			while (!ok) {
				String candidate = cellName + "_" + (flag++);
				File markFile = new File(markDirectory, candidate);
				if (markFile.exists()) {
					continue;
				}
				try {
					if (markFile.createNewFile()) {
						ok = true;
						cellName = candidate;
						markFile.deleteOnExit();
					}
				} catch (IOException e) {
					throw e;
				}
			}
		}
	}
	
	private void initParentChannel(IMQChannelFactory factory, String parentConnectionUrlSetting) {
		String[] parentConnectionUrls = null;
		if (parentConnectionUrlSetting != null) {
			parentConnectionUrls = parentConnectionUrlSetting.split("[,]");
		}
		// A null setting falls back to the local default URL.
		if (parentConnectionUrls == null) {
			parentConnectionUrls = new String[] { "tcp://localhost:61616" };
		}
		String parentConnectionUser = getPreferencedCellInfo("parentConnectionUser");
		String parentConnectionPassword = getPreferencedCellInfo("parentConnectionPassword");
		parentChannel = factory.createMQChannel(parentConnectionUser,
				parentConnectionPassword, parentConnectionUrls, false);
		parentChannel.setExceptionListener(new IExceptionListener() {

			// Outside a redirect, a failure resets started and oid, stops the channel and clears
			// every unit. The next getOid or registerUnit then runs start, and with it init,
			// again.
			public void onException(Throwable e) {
				if (started) {
					if (redirecting) {
						return;
					}
					if (e.getCause() instanceof EOFException) {
						logger.info("连接断开");
					} else {
						logger.error(e.getMessage(), e);
					}
				}
				started = false;
				oid = null;
				parentChannel.stop();
				// 清理各Unit
				if (unitMap != null) {
					Iterator values = unitMap.values().iterator();
					while (values.hasNext()) {
						CellUnit unit = (CellUnit) values.next();
						unit.clear();
					}
				}
				for (IExceptionListener listener : exceptionListeners) {
					listener.onException(e);
				}
			}
		});
	}

	/**
	 * 合并分段消息。props为空或不含segmentsId时直接返回map；分段未收齐或出错时返回null。
	 * 
	 * @param map
	 * @param props
	 * @return
	 */
	private Map integrateMap(Map map, Map props) {
		// Three segments of one group each call this. The first creates the array, and putIfAbsent
		// followed by a re-read makes concurrent first segments share it. The call that finds
		// every slot filled merges them.
		if (props == null) {
			return map;
		}

		// 先拿一个，用来判断是否需要积压。
		String segmentsId = (String) props.get("segmentsId");
		if (segmentsId == null) {
			return map;
		}

		// 获得一个积压数组
		Map[] mapArray = segmentsMap.get(segmentsId);
		if (mapArray == null) {
			// 积压数组未初始化，使用segmentsQuantity
			String segmentsQuantityStr = (String) props
					.get("segmentsQuantity");
			if (segmentsQuantityStr == null) {
				logger.error("消息属性缺少segmentsQuantity, segementsId:" + segmentsId);
				return null;
			}
			int segmentsQuantity;
			try {
				segmentsQuantity = Integer.parseInt(segmentsQuantityStr);
			} catch (NumberFormatException e) {
				logger.error("消息属性segmentsQuantity格式错误:" + segmentsQuantityStr);
				return null;
			}
			// A negative quantity makes this throw, and the Throwable catch in handleMessage logs
			// it.
			mapArray = new Map[segmentsQuantity];
			segmentsMap.putIfAbsent(segmentsId, mapArray);
			mapArray = segmentsMap.get(segmentsId);
		}
		String segementIndexStr = (String) props.get("segmentIndex");
		if (segementIndexStr == null) {
			logger.error("消息属性缺少segementIndex, segementsId:" + segmentsId);
			return null;
		}
		int segementIndex;
		try {
			segementIndex = Integer.parseInt(segementIndexStr);
		} catch (NumberFormatException e) {
			logger.error("消息属性segementIndex格式错误:" + segementIndexStr);
			return null;
		}
		if ((segementIndex < 0) || (segementIndex >= mapArray.length)) {
			logger.error("消息属性segementIndex越界, segmentIndex:" + segementIndex
					+ ", segmentsId:" + segmentsId);
			return null;
		}

		// 记录一个消息片段
		mapArray[segementIndex] = map;

		// 检查是否可以处理
		for (int i = 0; i < mapArray.length; i++) {
			if (mapArray[i] == null) {
				return null;
			}
		}
		// Only the caller that removes this exact array merges it, so a completed group is
		// delivered once even when several segments finish together.
		if (!segmentsMap.remove(segmentsId, mapArray)) {
			return null;
		}

		Map result = new HashMap();
		for (int i = 0; i < mapArray.length; i++) {
			Map subMap = mapArray[i];
			Iterator it = subMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				// Same-key values are joined in segment order, which rebuilds the values that
				// splitMap cut.
				if (result.containsKey(key)) {
					String oldValue = (String) result.get(key);
					result.put(key, oldValue + value);
				} else {
					result.put(key, value);
				}
			}
		}
		return result;
	}

	private boolean isBalanceServer() {
		if (isBalancing == null) {
			loadBalanceConfig();
		}
		return isBalancing;
	}

	/**
	 * 是否以当前节点为扩散根的消息。
	 * 
	 * @param expression
	 * @return
	 */
	private boolean isBroadcastingHere(String expression) {
		// A top cell treats "*" and anything starting with "**" as addressed to itself. Any cell
		// accepts its own OID + ".**", for example "t.a.**" at "t.a".
		if ("top".equals(type)) {
			if ("*".equals(expression)
					|| expression.startsWith("**")) {
				return true;
			}
		}
		return (oid + ".**").equals(expression);
	}

	/**
	 * 是否广播给子节点的消息。
	 * 
	 * @param expression
	 * @return
	 */
	private boolean isBroadcastingToChildren(String expression) {
		// With own OID "t": "t.*", "t.**", "t.*.x" and "t.**.x" are broadcasts, while "t.a.*" is
		// routed to child "t.a" as a single target, and that child broadcasts it.
		if (expression.equals(oid + ".*")
				|| expression.equals(oid + ".**")) {
			return true;
		}
		if (expression.startsWith(oid + ".*.")
				|| expression.startsWith(oid + ".**.")) {
			return true;
		}
		return false;
	}

	/**
	 * 是否发往子节点的消息。
	 * 
	 * @param destinationCellOid
	 * @return
	 */
	private boolean isToChildren(String destinationCellOid) {
		// The trailing '.' means "tx" is not treated as below "t", while "t.x" is.
		return destinationCellOid.startsWith(oid + ".");
	}

	/**
	 * 读取服务器部署方式的配置是不是均衡并且给负载字段赋值
	 */
	private synchronized void loadBalanceConfig() {
		// Checked again under the lock so the preference is read only once; with no preference
		// service the cell is not a balance server.
		if (isBalancing != null) {
			return;
		}
		if (Platform.getPreferencesService() == null) {
			isBalancing = new Boolean(false);
			return;
		}
		isBalancing = new Boolean(
				Platform.getPreferencesService().getBoolean(
						"cn.com.drabevia.ab.communication",
						"isBalanceServer", false, null));
	}

	/**
	 * 积压使用的，消息片段id。
	 */
	public synchronized String nextSegmentsId() throws IOException {
		// The third ID issued by cell "t.a" is "t.a.3". The OID prefix keeps groups from different
		// senders apart at a receiver.
		StringBuffer sb = new StringBuffer(getOid());
		sb.append('.');
		sb.append(++lSegmentsIdSeed);
		return sb.toString();
	}

	/**
	 * 收到一个消息后的触发事件。
	 */
	public void onMessage(ABMessage message) {
		// Messages that arrive before start finishes, or after a stop or failure, are dropped.
		if (!started) {
			// 服务器未准备好，不处理消息
			return;
		}
		try {
			Properties props = getPropertiesFromMessage(message);
			Map content = getContentFromMessage(message);
			handleMessage(props, content);
		} catch (Throwable e) {
			logger.error("处理消息发生错误", e);
		}
	}

	/**
	 * 注册一组OID相关的Unit。 服务启动时调用。
	 * 
	 * @param unit
	 */
	public synchronized void registerUnit(CellUnit unit) throws IOException {
		// Starts the cell and gets an OID first, so the unit key carries the real OID. Registering
		// again replaces the entry and warns only when it is a different object.
		if (!started) {
			start();
		}
		if (oid == null) {
			requestOid();
		}
		String unitOid = oid + "/" + unit.getName();
		if (unitMap.containsKey(unitOid)) {
			if (unitMap.get(unitOid) != unit) {
				logger.warn("重复注册的unit, unitOid:" + unitOid);
			}
		}
		unitMap.put(unitOid, unit);
	}

	/**
	 * 注册超时锁。
	 */
	public void registerWaitLock(String clientCellOid, String lockId,
			Object lock) throws IOException {
		// Locks can only be registered for a child that is connected now.
		if (childOidToChannelId.get(clientCellOid) == null) {
			logger.warn("拒绝registerWaitLock,目标cell不存在或未连接。 destination:"
					+ clientCellOid);
			throw new EOFException(
					"0003 请求的目标不存在或未连接，无法注册超时锁！\n目标信息："
							+ clientCellOid);
		}
		Map clientLocks = (Map) waitLockMap.get(clientCellOid);
		if (clientLocks == null) {
			clientLocks = new ConcurrentHashMap();
			// putIfAbsent followed by a re-read makes concurrent first registrations for one child
			// share a single map.
			waitLockMap.putIfAbsent(clientCellOid, clientLocks);
			clientLocks = (Map) waitLockMap.get(clientCellOid);
		}
		clientLocks.put(lockId, lock);
		// Puts the map back if it was removed from waitLockMap in between.
		waitLockMap.putIfAbsent(clientCellOid, clientLocks);
	}

	/**
	 * 移除Cell状态事件监听器。
	 */
	public void removeCellListener(ICellListener cellListener) {
		cellListeners.remove(cellListener);
	}

	/**
	 * 申请OID。
	 */
	private void requestOid() throws IOException {
		// Each round clears oid, sends a request and waits up to the timeout. The oid == null
		// check under the lock skips the wait when the reply arrived first. Only a pending
		// redirect flag starts another round, up to 10.
		if (parentChannel != null) {
			int counter = 0;
			do {
				counter++;
				oid = null;
				sendOidRequest();
				synchronized (cellName) {
					// 等待获取OID
					try {
						if (oid == null) {
							cellName.wait(getTimeout());
						}
					} catch (InterruptedException e) {
					}
				}
			} while (RECONNECT_OID_FLAG.equals(oid)
					&& counter < REQUEST_OID_LIMIT);

			redirecting = false;
			// No reply arrived within the timeout.
			if (oid == null) {
				if(isServerOverLoad){
					ServerWarningHandler.handleLimit("");
				}
				if(isServerOutOfService){
					ServerWarningHandler.handleOutOfService("");
				}
				throw new IOException("0004 获取OID超时");
			}
			// After 10 redirect rounds the cell gives up, reporting any overload or out-of-service
			// state first.
			if (RECONNECT_OID_FLAG.equals(oid)) {
				if(isServerOverLoad){
					ServerWarningHandler.handleLimit("");
				}
				if(isServerOutOfService){
					ServerWarningHandler.handleOutOfService("");
				}
				throw new IOException("没有可用的服务器资源");
			}
		} else {
			// 不与服务端交互，直接使用CellName作为OID。
			oid = cellName;
		}

		// 填入OID
		if (unitMap != null) {
			// Re-keys every unit under the new OID so that dispatchMap's oid + '/' + unitName
			// lookup finds them.
			Map newUnitMap = new ConcurrentHashMap();
			Iterator iter = unitMap.values().iterator();
			while (iter.hasNext()) {
				CellUnit unit = (CellUnit) iter.next();
				String unitOid = oid + "/" + unit.getName();
				newUnitMap.put(unitOid, unit);
			}
			unitMap = newUnitMap;
		}
	}

	/**
	 * 给子节点返回OID。
	 */
	private void responseOid(String childCellName, String childChannelId)
			throws IOException {
		// A child's OID is this cell's OID plus "." plus the child's cell name.
		String childOid = getOid() + "." + childCellName;
		// 重复名称检查：IP不同且exclusiveOIDAssignment为true时拒绝注册；
		// 否则通知原有通道发生冲突，以新连接为准
		String lastChildChannelId = childOidToChannelId.get(childOid);
		if (lastChildChannelId != null) {
			logger.warn("重复注册的子节点, childOid:[" + childOid + "] oldChannelId:["
					+ lastChildChannelId + "] newChannelId:[" + childChannelId
					+ "]");
			// Compares the host parts of the old and new channel IDs. A name taken from another
			// host is refused when exclusiveOIDAssignment is true, which is the default.
			String lastIP = lastChildChannelId.replaceAll("^.*/(.*):\\d+",
					"$1");
			String newIP = childChannelId.replaceAll("^.*/(.*):\\d+", "$1");
			if (!lastIP.equals(newIP)) {
				IScopeContext context = new DefaultScope();
				IPreferencesService service = Platform.getPreferencesService();
				boolean isExclusive = service.getBoolean(
						"cn.com.drabevia.ab.communication",
						"exclusiveOIDAssignment", true,
						new IScopeContext[] { context });
				if (isExclusive) {
					responseRefuseReason("重复注册的子节点" + childOid
							+ "，该名称已被" + lastChildChannelId + "注册",
							childChannelId);
					return;
				}
			}
			// 向原有通道发送冲突通知
			Properties props = new Properties();
			props.put("cId", lastChildChannelId);
			props.put("collison", "collison");
			try {
				vmChannel.send(props, null);
			} catch (Exception e) {
			}
		}
		synchronized (cellName) {
			Map copy = new HashMap(childOidToChannelId);
			copy.put(childOid, childChannelId);
			childOidToChannelId = Collections.unmodifiableMap(copy);
		}
		// Counted toward the per-minute limit checked in isOverLoad.
		synchronized (registerTime) {
			registerTime.add(System.currentTimeMillis());
		}
		Properties props = new Properties();
		props.put("cId", childChannelId);
		props.put("aOid", childOid);
		props.put("pOid", getOid());
		vmChannel.send(props, null);
		// 触发OID注册事件
		OidRegisterHandler.handleRegisterOid(childOid);
		logger.info("分配下级AB节点'" + childCellName + "'OID为'" + childOid
				+ "'channelId为'" + childChannelId + "',当前客户端连接数量:"
				+ vmChannel.getConnections());

	}

	private void responseRedirectURL(String childCellName, String propChannelId)
			throws IOException {
		Properties props = new Properties();
		props.put("cId", propChannelId);
		// A balance root answers with the server list from ServerUrlProvider; the child's
		// handleMessage then calls redirect with it.
		String urls = ServerUrlProvider.getServerUrls();
		props.put("redirect", urls);

		vmChannel.send(props, null);
		logger.info("分配下级AB节点（cellname='" + childCellName + "', chnnelId='"
				+ propChannelId + "'）" + "的实际服务器地址是" + urls);
	}

	/**
	 * 给子节点返回拒绝注册。
	 */
	private void responseRefuseReason(String reason, String childChannelId)
			throws IOException {
		Properties props = new Properties();
		props.put("cId", childChannelId);
		// rOid ends the child's wait in requestOid and carries the reason text.
		props.put("rOid", reason);
		vmChannel.send(props, null);
	}

	/**
	 * 返回均衡集群的连接数量。
	 */
	private int responseBalanceConnectionNumber(String propCellName,
			String propChannelId) {

		// Returns the cluster count from ServerUrlProvider; -1 makes handleMessage redirect to a
		// fixed default.
		Properties props = new Properties();
		props.put("cId", propChannelId);
		int connectionNumber = ServerUrlProvider.getConnectionNumber();
		return connectionNumber;
	}

	/**
	 * 发送OID申请，连接上端服务器。
	 */
	private void sendOidRequest() throws IOException {
		// The parent reads cellName and checks the mac. It takes the IP from the connection itself
		// and uses the reported ip only in logs.
		Properties props = new Properties();
		props.put("cellName", cellName);
		String ip = getClientIp();
		props.put("ip", ip);
		props.put("mac", getClientMac(ip));
		parentChannel.send(props, null);
	}

	/**
	 * Takes effect only before the first getMQChannelFactory call; element 0 is the factory used.
	 */
	public void setMQChannelFactory(IMQChannelFactory[] mqChannelFactory) {
		this.mqChannelFactory = mqChannelFactory;
	}

	/**
	 * 设定停止时是否向父节点注销OID。
	 * 
	 * @param needUnregisterOid
	 */
	public void setNeedUnregisterOid(boolean needUnregisterOid) {
		this.needUnregisterOid = needUnregisterOid;
	}

	/**
	 * 设定当前节点在网络上端中的类型。
	 * 
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 设定父节点的URL。
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 拆分消息表，然后逐积压转发给子节点。
	 * 
	 * @param sourceOid
	 * @param destinationOid
	 * @param map
	 */
	private void splitAndForwardToChild(String sourceOid,
			String destinationOid, Map map, String childChannelId)
			throws IOException {
		// Each piece carries the same segmentsId, the total count and its own index. A single
		// piece goes out with empty, non-null Properties so forwardToChild sends it instead of
		// splitting again.
		Map[] maps = splitMap(map);
		if (maps.length != 1) {
			String quantity = Integer.toString(maps.length);
			String segmentsId = nextSegmentsId();
			for (int i = 0; i < maps.length; i++) {
				Properties props = new Properties();
				props.put("segmentsId", segmentsId);
				props.put("segmentsQuantity", quantity);
				props.put("segmentIndex", Integer.toString(i));
				forwardToChild(sourceOid, destinationOid, maps[i], props,
						childChannelId);
			}
		} else {
			forwardToChild(sourceOid, destinationOid, map, new Properties(),
					childChannelId); // 确保只拆分一次
		}
	}

	/**
	 * 拆分消息表，然后逐积压转发给上端AB。
	 * 
	 * @param sourceOid
	 * @param destinationOid
	 * @param map
	 */
	private void splitAndForwardToParent(String sourceOid,
			String destinationOid, Map map) throws IOException {
		// Same segment protocol as splitAndForwardToChild, sent toward the parent.
		Map[] maps = splitMap(map);
		if (maps.length != 1) {
			String quantity = Integer.toString(maps.length);
			String segmentsId = nextSegmentsId();
			for (int i = 0; i < maps.length; i++) {
				Properties props = new Properties();
				props.put("segmentsId", segmentsId);
				props.put("segmentsQuantity", quantity);
				props.put("segmentIndex", Integer.toString(i));
				forwardToParent(sourceOid, destinationOid, maps[i], props);
			}
		} else {
			forwardToParent(sourceOid, destinationOid, map, new Properties());
		}
	}

	/**
	 * 启动Cell对象的服务，包括打开消息通道等。
	 */
	public synchronized void start() throws IOException {
		// Order: preStartup listeners, init, parent channel, vm channel, preference listener,
		// started = true, postStartup. Because started is set last, onMessage drops anything that
		// arrives during startup.
		if (started) {
			return;
		}
		for (int i = 0; i < cellListeners.size(); i++) {
			((ICellListener) cellListeners.get(i)).preStartup();
		}
		init();
		if (parentChannel != null && !parentChannel.isStarted()) {
			parentChannel.start();
		    // The message listener is attached after the channel starts, so this cell receives
		    // only what arrives from then on.
		    parentChannel.setMessageListener(this);
		}
		if (vmChannel != null && !vmChannel.isStarted()) {
			String[] args = Platform.getCommandLineArgs();
			boolean noBroker = false;
			for (int i = 0; i < args.length; i++) {
				if ("-noBroker".equals(args[i])) {
					noBroker = true;
					break;
				}
			}
			// With -noBroker the vm channel is created but never started, so no child can connect.
			if (!noBroker) {
				vmChannel.start();
			    vmChannel.setMessageListener(this);
			}
		}
		IScopeContext configurationScope = new ConfigurationScope();
		IEclipsePreferences preferences = configurationScope
				.getNode("cn.com.drabevia.ab.communication");
		preferences
				.addPreferenceChangeListener(new IEclipsePreferences.IPreferenceChangeListener() {

					public void preferenceChange(
							IEclipsePreferences.PreferenceChangeEvent event) {
						// Only changes after start install a throttle; the bps value present at
						// startup is not read here.
						if ("bps".equals(event.getKey())) {
							String bpsStr = (String) event.getNewValue();
							if (bpsStr != null && bpsStr.length() > 0) {
								try {
									long bps = Long.parseLong(bpsStr);
									throttle = new Throttle(bps);
								} catch (NumberFormatException e) {
								}
							}
						}
					}
				});
		started = true;
		for (int i = 0; i < cellListeners.size(); i++) {
			((ICellListener) cellListeners.get(i)).postStartup();
		}

	}

	/**
	 * 停止Cell对象服务，包括关闭消息通道等。
	 */
	public void stop() {
		// started is cleared first so onMessage drops new messages. clearOid runs before the
		// channels stop because it needs a running parent channel to send the unregistration.
		if (!started) {
			return;
		}
		synchronized (this) {
			started = false;
			for (int i = 0; i < cellListeners.size(); i++) {
				((ICellListener) cellListeners.get(i)).preShutdown();
			}
			try {
				clearOid();
			} catch (IOException e) {
				logger.error(e);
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
	 * 注销一个或一组OID相关的Unit。
	 */
	public synchronized void unregisterUnit(String unitOid) {
		// Expects the full "oid/unitName" key used by registerUnit.
		unitMap.remove(unitOid);
	}

	/**
	 * 反注册超时锁。
	 */
	public void unregisterWaitLock(String clientCellOid, String lockId) {
		// Drops the child's entry once its last lock is removed.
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
		if (clientLocks.isEmpty()) {
			waitLockMap.remove(clientCellOid);
		}
	}

	/**
	 * 通知子节点服务器即将重启。
	 */
	public void doNotifyRestart(String message, int timeout) {
		logger.warn("通知ABC，ABS服务器即将重启. ");
		// Refuses new children through isOverLoad, then sends each child's collectLog unit a map
		// whose values are all Strings, as getMapLength expects.
		this.setOverLoad(true);
		Map map = new HashMap();
		map.put("app", "notifyRestart");
		map.put("message", message);
		map.put("timeout", String.valueOf(timeout));
		for (String childOid : CommunicationPlugin.getDefault().getCell()
				.getChildOidList()) {
			try {
				dispatchMap(getOid(), childOid + "/collectLog", map, null);
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * 向所有子节点发送通知。
	 */
	public void doNotify(String message) {
		Map map = new HashMap();
		map.put("app", "notify");
		map.put("message", message);
		// Send failures are ignored, so one unreachable child does not stop the loop.
		for (String childOid : CommunicationPlugin.getDefault().getCell()
				.getChildOidList()) {
			try {
				dispatchMap(getOid(), childOid + "/collectLog", map, null);
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 踢掉指定ABC
	 * 
	 * @param oid
	 * @param message
	 * @param timeout
	 */
	public void doKickOffABC(String oid, String message, int timeout) {

		logger.warn("kick off abc, oid = " + oid);

		// Only a direct child of the plugin's cell is told; any other OID is only logged.
		if (CommunicationPlugin.getDefault().getCell().getChildOidList()
				.contains(oid)) {
			Map map = new HashMap();
			map.put("app", "kickSpecifiedABC");
			map.put("message", message);
			map.put("timeout", String.valueOf(timeout));

			try {
				dispatchMap(getOid(), oid + "/collectLog", map, null);
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * 判断是否是Socket是否通
	 * 
	 * @param url
	 * @return
	 */
	private boolean isSocketConnected(String url) {
		String first = url.split(",")[0].trim();
		String ip = first.replace("tcp://", "").split(":")[0];
		String port = first.replace("tcp://", "").split(":")[1];
		Socket socket = null;
		try {
			socket = new Socket(ip, Integer.parseInt(port));
			socket.setSoTimeout(10000);
			// One urgent byte checks that the connection works; any exception counts as
			// unreachable.
			socket.sendUrgentData(0xFF);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (socket != null) {
				if (!socket.isClosed()) {
					try {
						socket.close();
					} catch (IOException e) {
						socket = null;
					}
				}
			}
		}
		return true;
	}
}
