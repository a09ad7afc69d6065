/*
 * Routes trade calls (create, init, event, message, resume, close) in one of three ways: to the
 * local TradeManager, to a local trade that mirrors a server-side trade, or straight to the remote
 * service. The choice rests on whether the id is held locally, the Selector's level and per-event
 * config for the trade code, and whether this process is the server program. In mirror mode,
 * incoming deltas are committed to the local TradeData and a server trade is created on first use
 * with parent "cloneTradeId". The pending upward deltas go up with the call and are then cleared,
 * and merge-delta operations in the reply are applied back locally. Parent links recorded at
 * creation let keep-alives climb to ancestors, and an oid/view index lets all trades of an oid be
 * listed or closed.
 */
package cn.com.drabevia.ab.trade.local;

import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.delta.DeltaUtil;
import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.resource.ResourcePlugin;
import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.ITradeOperation;
import cn.com.drabevia.ab.trade.ITradeService;
import cn.com.drabevia.ab.trade.TradeOperation;
import cn.com.drabevia.ab.trade.TradePlugin;
import cn.com.drabevia.ab.trade.core.TradeUtils;
import cn.com.drabevia.ab.trade.local.selector.Selector;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;

public class TradeServiceProvider implements ITradeService {

	/**
	 * Period in milliseconds, as Timer.schedule reads it: 1800000 ms is 30 minutes.
	 */
	private static final int DEFAULT_SPAN = 1800000;
	private static final Log logger = LogFactory.getLog(TradeServiceProvider.class);
	/**
	 * -1 marks "not loaded yet"; getCheckSpan loads it from the preference on first use.
	 */
	private long checkSpan = -1;
	/**
	 * oid -> view id -> registered trade ids. Buckets are CopyOnWriteArrayList, so loops over them
	 * see a snapshot while other calls add or remove ids.
	 */
	private ConcurrentHashMap<String, ConcurrentHashMap<String, Collection<String>>> oidToViewidToAllTradeIdMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, Collection<String>>>();
	/**
	 * Child id -> parent id as passed to tradeCreate. A value may be the sentinel
	 * "rootParentTradeId" or "cloneTradeId"; ackTradeAlive does not climb past either.
	 */
	private Map<String, String> relationsChildToParent = new ConcurrentHashMap<String, String>();
	/**
	 * Reverse links, filled only on the locally created path and never keyed by
	 * "rootParentTradeId".
	 */
	private ConcurrentHashMap<String, Collection<String>> relationsParentToChildren = new ConcurrentHashMap<String, Collection<String>>();

	private Selector selector = null;
	/**
	 * Remote service, looked up lazily by getServer and kept once found.
	 */
	private ITradeService server = null;

	private TradeManager tradeManager = null;

	public TradeServiceProvider()
	{
		super();
		// The manager gets a back reference to this provider and must exist before the timer tasks
		// below, which are handed it.
		tradeManager = new TradeManager(this);
		selector = new Selector();
		Timer timer = new Timer("CheckTradeTimer");
		// Each task first runs one period after construction and then repeats at that period; the
		// check span comes from the preference or DEFAULT_SPAN.
		timer.schedule(new TradeTimeoutTask(tradeManager, this), getCheckSpan(), getCheckSpan());
		timer.schedule(new CloneTradeTimeoutTask(tradeManager, this), CloneTradeTimeoutTask.getTimeoutSpan(),
				CloneTradeTimeoutTask.getTimeoutSpan());
	}

	/**
	 * Acks the ancestors first, recursively, then this trade, so activity on a child is also
	 * reported for every real ancestor. Example: C has parent B, and B has parent
	 * "rootParentTradeId"; the call acks B, then C.
	 */
	private void ackTradeAlive(String tradeId)
	{
		if (tradeId == null) {
			return;
		}
		String parentTradeId = relationsChildToParent.get(tradeId);
		if (parentTradeId != null && !"rootParentTradeId".equals(parentTradeId) && !"cloneTradeId".equals(parentTradeId)) {
			ackTradeAlive(parentTradeId);
		}
		tradeManager.ackTradeAlive(tradeId);
	}

	/**
	 * Closes every trade of the oid across all its views. Because each bucket is a
	 * CopyOnWriteArrayList, ids removed while closing do not disturb the loop.
	 */
	void clearTradeIdByOid(String oid)
	{
		ConcurrentHashMap<String, Collection<String>> allview = oidToViewidToAllTradeIdMap.get(oid);
		if (allview == null) {
			return;
		}
		for (Collection<String> col : allview.values()) {
			for (String tradeId : col) {
				closeTrade(tradeId);
			}
		}
	}

	/**
	 * Closes a local trade, closing its server mirror first when it has one. A non-local id is
	 * forwarded to the remote service unless this is the server program. After the null check,
	 * preClose always fires first; the finally block unlinks the trade from its parent and fires
	 * postClose on every path, including a missing server or a failed close.
	 */
	public Map closeTrade(String tradeId)
	{
		if (tradeId == null) {
			return null;
		}
		TradeLifeCycleEventSupport.getInstance().notifyPreClose(tradeId);
		try {
			if (tradeManager.containsTrade(tradeId)) {
				if (tradeManager.getTradeData(tradeId).getServerTradeId() != null) {
					ITradeService serverService = getServer();
					if (serverService == null) {
						logger.error("no server trade service! tradeId = " + tradeId);
						return null;

					}
					// The server id is read from the local TradeData, so the server close has to
					// happen while the trade is still held locally.
					serverService.closeTrade(tradeManager.getTradeData(tradeId).getServerTradeId());
				}
				Map result;
				try {
					result = tradeManager.closeTrade(tradeId);
				} catch (Throwable e) {
					logger.error(e.getMessage(), e);
					return null;
				}
				return result;
			}
			else if (selector.isServerProgram()) {
				return null;
			}
			else {
				ITradeService serverService = getServer();
				if (serverService == null) {
					logger.error("no server trade service! tradeId = " + tradeId);
					return null;
				}
				return serverService.closeTrade(tradeId);
			}

		} finally {
			String parentId = relationsChildToParent.remove(tradeId);
			// Trades whose parent is the root sentinel never got a children bucket, so there is
			// nothing to unlink.
			if (parentId != null && !parentId.equals("rootParentTradeId")) {
				Collection<String> siblings = relationsParentToChildren.get(parentId);
				if (siblings != null) {
					siblings.remove(tradeId);
				}

			}
			TradeLifeCycleEventSupport.getInstance().notifyPostClose(tradeId);
		}
	}

	private ITradeOperation confirmCloseTrade()
	{
		return new TradeOperation(ITradeOperation.TYPE_EXIT, "confirm", null, null, null, null);
	}

	private ITradeOperation[] exceptionInfoToUI(String info)
	{

		return new ITradeOperation[] { infoToUI("error", "错误", info) };
	}

	/**
	 * Flattens the oid/view index into a new list. registerTradeId does not check for duplicates,
	 * so an id added twice appears twice.
	 */
	public List<String> getAllTradeIdList()
	{
		List<String> result = new ArrayList<String>();
		for (ConcurrentHashMap<String, Collection<String>> map : oidToViewidToAllTradeIdMap.values()) {
			for (Collection<String> tradeIdList : map.values()) {
				result.addAll(tradeIdList);
			}
		}
		return result;
	}

	private long getCheckSpan()
	{
		if (checkSpan == -1) {
			loadTimeoutSpan();
		}
		return checkSpan;
	}

	/**
	 * Returns a copy of the recorded children, or an empty list. Only trades created on the local
	 * path with a non-root parent are recorded here.
	 */
	public List<String> getChildrenTradeIdList(String refTradeId)
	{
		List<String> result = new ArrayList<String>();
		Collection<String> siblings = relationsParentToChildren.get(refTradeId);
		if (siblings != null) {
			result.addAll(siblings);
		}

		return result;
	}

	/**
	 * Keeps only TYPE_MERGE_DELTA operations, parses each value as delta CSV, and drops any value
	 * that DeltaUtil turns into null.
	 */
	private IDelta[] getDownwardDeltaArray(ITradeOperation[] operations)
	{
		List deltaList = new ArrayList();
		for (int i = 0; i < operations.length; i++) {
			ITradeOperation operation = operations[i];
			if (operation.getType() == ITradeOperation.TYPE_MERGE_DELTA) {
				String deltaCsv = operation.getValue();
				IDelta delta = DeltaUtil.createDelta(deltaCsv);
				if (delta != null) {
					deltaList.add(delta);
				}
			}
		}
		return (IDelta[]) deltaList.toArray(new IDelta[deltaList.size()]);
	}

	private ITradeService getServer()
	{
		// A failed lookup is not cached, so every later call retries until a "remote" service is
		// registered.
		if (server == null) {
			server = TradePlugin.getDefault().getTradeService("remote");
		}
		return server;
	}

	/**
	 * Returns the whole bucket (view) that contains refId, refId included. The first matching
	 * bucket wins; the result is empty when no bucket has it.
	 */
	public List<String> getTellerTradeIdList(String refId)
	{
		List<String> result = new ArrayList<String>();
		for (ConcurrentHashMap<String, Collection<String>> map : oidToViewidToAllTradeIdMap.values()) {
			for (Collection<String> tradeIdList : map.values()) {
				if (tradeIdList.contains(refId)) {
					result.addAll(tradeIdList);
					return result;
				}
			}
		}

		return result;
	}

	/**
	 * Value of the first TYPE_SET_TRADE_ID operation, or null when there is none or the array is
	 * null.
	 */
	private String getTradeId(ITradeOperation[] operations)
	{
		if (operations == null) {
			return null;
		}
		for (int i = 0; i < operations.length; i++) {
			ITradeOperation operation = operations[i];
			if (operation.getType() == ITradeOperation.TYPE_SET_TRADE_ID) {
				return operation.getValue();
			}
		}
		return null;

	}

	public TradeManager getTradeManager()
	{
		return tradeManager;
	}

	private ITradeOperation infoToUI(String type, String title, String value)
	{
		return new TradeOperation(ITradeOperation.TYPE_SHOW_PROMPT, type, title, value, null, null);
	}

	/**
	 * Synchronized and re-checked, so concurrent first calls load only once. A missing or
	 * non-numeric preference leaves DEFAULT_SPAN; "60000" gives one minute.
	 */
	private synchronized void loadTimeoutSpan()
	{
		if (checkSpan != -1) {
			return;
		}
		checkSpan = DEFAULT_SPAN;
		String spanStr = LocalTradePlugin.getDefault().getPreference("tradeTimeout.checkSpan");
		if (spanStr != null) {
			try {
				checkSpan = Long.parseLong(spanStr);
			} catch (NumberFormatException e) {
				// ignore
			}
		}
	}

	/**
	 * Routing order: a local trade with level "local" runs locally for every event. Next, a local
	 * trade whose selector marks this event name (from componentId and eventType) as local also
	 * runs locally. Any other local trade is mirrored to the server. An unknown id either gets a
	 * timeout answer on the server program or is proxied to the remote service.
	 */
	public ITradeOperation[] onEvent(String tradeId, String componentId, String eventType, String[] deltaArray)
	{
		if (tradeManager.containsTrade(tradeId)) {// 本地交易

			String tradeCode = tradeManager.getTradeData(tradeId).getTradeCode();
			String tradeLevelConfig = selector.getTradeLevelConfig(tradeCode);

			if (tradeLevelConfig.equals("local")) {
				ITradeOperation[] eventOperations;
				try {
					eventOperations = tradeManager.onEvent(tradeId, componentId, eventType, deltaArray);
				} catch (Throwable e) {
					// Local handler failures become an error prompt; no keep-alive is recorded for
					// a failed event.
					return exceptionInfoToUI(e.getMessage());
				}
				ackTradeAlive(tradeId);
				return eventOperations;
			}
			if (selector.isLocalHandleEvent(tradeCode, TradeUtils.getEventName(componentId, eventType))) {
				ITradeOperation[] eventOperations = null;
				try {
					eventOperations = tradeManager.onEvent(tradeId, componentId, eventType, deltaArray);
				} catch (Throwable e) {
					return exceptionInfoToUI(e.getMessage());
				}
				ackTradeAlive(tradeId);
				return eventOperations;
			}

			// 克隆
			TradeData tradeData = tradeManager.getTradeData(tradeId);
			// The deltas are committed to the local copy first. The server receives
			// getUpwardDeltaArray below, not the raw deltaArray.
			for (int i = 0; i < deltaArray.length; i++) {
				IDelta delta = DeltaUtil.createDelta(deltaArray[i]);
				if (delta != null) {
					tradeData.commitDelta(delta);
				}
			}
			ITradeService serverService = getServer();
			if (serverService == null) {
				logger.error("no server trade service! tradeId = " + tradeId);
				return exceptionInfoToUI("无法找到远程服务,不能处理交易!");
			}
			// The server mirror is created on first use. If the reply has no SET_TRADE_ID, the id
			// stays null and creation is retried on the next call.
			if (tradeData.getServerTradeId() == null) {
				ITradeOperation[] createOperations = serverService.tradeCreate(tradeData.getTradeCode(), null, null, null,
						tradeData.getTradeListener(), "cloneTradeId");
				tradeData.setServerTradeId(getTradeId(createOperations));
			}
			ITradeOperation[] eventOperations = serverService.onEvent(tradeData.getServerTradeId(), componentId,
					eventType, tradeData.getUpwardDeltaArray());
			// Cleared right after sending, so the same upward deltas are not resent on the next
			// call.
			tradeData.clearUpwardDelta();
			// Merge deltas in the reply update the local copy, and the full reply is still
			// returned to the caller.
			IDelta[] downwardDeltaArray = getDownwardDeltaArray(eventOperations);
			for (int i = 0; i < downwardDeltaArray.length; i++) {
				tradeData.mergeDelta(downwardDeltaArray[i]);
			}
			ackTradeAlive(tradeId);
			return eventOperations;
		}
		else if (selector.isServerProgram()) {// 服务器端要求本地
			// On the server program an unknown id is treated as an ended trade. The user gets a
			// timeout prompt followed by an exit confirmation.
			return new ITradeOperation[] { infoToUI("error", "错误", "操作超时,交易已经终止,请重新操作."), confirmCloseTrade() };
		}
		else {// 本地当做代理
			// Pure proxy: the deltas pass through unchanged and no keep-alive is recorded, since
			// nothing is held locally.
			ITradeService serverService = getServer();
			if (serverService == null) {
				logger.error("no server trade service! tradeId = " + tradeId);
				return exceptionInfoToUI("无法找到远程服务,不能处理交易!");
			}
			ITradeOperation[] eventOperations = serverService.onEvent(tradeId, componentId, eventType, deltaArray);
			return eventOperations;
		}
	}

	/**
	 * Same routing as onEvent. The selector's per-event check uses the fixed name "onMessage".
	 */
	public ITradeOperation[] onMessage(String tradeId, String app, String message, String[] deltaArray)
	{
		if (tradeManager.containsTrade(tradeId)) {// 本地交易

			String tradeCode = tradeManager.getTradeData(tradeId).getTradeCode();
			String tradeLevelConfig = selector.getTradeLevelConfig(tradeCode);

			if (tradeLevelConfig.equals("local")) {
				ITradeOperation[] eventOperations;
				try {
					eventOperations = tradeManager.onMessage(tradeId, app, message, deltaArray);
				} catch (Throwable e) {
					return exceptionInfoToUI(e.getMessage());
				}
				ackTradeAlive(tradeId);
				return eventOperations;
			}

			if (selector.isLocalHandleEvent(tradeCode, "onMessage")) {
				ITradeOperation[] eventOperations = null;
				try {
					eventOperations = tradeManager.onMessage(tradeId, app, message, deltaArray);
				} catch (Throwable e) {
					return exceptionInfoToUI(e.getMessage());
				}
				ackTradeAlive(tradeId);
				return eventOperations;
			}

			// 克隆
			TradeData tradeData = tradeManager.getTradeData(tradeId);
			for (int i = 0; i < deltaArray.length; i++) {
				IDelta delta = DeltaUtil.createDelta(deltaArray[i]);
				if (delta != null) {
					tradeData.commitDelta(delta);
				}
			}
			ITradeService serverService = getServer();
			if (serverService == null) {
				logger.error("no server trade service! tradeId = " + tradeId);
				return exceptionInfoToUI("无法找到远程服务,不能处理交易!");
			}
			if (tradeData.getServerTradeId() == null) {
				ITradeOperation[] createOperations = serverService.tradeCreate(tradeData.getTradeCode(), null, null, null,
						tradeData.getTradeListener(), "cloneTradeId");
				tradeData.setServerTradeId(getTradeId(createOperations));
			}
			ITradeOperation[] eventOperations = serverService.onMessage(tradeData.getServerTradeId(), app, message,
					tradeData.getUpwardDeltaArray());
			tradeData.clearUpwardDelta();
			IDelta[] downwardDeltaArray = getDownwardDeltaArray(eventOperations);
			for (int i = 0; i < downwardDeltaArray.length; i++) {
				tradeData.mergeDelta(downwardDeltaArray[i]);
			}
			ackTradeAlive(tradeId);
			return eventOperations;
		}
		else if (selector.isServerProgram()) {// 服务器端要求本地
			return new ITradeOperation[] { infoToUI("error", "错误", "操作超时,交易已经终止,请重新操作."), confirmCloseTrade() };
		}
		else {// 本地当做代理
			ITradeService serverService = getServer();
			if (serverService == null) {
				logger.error("no server trade service! tradeId = " + tradeId);
				return exceptionInfoToUI("无法找到远程服务,不能处理交易!");
			}
			ITradeOperation[] eventOperations = serverService.onMessage(tradeId, app, message, deltaArray);
			return eventOperations;
		}
	}

	/**
	 * Same routing with the event name "onResume". This call carries no incoming deltas, so the
	 * mirror path commits none, and the server id is taken from the first SET_TRADE_ID inline.
	 */
	public ITradeOperation[] onResume(String tradeId, Map suspendResult)
	{
		if (tradeManager.containsTrade(tradeId)) {// 本地交易
			String tradeCode = tradeManager.getTradeData(tradeId).getTradeCode();
			String tradeLevelConfig = selector.getTradeLevelConfig(tradeCode);
			if (tradeLevelConfig.equals("local")) {
				ITradeOperation[] eventOperations;
				try {
					eventOperations = tradeManager.onResume(tradeId, suspendResult);
				} catch (Throwable e) {
					return exceptionInfoToUI(e.getMessage());
				}
				ackTradeAlive(tradeId);
				return eventOperations;
			}
			if (selector.isLocalHandleEvent(tradeCode, "onResume")) {
				ITradeOperation[] eventOperations = null;
				try {
					eventOperations = tradeManager.onResume(tradeId, suspendResult);
				} catch (Throwable e) {
					return exceptionInfoToUI(e.getMessage());
				}
				ackTradeAlive(tradeId);
				return eventOperations;
			}
			// 克隆
			TradeData tradeData = tradeManager.getTradeData(tradeId);
			ITradeService serverService = getServer();
			if (serverService == null) {
				logger.error("no server trade service! tradeId = " + tradeId);
				return exceptionInfoToUI("无法找到远程服务,不能处理交易!");
			}
			if (tradeData.getServerTradeId() == null) {
				ITradeOperation[] initOperations = serverService.tradeCreate(tradeData.getTradeCode(), null, null, null,
						tradeData.getTradeListener(), "cloneTradeId");
				for (int i = 0; i < initOperations.length; i++) {
					ITradeOperation operation = initOperations[i];
					if (operation.getType() == ITradeOperation.TYPE_SET_TRADE_ID) {
						tradeData.setServerTradeId(operation.getValue());
						break;
					}
				}
			}
			ITradeOperation[] eventOperations = serverService.onResume(tradeData.getServerTradeId(), suspendResult);
			// onResume carries no deltas, so pending upward deltas stay for the next event or message.
			IDelta[] downwardDeltaArray = getDownwardDeltaArray(eventOperations);
			for (int i = 0; i < downwardDeltaArray.length; i++) {
				tradeData.mergeDelta(downwardDeltaArray[i]);
			}
			ackTradeAlive(tradeId);
			return eventOperations;
		}
		else if (selector.isServerProgram()) {// 服务器端要求本地
			return new ITradeOperation[] { infoToUI("error", "错误", "操作超时,交易已经终止,请重新操作."), confirmCloseTrade() };
		}
		else {// 本地当做代理
			ITradeService serverService = getServer();
			if (serverService == null) {
				logger.error("no server trade service! tradeId = " + tradeId);
				return exceptionInfoToUI("无法找到远程服务,不能处理交易!");
			}
			ITradeOperation[] eventOperations = serverService.onResume(tradeId, suspendResult);
			return eventOperations;
		}
	}

	/**
	 * A null view id is stored under "". The putIfAbsent-then-get steps make concurrent callers
	 * share whichever bucket was stored first. Ids are appended without a duplicate check.
	 */
	void registerTradeId(String oid, String viewid, String tradeId)
	{
		viewid = viewid == null ? "" : viewid;
		ConcurrentHashMap<String, Collection<String>> viewIdToall = oidToViewidToAllTradeIdMap.get(oid);
		if (viewIdToall == null) {
			oidToViewidToAllTradeIdMap.putIfAbsent(oid, new ConcurrentHashMap<String, Collection<String>>());
			viewIdToall = oidToViewidToAllTradeIdMap.get(oid);
		}

		Collection<String> all = viewIdToall.get(viewid);
		if (all == null) {
			viewIdToall.putIfAbsent(viewid, new CopyOnWriteArrayList<String>());
			all = viewIdToall.get(viewid);
		}
		all.add(tradeId);
	}

	/**
	 * A name starting with '/' is evaluated as a path; any other name is resolved as a class
	 * resource. Any failure returns "" and logs a warning for a missing file or an error
	 * otherwise, so callers must treat "" as unresolved.
	 */
	public String resolveTradeResource(String tradeCode, String fileName)
	{
		String result;
		try {
			if (fileName.length() > 0 && fileName.charAt(0) == '/') {
				result = ResourcePlugin.getDefault().evaluatePath(tradeCode, fileName);
			}
			else {
				result = ResourcePlugin.getDefault().resolveClassResouce(tradeCode, fileName);
			}
		} catch (Throwable e) {
			if (e instanceof FileNotFoundException) {
				logger.warn("资源文件不存在,交易:" + tradeCode + ",文件:" + fileName);
			}
			else {
				logger.error("解析资源文件错误,交易:" + tradeCode + ",文件:" + fileName, e);
			}
			return ""; // 解析异常返回空字符串
		}
		if (logger.isDebugEnabled()) {
			logger.debug("解析资源文件路径,交易:" + tradeCode + ",文件:" + fileName + ",结果:" + result);
		}
		return result;
	}

	/**
	 * Creates a trade after two gates: out-of-service and null code. A trade the selector creates
	 * locally gets only a local id. Any other trade gets a local mirror plus a server trade, and
	 * the server's reply is returned with the server id replaced by the local one.
	 */
	public ITradeOperation[] tradeCreate(String tradeCode, Map importVars, String[] exportVarNames, String[] deltaArray,
			ITradeIssueListener tradeListener, String parentTradeId)
	{
		// While the cell is out of service, codes not exempted by filterTrades are refused. The
		// prompt carries sleepAndExit=true in CSV properties and no trade is created.
		if (CommunicationPlugin.getDefault().getCell().getOutOfService() && filterTrades(tradeCode)) {
			Map props = new HashMap();
			props.put("sleepAndExit", "true");
			ITradeOperation showWarning = new TradeOperation(ITradeOperation.TYPE_SHOW_PROMPT, "warn", "警告",
					"服务器目前拒绝发起新的交易，请稍后再试。\n3秒钟后该交易将自动关闭！", CsvUtil.mapToCsv(props), null);
			ITradeOperation[] ret = { showWarning };
			return ret;
		}
		if (tradeCode == null) {
			return new ITradeOperation[] { exceptionInfoToUI("无法识别的交易代码:" + tradeCode)[0],
					new TradeOperation(ITradeOperation.TYPE_EXIT, null, null, null, null, null) };
		}
		// Only here does the cell type count: the flag passed is true unless the cell type is
		// "top". On both paths, the last flag is set when the parent is the clone sentinel.
		if (selector.isLocalCreateTrade(tradeCode)) {
			String tradeId;
			try {
				tradeId = tradeManager.createTrade(tradeCode, importVars, exportVarNames, deltaArray, tradeListener,
						!"top".equals(selector.getCellType()), "cloneTradeId".equals(parentTradeId));
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
				return new ITradeOperation[] { exceptionInfoToUI(e.getMessage())[0],
						new TradeOperation(ITradeOperation.TYPE_EXIT, null, null, null, null, null) };
			}
			// Parent links go both ways, but only for a real parent, not the root sentinel.
			if (parentTradeId != null && !"rootParentTradeId".equals(parentTradeId)) {
				relationsChildToParent.put(tradeId, parentTradeId);
				Collection siblings = relationsParentToChildren.get(parentTradeId);
				if (siblings == null) {
					relationsParentToChildren.putIfAbsent(parentTradeId, new CopyOnWriteArrayList<String>());
					siblings = relationsParentToChildren.get(parentTradeId);
				}
				siblings.add(tradeId);
			}
			ITradeOperation retTradeId = new TradeOperation(ITradeOperation.TYPE_SET_TRADE_ID, null, null, tradeId, null,
					null);
			ITradeOperation[] ret = { retTradeId };
			return ret;
		}
		String localTradeId;
		try {
			// On the mirror path the flag that follows the listener is always true.
			localTradeId = tradeManager.createTrade(tradeCode, importVars, exportVarNames, deltaArray, tradeListener,
					true, "cloneTradeId".equals(parentTradeId));
		} catch (Throwable e) {
			return new ITradeOperation[] { exceptionInfoToUI(e.getMessage())[0],
					new TradeOperation(ITradeOperation.TYPE_EXIT, null, null, null, null, null) };
		}
		// Only the child-to-parent link is kept here, even for the root sentinel, so
		// getChildrenTradeIdList does not list these trades.
		if (parentTradeId != null) {
			relationsChildToParent.put(localTradeId, parentTradeId);
		}
		ITradeService serverService = getServer();
		if (serverService == null) {
			logger.error("no server trade service! create " + tradeCode + " failed.");
			return new ITradeOperation[] { exceptionInfoToUI("无法找到远程服务,不能处理交易!")[0],
					new TradeOperation(ITradeOperation.TYPE_EXIT, null, null, null, null, null) };
		}
		// The server trade always gets "cloneTradeId" as its parent, whatever parent the caller
		// passed.
		ITradeOperation[] createOperations = serverService.tradeCreate(tradeCode, importVars, exportVarNames,
				deltaArray, tradeListener, "cloneTradeId");
		String serverTradeId = null;
		// Only the first SET_TRADE_ID is swapped for the local id, so the caller sees only the
		// local id. If there is none, the server id stays null and is created lazily later.
		for (int i = 0; i < createOperations.length; i++) {
			ITradeOperation operation = createOperations[i];
			if (operation.getType() == ITradeOperation.TYPE_SET_TRADE_ID) {
				serverTradeId = operation.getValue();
				ITradeOperation setLocalTradeId = new TradeOperation(ITradeOperation.TYPE_SET_TRADE_ID, null, null,
						localTradeId, null, null);
				createOperations[i] = setLocalTradeId;
				break;
			}
		}
		tradeManager.getTradeData(localTradeId).setServerTradeId(serverTradeId);
		return createOperations;
	}

	/**
	 * Returns false when the code is listed, case-insensitively, in the comma-separated
	 * outOfServiceTrades preference; listed codes may still be created while out of service.
	 * Example: "T100,T200" with code "t200" gives false. Only the whole string is trimmed, so a
	 * space after a comma becomes part of the entry.
	 */
	private boolean filterTrades(String tradeCode)
	{
		String[] outOfServiceTrades = Platform.getPreferencesService()
				.getString("cn.com.drabevia.ab.trade.local", "outOfServiceTrades", "", null).trim().split(",");
		for (int i = 0; i < outOfServiceTrades.length; i++) {
			if (outOfServiceTrades[i].equalsIgnoreCase(tradeCode))
				return false;
		}
		return true;
	}

	/**
	 * Init records no keep-alive on any path. A null id means creation produced no trade id.
	 */
	public ITradeOperation[] tradeInit(String tradeId)
	{
		if (tradeId == null) {
			return new ITradeOperation[] { infoToUI("error", "错误", "交易没有创建成功"), confirmCloseTrade() };
		}
		if (tradeManager.containsTrade(tradeId)) {// 本地交易
			String tradeCode = tradeManager.getTradeData(tradeId).getTradeCode();
			String tradeLevelConfig = selector.getTradeLevelConfig(tradeCode);
			if (tradeLevelConfig.equals("local")) {
				ITradeOperation[] eventOperations;
				try {
					eventOperations = tradeManager.initTrade(tradeId);
				} catch (Throwable e) {
					// Only this path puts the exception class name in the prompt along with the
					// message.
					return exceptionInfoToUI("Exception:" + e.getClass().getName() + "\n"
							+ "reason:" + e.getMessage());
				}
				return eventOperations;
			}
			if (selector.isLocalHandleEvent(tradeCode, "init")) {
				ITradeOperation[] eventOperations = null;
				try {
					eventOperations = tradeManager.initTrade(tradeId);
				} catch (Throwable e) {
					return exceptionInfoToUI(e.getMessage());
				}
				return eventOperations;
			}
			// 克隆
			TradeData tradeData = tradeManager.getTradeData(tradeId);
			ITradeService serverService = getServer();
			if (serverService == null) {
				logger.error("no server trade service! tradeId = " + tradeId);
				return exceptionInfoToUI("无法找到远程服务,不能处理交易!");
			}
			if (tradeData.getServerTradeId() == null) {
				ITradeOperation[] createOperations = serverService.tradeCreate(tradeData.getTradeCode(), null, null,
						null, tradeData.getTradeListener(), "cloneTradeId");
				tradeData.setServerTradeId(getTradeId(createOperations));
			}
			// The server init call takes no deltas. The local upward deltas are cleared
			// afterwards, and merge deltas in the reply are applied as usual.
			ITradeOperation[] eventOperations = serverService.tradeInit(tradeData.getServerTradeId());
			tradeData.clearUpwardDelta();
			IDelta[] downwardDeltaArray = getDownwardDeltaArray(eventOperations);
			for (int i = 0; i < downwardDeltaArray.length; i++) {
				tradeData.mergeDelta(downwardDeltaArray[i]);
			}
			return eventOperations;
		}
		else if (selector.isServerProgram()) {// 服务器端要求本地
			return new ITradeOperation[] { infoToUI("error", "错误", "操作超时,交易已经终止,请重新操作."), confirmCloseTrade() };
		}
		else {// 本地当做代理
			ITradeService serverService = getServer();
			if (serverService == null) {
				logger.error("no server trade service! tradeId = " + tradeId);
				return exceptionInfoToUI("无法找到远程服务,不能处理交易!");
			}
			ITradeOperation[] eventOperations = serverService.tradeInit(tradeId);
			return eventOperations;
		}
	}

	/**
	 * A null oid or view id does nothing. An emptied view bucket is removed, and then an emptied
	 * oid entry, so the index keeps no empty maps.
	 */
	void unregisterTradeId(String oid, String viewid, String tradeId)
	{
		if (oid == null || viewid == null) {
			return;
		}

		ConcurrentHashMap<String, Collection<String>> viewIdToall = oidToViewidToAllTradeIdMap.get(oid);
		if (viewIdToall == null) {
			return;
		}
		Collection<String> all = viewIdToall.get(viewid);
		if (all == null) {
			return;
		}
		all.remove(tradeId);
		if (all.isEmpty()) {
			viewIdToall.remove(viewid);
			if (viewIdToall.isEmpty()) {
				oidToViewidToAllTradeIdMap.remove(oid);
			}
		}
	}

	/**
	 * Copies all ids of the oid across its views into a new list, which is empty for an unknown
	 * oid.
	 */
	public List<String> getTradeIdListByOid(String oid)
	{
		List<String> result = new ArrayList<String>();
		ConcurrentHashMap<String, Collection<String>> allview = oidToViewidToAllTradeIdMap.get(oid);
		if (allview == null) {
			return result;
		}
		for (Collection<String> col : allview.values()) {
			result.addAll(col);
		}
		return result;
	}
}
