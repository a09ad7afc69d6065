/*
 * Runs one trade on the server and links it to the client: trade code calls methods here, and most
 * of them either change trade data or add a numbered UI operation to operationList. Client input
 * arrives through onEvent, onMessage and onResume. These commit uploaded deltas into tradeData and
 * then call the trade's methods by reflection through reflectCallMethod, which clears the queue
 * first and returns what the handler queued, with exceptions turned into prompt operations.
 * Methods that need an answer from the client first flush the queue to the trade's issue listener
 * and then make a blocking call, where an EOFException becomes TradeBreakException. setTrade and
 * setTradeData must be called before most methods, because they read trade and tradeData without
 * null checks. Store data lives in tradeData under the pseudo component "#storeData#", and the
 * log4j MDC carries the logging context between prepareMDC and cleanMDC.
 */
package cn.com.drabevia.ab.trade.local;

import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.delta.DeltaUtil;
import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.key.IMessageApps;
import cn.com.drabevia.ab.key.VerifyResult;
import cn.com.drabevia.ab.resource.dictionary.DictionaryManager;
import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.ITradeOperation;
import cn.com.drabevia.ab.trade.TradeOperation;
import cn.com.drabevia.ab.trade.core.IDeviceManager;
import cn.com.drabevia.ab.trade.core.IResourceManager;
import cn.com.drabevia.ab.trade.core.ITradeContainer;
import cn.com.drabevia.ab.trade.core.ITradeMessageSender;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.TradeRequisiteException;
import cn.com.drabevia.ab.trade.core.TradeUtils;
import cn.com.drabevia.ab.trade.core.component.Fragment;
import cn.com.drabevia.ab.trade.monitor.TradeMonitorEvent;
import cn.com.drabevia.ab.trade.monitor.TradeMonitorPlugin;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Log4JLogger;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IScopeContext;

public class TradeContainer implements ITradeContainer {

	/**
	 * Key names used to read the teller, branch and zone out of teller info come from the
	 * "Trade.setting" preferences, with defaults G_BRANCH, G_TELLER and G_ZONE, read once at class
	 * load; referring to TRADEQUALIFIER before its declaration works because it is a compile-time
	 * constant.
	 */
	private static String branchKey = Platform.getPreferencesService()
			.getString(TradeContainer.TRADEQUALIFIER, "branchKey", "G_BRANCH",
					new IScopeContext[] { new DefaultScope() });

	private static final String CUSTOMERINFO = "customerInfo";
	// 操作日志记录
	private static final Log logger = LogFactory
			.getLog(TradeContainer.class);
	private static final String TELLERINFO = "tellerInfo";
	private static String tellerKey = Platform.getPreferencesService()
			.getString(TradeContainer.TRADEQUALIFIER, "tellerKey", "G_TELLER",
					new IScopeContext[] { new DefaultScope() });
	private final static String TRADEQUALIFIER = "Trade.setting";
	private static String zoneKey = Platform.getPreferencesService()
			.getString(TradeContainer.TRADEQUALIFIER, "zoneKey", "G_ZONE",
					new IScopeContext[] { new DefaultScope() });

	private IDeviceManager deviceDriverManager;
	private Mapper mapper = null;
	// 界面操作列表
	private List operationList = new LinkedList();

	private IResourceManager resourceManager = new ResourceManager();
	
	// 交易对象
	private Trade trade;
	// 交易数据
	private TradeData tradeData;

	/**
	 * Supplies the operation size limit and forwards monitor notifications.
	 */
	private TradeManager host;

	public TradeContainer(TradeManager host) {
		this.host = host;
	}

	public TradeManager getTradeManager() {
		return host;
	}

	/**
	 * 异步新打交易，即原交易不影响新交易的运行。 tradecode
	 * 交易代码 tradename 窗口显示名称 infomap 传递初始值 style 打开风格
	 */
	public void asyncOpenTrade(String tradecode, String tradename, Map infomap,
			String style) {
		// Queued as type 7 with the initial values packed into CSV; the current trade keeps
		// running, while exitAndOpenTrade and suspendAndOpenTrade break out of it.
		doUIOperation(7, tradecode, tradename, CsvUtil.mapToCsv(infomap), null,
				style);

	}

	/**
	 * 捕获当前客户端屏幕并保存为图像。
	 * @param type
	 *            TYPE:String 捕获当前屏幕保存的格式。
	 * @param filepath
	 *            TYPE:String 捕获当前屏幕并保存成为图像文件的文件路径，可以为空。
	 * @return String 返回图像文件的路径。
	 * @throws IOException 与客户端通讯失败时抛出此异常。            
	 * */
	public String captureTradeScreen(String type, String filepath)
			throws IOException {
		if (filepath == null)
			filepath = "";
		ITradeIssueListener tradeListener = getTradeData().getTradeListener();
		if (tradeListener == null)
			throw new IOException("0028 该交易失去客户端ISSUE监听器联系");
		// Queued operations are flushed before the blocking device call so the client applies them
		// before capturing; a closed connection (EOFException) ends the trade's method with
		// TradeBreakException.
		flushOperation();
		try {
			return tradeListener.callDevice("CaptureScreen", new String[] {
					type, filepath });
		} catch (EOFException e) {
			logger.info("客户端强行关闭");
			throw new TradeBreakException();
		}
	}

	/**
	 * 清理日志系统MDC的相关信息
	 */
	private void cleanMDC() {
		// Removes all six keys that prepareMDC may set, so a reused thread does not carry this
		// trade's teller or ids into unrelated log lines.
		MDC.remove("ab.teller");
		MDC.remove("ab.tradeClass");
		MDC.remove("ab.tradeId");
		MDC.remove("ab.zone");
		MDC.remove("ab.branch");
		MDC.remove("ab.seqno");
	}

	/**
	 * 清除客户信息
	 */
	public void clearCustomerInfo() {
		// Clears the box entry keyed by the client's G_ABC_OID, then queues a type 12 operation
		// carrying an empty map so the client drops its copy as well.
		CustomerInfoBox.clearCustomerInfo(getStoreData("G_ABC_OID"));
		String customerInfoCsv = CsvUtil.mapToCsv(new Hashtable());

		doUIOperation(12, null, null, customerInfoCsv,
				null, null);
	}

	/**
	 * 关闭issue对话框 Close issue dialog
	 * 
	 * @param infoID
	 */
	public void closeInfo(String infoID) {
		// A null or empty id and a missing listener are ignored; I/O errors other than EOF are
		// only logged, whereas the dialog methods let them propagate.
		if (infoID == null || infoID.length() == 0)
			return;
		ITradeIssueListener tradeListener = getTradeData().getTradeListener();
		if (tradeListener == null)
			return;
		flushOperation();
		try {
			tradeListener.closeInfo(infoID);
		} catch (EOFException e) {
			logger.info("客户端强行关闭");
			throw new TradeBreakException();
		} catch (IOException e) {
			logger.error("关闭issue对话框异常", e);
		}
	}

	/**
	 * 关闭交易
	 */
	public Map closeTrade() {
		// Any Throwable from clearing is only logged as a warning, so the export values are still
		// returned afterwards; they are read from tradeData and store data, not from the cleared
		// trade object.
		try {
			prepareMDC();
			logger.info("关闭交易");
			// 清理交易对象
			trade.clear();
			tradeData.getTradeListener().clear();
		} catch (Throwable e) {
			logger.warn("交易退出时发生异常。\n交易代码："
					+ tradeData.getTradeCode() + "\n交易id："
					+ tradeData.getTradeId() + "\n错误信息：" + e.getMessage());
		} finally {
			cleanMDC();
		}

		// 返回出参
		if (tradeData.getExportVarNames() != null)
			return getExportVar(tradeData.getExportVarNames());
		else
			return null;
	}

	/**
	 * 根据“组件ID”向客户端发送客户端定义的命令
	 */
	public void command(String cmptID, String cmdstr, String... param) {
		// All parameters travel as one CSV string in the value slot of a type 11 operation.
		doUIOperation(11, cmptID, cmdstr, CsvUtil
				.stringArrayToCsv(param), null, null);

	}

	/**
	 * 发送差量信息
	 */
	public void delta(IDelta delta) {
		// Committed to the server-side data first so later reads see the new value, then queued as
		// a type 4 operation for the client.
		getTradeData().commitDelta(delta);
		doUIOperation(4, null, null, delta.toCsv(), null,
				null);
	}

	/**
	 * 发送差量信息
	 */
	public void delta(IDelta delta, boolean refresh) {
		getTradeData().commitDelta(delta);
		// With refresh false the misc field carries "delta_no_refresh"; with true it is null, the
		// same as delta(IDelta).
		doUIOperation(4, null, null, delta.toCsv(), refresh ? null
				: "delta_no_refresh", null);
	}

	/**
	 * 把界面操作添加进操作队列 type:操作类型 compoID:组件ID key:组件属性 value:组件属性值 misc:杂项 opentype:打开风格
	 */
	private void doUIOperation(int type, String compoID, String key,
			String value, String misc, String opentype) {
		// Checked before adding, so the list can hold one more than the limit: with a limit of 100
		// the add at size 100 succeeds and the call at size 101 throws. An Error is thrown, so
		// catch (Exception) blocks do not absorb it; raised inside a handler it reaches
		// reflectCallMethod wrapped in InvocationTargetException.
		if (operationList.size() > host.getTradeOperationSizeLimit()) {
			logger.error("交易请求处理存在问题，生成的TradeOperaion数量超过了"
					+ host.getTradeOperationSizeLimit() + ", thread="
					+ Thread.currentThread().getName() + ", tradeCode="
					+ tradeData.getTradeCode() + " ,tradeId="
					+ tradeData.getTradeId());

			throw new Error("交易存在异常，与科技人员联系！\n"
					+ "请终止该交易，并确认账务信息！");

		}
		operationList.add(new TradeOperation(type, compoID, key, value, misc,
				opentype));
	}

	/**
	 * 退出交易(status为0时强制退出，其它值视为非正常退出)
	 * 
	 * @param status
	 */
	public void exit(int status) {
		// Status 0 queues a forced exit (type 1, component id "force") before breaking; the queued
		// operation survives the exception because reflectCallMethod returns operationList after
		// catching it. Any other status raises TradeException instead.
		if (status == 0) {
			doUIOperation(1, "force", null, null, null, null);
			throw new TradeBreakException();
		} else {
			throw new TradeException("0029 交易非正常退出，错误类型:" + status);
		}
	}

	/**
	 * 退出当前交易并打开新交易(cookie为含有打开交易所需的变量的Map)
	 * 
	 * @param tradecode
	 * @param cookie
	 *            Map格式
	 * @param style
	 */
	public void exitAndOpenTrade(String tradecode, String tradename,
			Map cookie, String style) {
		// The open request (type 8) is queued first, then TradeBreakException stops the current
		// handler; reflectCallMethod still returns the queued request.
		doUIOperation(8, tradecode, tradename, CsvUtil
				.mapToCsv(cookie), null, style);
		throw new TradeBreakException();

	}

	public void flushDelta() throws IOException {

	}

	/**
	 * 将操作队列写入ISSUELISTENER
	 */
	private void flushOperation() {

		// 取得交易的issue监听器
		ITradeIssueListener issuelisener = getTradeData().getTradeListener();
		// The queue is copied to an array and cleared before the batch is handed over. With no
		// listener or an empty queue nothing is sent and the list is left as it is.
		if (issuelisener == null)
			return;

		// 如果队列为空则返回
		if (operationList.isEmpty())
			return;

		// 列表生成一个TradeOperation数据
		ITradeOperation[] operations = (ITradeOperation[]) operationList
				.toArray(new ITradeOperation[0]);
		operationList.clear();
		// 向issuelistener传递tradeoperation列表
		issuelisener.flushOperation(operations);
	}

	/**
	 * 取得属性为key的组件的值（客户端Trade调用） 。根据“组件ID”和“属性名称”取组件的属性值
	 */
	public Object getComponentProperty(String componentId, String key) {
		if (componentId == null || key == null) {
			throw new TradeException("0030 componentId,key不能为空");
		}
		TradeData td = getTradeData();
		Object ret = td.getComponentProperty(componentId, key);
		// When the component has no value for key, its own "dictionary_key" property names a
		// dictionary entry whose property is used instead. For example, component "ccy" without
		// "label" but with dictionary_key "CURRENCY" yields DictionaryManager's "label" of
		// "CURRENCY". The key "dictionary_key" itself is never looked up in a dictionary.
		if (ret == null && !"dictionary_key".equals(key)) {// 看看这个界面对象是否属于相关字典
			String dictionaryKey = (String) td.getComponentProperty(
					componentId, "dictionary_key");
			if (dictionaryKey != null) {
				ret = DictionaryManager.getInstance().getProperty(
						dictionaryKey, key);
				if (ret != null)
					return ret;
			}
		}
		return ret;
	}

	/**
	 * 得到当前客户信息（客户端Trade调用）
	 */
	public Map getCustomerInfo() {
		// Customer info is kept per client, keyed by the G_ABC_OID store value.
		return CustomerInfoBox.getCustomerInfo(getStoreData("G_ABC_OID"));
	}

	// 得到设备管理器
	public IDeviceManager getDeviceManager() {
		return deviceDriverManager;
	}

	/**
	 * 取得出参
	 * 
	 * @param exportVarsNames
	 *            出参
	 * @return 返回出参 Export variable
	 */
	private HashMap getExportVar(String[] exportVarsNames) {
		HashMap retMap = new HashMap();
		try {
			for (int i = 0; i < exportVarsNames.length; i++) {
				String retName = exportVarsNames[i];
				// Each name picks its source by prefix: "$acct|text" reads property "text" of
				// component "acct", "#G_SEQNO" reads store data G_SEQNO, and any other name goes
				// through the mapper and is skipped when unmapped. Result keys keep their prefix.
				// Any exception ends the loop, and the map collected so far is returned; for
				// example, a "$" name without '|' makes substring(0, -1) throw.
				if (retName.startsWith("$")) {
					// 客户端交易Trade变量
					String localVarName = retName.substring(1);
					int splitIndex = localVarName.indexOf('|');
					String compoID = localVarName.substring(0, splitIndex);
					String compoKey = localVarName.substring(splitIndex + 1);
					retMap.put(retName,
							tradeData.getComponentProperty(compoID, compoKey));
				} else if (retName.startsWith("#")) {
					// Store数据
					retMap.put(retName, getStoreData(retName.substring(1)));
				} else {
					String[] compoIDKey = getMapper().getComponentIdAndKey(
							exportVarsNames[i]);
					if (compoIDKey != null)
						retMap.put(retName, tradeData.getComponentProperty(
								compoIDKey[0], compoIDKey[1]));
				}
			}
			return retMap;
		} catch (Exception e) {
			if (logger.isDebugEnabled())
				logger.debug("getExportVar() - can not get all return values");
		}
		return retMap;
	}

	/**
	 * Import variables pass through unchanged unless they carry a "#" or "$" prefix or are mapped.
	 * Each mapper key is then filled from its component property and, if it also has a store key,
	 * from store data, which is put second and so wins.
	 */
	public Map getExportVars() {
		Map ret = new HashMap();
		// 取得全局变量
		Map importVars = getTradeData().getImportVar();
		if (importVars != null && importVars.size() > 0) {
			Iterator iter = importVars.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				if (!key.startsWith("#") && !key.startsWith("$")
						&& !getMapper().ContainsKey(key)) {
					ret.put(key, importVars.get(key));
				}
			}
		}
		// 取得客户端变量
		String[] keys = getMapper().getKeys();
		for (int i = 0; i < keys.length; i++) {
			String[] compoData = getMapper().getComponentIdAndKey(keys[i]);
			if (compoData != null)
				ret.put(keys[i], getTradeData().getComponentProperty(
						compoData[0], compoData[1]));
			String storeDataKey = getMapper().getStoreDataKey(keys[i]);
			if (storeDataKey != null)
				ret.put(keys[i], getStoreData(storeDataKey));
		}

		return ret;
	}

	/**
	 * Falls back to Mapper.EMPTYMAPPER when setMapper was never called, so callers need no null
	 * check.
	 */
	private Mapper getMapper() {
		if (this.mapper != null) {
			return this.mapper;
		} else {
			return Mapper.EMPTYMAPPER;
		}
	}

	// 得到资源管理器
	public IResourceManager getResourceManager() {
		return resourceManager;
	}

	/**
	 * 取的成员变量(客户端Trade调用) G_TELLER_INFO : 取得柜员信息 G_CUSTOMER_INFO 取得当前客户信息
	 * 其他：先从store数据中取得，再从柜员信息中取得
	 */
	public String getStoreData(String key) {

		// G_TELLER_INFO and G_CUSTOMER_INFO are built as CSV from the info boxes. Any other key is
		// looked up in store data, then in teller info, and yields "" rather than null when both
		// miss.
		if (key == null) {
			throw new TradeException("0030 key不能为空");
		}
		if (key.equals("G_TELLER_INFO"))
			return CsvUtil.mapToCsv(TellerInfoBox.getTellerInfo(
					getStoreData("G_ABC_OID"),
					getStoreData("ABC_VIEWID")));
		else if (key.equals("G_CUSTOMER_INFO"))
			return CsvUtil.mapToCsv(CustomerInfoBox
					.getCustomerInfo((getStoreData("G_ABC_OID"))));
		String result = null;
		TradeData td = getTradeData();
		result = (String) td.getComponentProperty("#storeData#", key);
		if (result != null)
			return result;
		// These two keys stop here with "" because the teller-info fallback below calls
		// getStoreData for exactly these keys; falling through would recurse without end.
		if (key.equals("G_ABC_OID") || key.equals("ABC_VIEWID"))
			return "";
		// 直接到柜员信息中取得角色属性
		Map tellerInfo = TellerInfoBox.getTellerInfo(
				getStoreData("G_ABC_OID"),
				getStoreData("ABC_VIEWID"));
		if (tellerInfo.containsKey(key) && tellerInfo.get(key) != null) {
			return tellerInfo.get(key).toString();
		}
		return "";
	}

	/**
	 * 得到柜员信息
	 */
	public Map getTellerInfo() {
		return TellerInfoBox.getTellerInfo(
				getStoreData("G_ABC_OID"),
				getStoreData("ABC_VIEWID"));
	}

	/**
	 * 根据当前交易的柜员编号获得Log日志对象
	 */
	public Log getTellerLogger() {
		// The teller id is read from teller info under the configured tellerKey.
		return getTellerLogger((String) getTellerInfo().get(tellerKey));
	}

	/**
	 * 根据指定的柜员编号获得Log日志对象
	 * 
	 * @param tellerid
	 */
	public Log getTellerLogger(String tellerid) {
		// 准备MDC
		prepareMDC();

		// Fills the MDC for the current thread first. When commons-logging is backed by log4j, it
		// returns a logger named after the teller id, such as "T001", from the same repository, so
		// appenders can be set per teller; otherwise it returns the shared class logger.
		if (tellerid == null || tellerid.length() == 0)
			tellerid = "anonymous";
		if (logger instanceof Log4JLogger) {
			Logger l = ((Log4JLogger) logger).getLogger().getLoggerRepository()
					.getLogger(tellerid);
			return new Log4JLogger(l);
		} else {
			return logger;
		}
	}

	public Trade getTrade() {
		return trade;
	}

	public Map getTradeComponentData() {
		return tradeData.getComponentDataMap();
	}

	public TradeData getTradeData() {
		return tradeData;
	}

	public String getTradeId() {
		return getTradeData().getTradeId();

	}

	/**
	 * A new sender wrapping the current trade is created on every call.
	 */
	public ITradeMessageSender getTradeMessageSender() {
		return new TradeMessageSender(getTrade());
	}

	/**
	 * Ends the trade's current handler; reflectCallMethod catches the exception and turns it into
	 * at most a prompt.
	 */
	public void interrupt() {
		throw new TradeBreakException();
	}

	/**
	 * 通过issue监听器回调客户端
	 */
	public String issueCall(String type, String params) throws Exception {
		// Unlike issueCallDevice, a missing listener raises a plain Exception here.
		ITradeIssueListener tradeListener = getTradeData().getTradeListener();
		if (tradeListener == null)
			throw new Exception("0028 不存在TradeListener，无法回调");
		flushOperation();
		try {
			return tradeListener.call(type, params);
		} catch (EOFException e) {
			logger.info("客户端强行关闭");
			throw new TradeBreakException();
		}
	}

	/**
	 * 通过issue监听器回调客户端设备
	 */
	public String issueCallDevice(String device, String[] params)
			throws IOException {

		ITradeIssueListener tradeListener = getTradeData().getTradeListener();
		if (tradeListener == null)
			throw new IOException("0028 不存在TradeListener，无法回调");
		// Flushing first keeps queued UI changes ahead of the device call on the client.
		flushOperation();
		try {
			return tradeListener.callDevice(device, params);
		} catch (EOFException e) {
			logger.info("客户端强行关闭");
			throw new TradeBreakException();
		}
	}

	/**
	 * 弹出提示框,提示内容为sMsg,trueButton, falseButton为自定义的按钮名称, bDefault为初始设置, infoMap
	 * 为弹出提示框的附加属性
	 */
	public boolean isUserConfirmed(String sMsg, String trueButton,
			String falseButton, boolean bDefault, Map infoMap) {
		if (sMsg == null)
			sMsg = "";
		// A missing listener or an I/O error other than EOF answers false; bDefault is only sent
		// to the client and is not used as the fallback.
		ITradeIssueListener tradeListener = getTradeData().getTradeListener();
		if (tradeListener == null)
			return false;
		flushOperation();
		try {
			// The message, both button labels, the default and the infoMap (itself CSV, nested as
			// the fifth field) form one CSV parameter; only an exact "true" reply counts as
			// confirmation.
			String params = CsvUtil
					.stringArrayToCsv(new String[] {
							sMsg,
							trueButton,
							falseButton,
							Boolean.toString(bDefault),
							CsvUtil
									.mapToCsv(infoMap) });
			return "true".equals(tradeListener.call("isUserConfirmed", params));
		} catch (EOFException e) {
			logger.info("客户端强行关闭");
			throw new TradeBreakException();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Used only for debug logging: a delta CSV of exactly four fields with "string" first, "text"
	 * third and "密码" inside the second has every character of the fourth field replaced by '*', so
	 * "string,pwd密码,text,123456" is logged as "string,pwd密码,text,******".
	 */
	private String maskSecretDelta(String delta) {
		String[] segs = delta.split(",");
		if (segs.length == 4 && "string".equals(segs[0])
				&& "text".equals(segs[2]) && segs[1].indexOf("密码") >= 0) {
			return segs[0] + "," + segs[1] + "," + segs[2] + ","
					+ segs[3].replaceAll(".", "*");
		} else
			return delta;
	}

	/**
	 * 当产生异常时，向注册到 {@link TradeMonitorPlugin}的监控器发送监控事件
	 * 
	 * @param trade
	 * @param throwable
	 */
	private void notifyEventMonitors(Trade trade, Throwable throwable) {
		// Monitor event of type 0 carrying the throwable, its message and, under "tellerInfo", the
		// trade's teller info.
		TradeMonitorEvent event = new TradeMonitorEvent();
		event.type = 0;
		event.message = throwable.getMessage();
		event.throwable = throwable;
		event.context = new HashMap(1);
		event.context.put(TELLERINFO, trade.getTellerInfo());

		TradeMonitorPlugin.getDefault().notifyMonitors(event);
	}

	/**
	 * 客户端指定的组件触发指定事件，比如按钮被点击 ,"onClick"等事件
	 */
	public ITradeOperation[] onEvent(String componentID, String event,
			String[] deltas) {
		// Uploaded deltas are committed before dispatch so the handler reads the client's latest
		// values; strings for which DeltaUtil returns null are skipped.
		prepareMDC();

		if (deltas != null) {
			// 送数据
			for (int i = 0; i < deltas.length; i++) {
				IDelta delta = DeltaUtil.createDelta(deltas[i]);
				if (delta != null)
					tradeData.commitDelta(delta);
			}
			// 记录日志
			if (deltas.length > 0) {
				StringBuffer sb = new StringBuffer("上行数据差量:");
				for (int i = 0; i < deltas.length; i++) {
					sb.append("[").append(maskSecretDelta(deltas[i])).append(
							"],");
				}
				// Drops the trailing comma left by the last entry; the array is non-empty here.
				sb.setLength(sb.length() - 1);
				logger.debug(sb.toString());
			}
		}

		// 进行事件分发
		ITradeOperation[] operations = reflectCallOnEvent(componentID, event);
		// setFocus queues another type 2 operation for each focus operation returned; the returned
		// array was already copied, so these additions stay in operationList until a flush or the
		// next dispatch clears it.
		for (int i = 0; i < operations.length; i++) {
			if (operations[i].getType() == ITradeOperation.TYPE_SET_FOCUS) {
				this.setFocus(operations[i].getComponentId());
			}
		}

		return operations;
	}

	/**
	 * 客户端发送自定义消息
	 */
	public ITradeOperation[] onMessage(String endpoint, String message,
			String[] deltas) {
		// 准备MDC
		prepareMDC();

		// The log text is built on every call but written only when debug is enabled.
		StringBuffer sb = new StringBuffer("消息").append(endpoint).append(':')
				.append(message);
		if (deltas != null) {
			// 送数据
			for (int i = 0; i < deltas.length; i++) {
				IDelta delta = DeltaUtil.createDelta(deltas[i]);
				if (delta != null)
					tradeData.commitDelta(delta);
			}
			// 记录日志
			if (deltas.length > 0) {
				sb.append(",上行数据差量:");
				for (int i = 0; i < deltas.length; i++) {
					sb.append("[").append(maskSecretDelta(deltas[i])).append(
							"],");
				}
				sb.setLength(sb.length() - 1);
			}
		}
		if (logger.isDebugEnabled())
			logger.debug(sb.toString());

		ITradeOperation[] operations;
		// For the METHOD endpoint the message is a CSV of a method name and string arguments:
		// "save,1,abc" calls save("1", "abc"), so the target's parameters must accept String. With
		// a single field, the whole message is used as the method name. Other endpoints call the
		// trade's onRawMessage(endpoint, message).
		if (IMessageApps.METHOD.equals(endpoint)) {
			// message为CSV格式：方法名，其后为方法参数
			String[] segs = CsvUtil.csvToStringArray(message);
			if (segs.length == 1) {
				operations = reflectCallMethod(message);
			} else {
				String[] params = new String[segs.length - 1];
				System.arraycopy(segs, 1, params, 0, params.length);
				operations = reflectCallMethod(segs[0], params);
			}
		} else {
			// 如果是其它特殊的message, 调用交易的onRawMessage
			operations = reflectCallMethod("onRawMessage", endpoint, message);

		}

		// 当包含FOCUS操作时，设置交易的focus,以便用于交易RESUME
		for (int i = 0; i < operations.length; i++) {
			if (operations[i].getType() == ITradeOperation.TYPE_SET_FOCUS) {
				setFocus(operations[i].getComponentId());
			}
		}

		return operations;
	}

	/**
	 * 当交易被重新打开时调用交易的onResume，并恢复其中设置的FOCUS组件
	 */
	public ITradeOperation[] onResume(Map map) {
		StringBuffer sb = new StringBuffer("OnResume");
		if (map != null && map.size() > 0) {
			sb.append(",数据:").append(map);
		}
		if (logger.isDebugEnabled())
			logger.debug(sb);
		// The values in map are passed to the trade's onResume(Map); a null map is a null
		// argument, which matches any one-parameter onResume.
		ITradeOperation[] operations = this.reflectCallOnResume(map);

		// 当包含FOCUS操作时，设置交易的focus,以便用于交易RESUME
		for (int i = 0; i < operations.length; i++) {
			if (operations[i].getType() == ITradeOperation.TYPE_SET_FOCUS) {
				this.setFocus(operations[i].getComponentId());
			}
		}

		return operations;
	}

	/**
	 * 准备MDC
	 */
	private void prepareMDC() {
		// 获取当前用户ID更新MDC
		String teller = (String) getTellerInfo().get(tellerKey);
		// Teller info is resolved three times through getTellerInfo. The teller falls back to
		// "anonymous", while branch, zone and the G_SEQNO sequence number are put only when
		// non-empty. Needs trade and tradeData to be set.
		if (teller == null || teller.length() == 0) {
			teller = "anonymous";
		}
		MDC.put("ab.teller", teller);

		// 存入客户端机构号
		String branch = (String) getTellerInfo().get(branchKey);
		if (branch != null && branch.length() > 0) {
			MDC.put("ab.branch", branch);
		}

		// 存入客户端地区
		String zone = (String) getTellerInfo().get(zoneKey);
		if (zone != null && zone.length() > 0) {
			MDC.put("ab.zone", zone);
		}
		// 存入当前Trade类名
		MDC.put("ab.tradeClass", trade.getClass().getName());
		// 存入tradeId
		MDC.put("ab.tradeId", tradeData.getTradeId());

		// 存入流水号
		String seqno = trade.getStoreData("G_SEQNO");
		if (seqno != null && seqno.length() > 0)
			MDC.put("ab.seqno", seqno);
	}

	/**
	 * 弹出多项选择对话框
	 * 
	 * @param sTitle
	 *            对话框标题
	 * @param sMsg
	 *            对话框提示文字
	 * @param saSelection
	 *            供选择的选项
	 * @param sSelected
	 *            默认选中项
	 */
	public String pushComboInputDialog(String sTitle, String sMsg,
			String[] saSelection, String sSelected) throws IOException {
		// A missing listener is logged and answered with null instead of an exception; the options
		// are nested as a CSV string in the third field of the parameter CSV.
		ITradeIssueListener tradeListener = getTradeData().getTradeListener();
		if (tradeListener == null) {
			logger.warn("没有找到tradeListener，无法pushInputDialog");
			return null;
		}
		flushOperation();
		try {
			String report = tradeListener
					.call(
							"pushComboInputDialog",
							CsvUtil
									.stringArrayToCsv(new String[] {
											sTitle,
											sMsg,
											CsvUtil
													.stringArrayToCsv(saSelection),
											sSelected }));
			return report;
		} catch (EOFException e) {
			logger.info("客户端强行关闭");
			throw new TradeBreakException();
		}
	}

	/**
	 * 压入提示
	 * 
	 * @param level
	 *            提示级别
	 * @param title
	 *            标题
	 * @param prompt
	 *            提示内容
	 * @param properties
	 *            可附属的属性
	 */
	public String pushPrompt(String level, String title, String prompt,
			boolean escapable, Map properties) throws IOException {
		// A null prompt is sent as ""; escapable travels as "true"/"false" and properties as a
		// nested CSV in the fifth field.
		if (prompt == null)
			prompt = "";
		ITradeIssueListener tradeListener = getTradeData().getTradeListener();
		if (tradeListener == null) {
			logger.warn("没有找到tradeListener，无法pushInfo");
			return null;
		}
		flushOperation();
		String params = CsvUtil.stringArrayToCsv(new String[] { level, title,
				prompt, Boolean.toString(escapable),
				CsvUtil.mapToCsv(properties) });
		try {
			return tradeListener.call("pushPrompt", params);
		} catch (EOFException e) {
			logger.info("客户端强行关闭");
			throw new TradeBreakException();
		}
	}

	/**
	 * 压入信息输入对话框(只输入单行文本信息的信息输入)
	 * 
	 * @param sTitle
	 *            标题
	 * @param sMsg
	 *            提示内容信息
	 * @param sValue
	 *            初始值
	 */
	public String pushTextInputDialog(String sTitle, String sMsg, String sValue)
			throws IOException {
		// Same pattern as the other dialogs: flush the queue, make a blocking call, and turn a
		// closed connection into TradeBreakException.
		ITradeIssueListener tradeListener = getTradeData().getTradeListener();
		if (tradeListener == null) {
			logger.warn("没有找到tradeListener，无法pushInputDialog");
			return null;
		}
		flushOperation();
		try {
			return tradeListener.pushInputDialog(sTitle, sMsg, sValue);
		} catch (EOFException e) {
			logger.info("客户端强行关闭");
			throw new TradeBreakException();
		}
	}

	/**
	 * Returns null without a listener; the reply of the client's tooltip call is returned as is.
	 */
	public String pushToolTip(String message, Map infos) throws IOException {
		ITradeIssueListener tradeListener = getTradeData().getTradeListener();
		if (tradeListener == null) {
			logger.warn("Not found tradeListener, not pushToolTip");
			return null;
		}
		flushOperation();
		try {
			return tradeListener.pushToolTip(message, infos);
		} catch (EOFException e) {
			logger.info("Client forced to close");
			throw new TradeBreakException();
		}
	}

	/**
	 * 设置成员变量
	 */
	public void putStoreData(String key, String value) {
		// Writing G_TELLER_INFO needs the same authority as setTellerInfo.
		if (key == null)
			throw new TradeException("0030 putStoreData的key参数不能为空");

		if ("G_TELLER_INFO".equals(key)) {
			boolean pass = checkTellerInfoAuthority();
			if (!pass)
				throw new TradeAuthorityException("0031 交易"
						+ trade.getClass().getName() + "没有修改柜员信息的授权!");
		}

		// Stored as a StringDelta on the pseudo component "#storeData#", so the value is committed
		// to tradeData at once (getStoreData sees it) and also queued for the client as type 4.
		delta(new StringDelta("#storeData#", key, value));
	}

	/**
	 * 反射正调用，即不是事件的反射调用
	 */
	public ITradeOperation[] reflectCallMethod(String methodName, Object... params) {

		// 如果交易已经结束，不能再讲任何行为送给交易
		if (tradeData.isExited()) {
			// An exited trade gets only an error prompt, and the queue is left untouched.
			return new ITradeOperation[] { new TradeOperation(
					ITradeOperation.TYPE_SHOW_PROMPT, "error", "异常", "交易已经关闭。", null, null) };
		}

		// Clearing here makes the returned array hold only what this dispatch queued; earlier
		// unflushed operations are discarded.
		operationList.clear();

		// 如果交易已经结束，不能再讲任何行为送给交易
		if (tradeData.isExited()) {
			return new ITradeOperation[] { new TradeOperation(
					ITradeOperation.TYPE_SHOW_PROMPT, "error", "异常", "交易已经退出。", null, null) };
		}

		try {
			// 按'.'分隔，逐级取得方法所在的交易对象
			Trade trdObj = trade;
			String md = methodName;
			int cp;
			while ((cp = md.indexOf('.')) > 0) {
				String classname = md.substring(0, cp);
				md = md.substring(cp + 1);
				Field f = null;
				try {
					f = trdObj.getClass().getField(classname);
					Object incls = f.get(trdObj);
					if (incls instanceof Fragment) {
						Fragment subtrade = (Fragment) incls;
						trdObj = subtrade.getTradeObject();
					} else {
						trdObj = (Trade) incls;
						trdObj.updateMergeHost(trade);
					}
				} catch (NoSuchFieldException e) {
					// 字段为数组时，以“字段名_下标”的形式取得数组中的交易对象
					int signPos = classname.lastIndexOf("_");
					int subTradeIndex = Integer.parseInt(classname
							.substring(signPos + 1));
					classname = classname.substring(0, signPos);
					f = trdObj.getClass().getField(classname);
					trdObj = (Trade) ((Object[]) f.get(trdObj))[subTradeIndex];
					trdObj.updateMergeHost(trade);
				}
			}
			try {
				Method m = null;
				// Overloads are resolved by hand: the first public method, inherited ones
				// included, with matching name and arity whose parameter types accept each
				// non-null argument's class. Null arguments match any type, and primitive
				// parameters never match because isAssignableFrom does not unbox.
				Method[] methoss = trdObj.getClass().getMethods();
				// 从本类的方法列表中查询方法
				for (Method method : methoss) {
					if (method.getName().equals(md)) {
						Class[] clartypes = method.getParameterTypes();
						if (clartypes.length == params.length) {
							boolean f = true;
							for (int i = 0; i < params.length; i++) {
								if (params[i] != null
										&& !clartypes[i].isAssignableFrom(params[i]
												.getClass())) {
									f = false;
									break;
								}
							}
							if (f) {
								m = method;
								break;
							}
						}
					}
				}
				// 如果本类的方法都没有这个方法，则抛出异常
				if (m == null) {
					throw new NoSuchMethodException(md);
				}
				logger.info("调用" + methodName); // 记录日志
				// 执行事件反射方法调用
				m.invoke(trdObj, params);
			} catch (NoSuchMethodException eSchM) {
				// 如果没有找到这个方法，则查找字典里是否有对应的方法实现
				boolean exec = false;
				// 取得最后一个下滑线，从此处分为组件名和事件名，然后查找组件对应的
				// 字典类中该方法是否存在，存在则调用其方法
				int lastPos = methodName.lastIndexOf('_');
				// Dictionary fallback: the full name is split at its last '_', so
				// "btnSave_onClick" gives component "btnSave" and event "onClick". The top trade's
				// dictionary_key of that component selects the dictionary class, whose method
				// (Trade, String) is invoked with the Class object as receiver, so it must be
				// static.
				if (lastPos > 0 && lastPos + 1 < methodName.length()) {
					String componentID = methodName.substring(0, lastPos);
					String eventName = methodName.substring(lastPos + 1);

					// 取得组件的字典关键字(dictionary_key)
					String dictionary = (String) trade.getProperty(componentID,
							"dictionary_key");
					if (dictionary != null
							&& DictionaryManager.getInstance().containsMethod(
									dictionary, eventName)) {
						// 获得字典回调类
						Class fragmentClass = DictionaryManager.getInstance()
								.loadItemClass(dictionary);
						// 将trade,componentID作为参数，调用字典类对应的方法
						Method method = fragmentClass.getMethod(eventName,
								new Class[] { Trade.class, String.class });
						method.invoke(fragmentClass, new Object[] { trade,
								componentID });

						exec = true;
					}

				}
				// Only when neither the trade nor the dictionary has the method is an error prompt
				// queued; the exception is not rethrown.
				if (!exec) {
					// 字典中也没有对应的方法，则向operationList中存入错误提示
					logger.error("找不到反射方法:" + methodName, eSchM);
					operationList.add(new TradeOperation(
							ITradeOperation.TYPE_SHOW_PROMPT, "error", "异常", "交易处理异常。可能的原因："
									+ eSchM.getMessage(), null, null));

				}
			}
		} catch (SecurityException e) {
			logger.error("安全异常", e);
			operationList.add(new TradeOperation(ITradeOperation.TYPE_SHOW_PROMPT, "error",
					"异常", "交易处理异常。可能的原因：" + e.getMessage(), null, null));
		} catch (IllegalArgumentException e) {
			logger.error("非法参数错误", e);
			operationList.add(new TradeOperation(ITradeOperation.TYPE_SHOW_PROMPT, "error",
					"异常", "交易处理异常。可能的原因：" + e.getMessage(), null, null));
		} catch (IllegalAccessException e) {
			logger.error("非法访问错误", e);
			operationList.add(new TradeOperation(ITradeOperation.TYPE_SHOW_PROMPT, "error",
					"异常", "交易处理异常。可能的原因：" + e.getMessage(), null, null));
		} catch (InvocationTargetException e) {
			// use a loop to get the innermost target exception
			InvocationTargetException toGetTE = e;
			// Unwraps nested InvocationTargetExceptions down to the real cause; the identity check
			// stops on a cause that refers to itself.
			while (toGetTE.getTargetException() instanceof InvocationTargetException
					&& toGetTE.getTargetException() != toGetTE) {
				toGetTE = (InvocationTargetException) toGetTE
						.getTargetException();
			}
			if (toGetTE.getTargetException() instanceof TradeBreakException) {
				// 如果是业务中断(TradeBreakException)，按中断级别向客户端反馈中断消息，此种情形不记录错误日志
				TradeBreakException tbe = (TradeBreakException) toGetTE
						.getTargetException();
				// A break with level 0 or no message queues nothing and is never logged. Levels
				// 1–2 give an info prompt, 3 a warning and 4–5 an error; any other level queues
				// nothing.
				int level = tbe.getLevel();
				if (level != 0
						&& tbe.getMessage() != null) {
					switch (level) {
					case 1:
					case 2:
						operationList.add(new TradeOperation(
								ITradeOperation.TYPE_SHOW_PROMPT, "info", "信息", tbe
										.getMessage(), null, null));
						break;
					case 3:
						operationList.add(new TradeOperation(
								ITradeOperation.TYPE_SHOW_PROMPT, "warn", "警告", tbe
										.getMessage(), null, null));
						break;
					case 4:
					case 5:
						operationList.add(new TradeOperation(
								ITradeOperation.TYPE_SHOW_PROMPT, "error", "错误", tbe
										.getMessage(), null, null));
						break;
					}
				}
			} else if (toGetTE.getTargetException() instanceof TradeRequisiteException) {
				// 发现是必输项异常，提示并将焦点设到该组件
				TradeRequisiteException tre = (TradeRequisiteException) toGetTE
						.getTargetException();
				String componentId = tre.getComponentId();
				String promt = null;
				// The prompt names the part after the last '_': component "acct_Amount" gives
				// "Amount". Ids without '_', starting with it or ending with it get the generic
				// text, and a focus operation then moves the client to the field.
				int i = componentId.lastIndexOf("_");
				if (i > 0) {
					promt = componentId.substring(i + 1);
					if (promt.length() == 0)
						promt = null;
				}
				operationList.add(new TradeOperation(ITradeOperation.TYPE_SHOW_PROMPT,
						"warn", "提示",
						promt == null ? "请完成必输场的内容!" : "请完成必输场“" + promt + "”的内容!",
						null, null));
				operationList.add(new TradeOperation(ITradeOperation.TYPE_SET_FOCUS,
						componentId, null, null, null, null));
			} else {
				// 其它异常：记录日志，向客户端反馈错误并通知监控
				Throwable eTarget = toGetTE.getTargetException();
				// Any other cause: an empty message is replaced by generic text for the client,
				// the full stack is logged, and the registered monitors are notified.
				String msg = eTarget.getMessage();
				if (msg == null || msg.length() == 0)
					msg = "交易处理中断！";

				logger.error(eTarget.getMessage(), eTarget);

				operationList.add(new TradeOperation(ITradeOperation.TYPE_SHOW_PROMPT,
						"error", "异常", msg, null, null));

				notifyEventMonitors(trade, eTarget);
			}
		}catch (Throwable e) {
			// Catches failures outside the handler itself, such as array index or cast errors
			// while walking the dotted name.
			logger.error(e.getMessage(), e);

			operationList.add(new TradeOperation(ITradeOperation.TYPE_SHOW_PROMPT, "error",
					"异常", "交易处理中断！原因:" + e.getMessage(), null, null));
		} finally {
			// 记录处理结果
			if (logger.isDebugEnabled())
				logger.debug("逻辑处理结果" + operationList);
			// Cleans the MDC although this method never fills it; onEvent, onMessage and tradeInit
			// fill it before dispatching.
			cleanMDC();
		}

		// 返回结果
		return (ITradeOperation[]) operationList
				.toArray(new ITradeOperation[operationList.size()]);
	}

	/**
	 * 事件方法反射调用(如按钮点击事件，组件值发生变化事件等)
	 */
	private ITradeOperation[] reflectCallOnEvent(String componentID,
			String eventName) {

		// 由组件ID和事件类型取得事件方法名
		String md = TradeUtils.getEventName(componentID, eventName);
		return reflectCallMethod(md);
	}

	/**
	 * 跳回时的反射调用(格式为onResume(Map));传入的参数为被打开交易返回的值
	 */
	private ITradeOperation[] reflectCallOnResume(Map m) {

		return reflectCallMethod("onResume", m);
	}

	/**
	 * 注册热键热键为groupID,key
	 */
	public void registerHotKey(String groupID, String key, String method,
			boolean scope) {
		// Type 10 with the group in the component slot, the key, the handler method name as value
		// and the scope flag as misc text.
		doUIOperation(10, groupID, key, method, Boolean
				.toString(scope), null);
	}

	/**
	 * 根据“components ID”移除components data
	 */
	public void removeComponentData(String componentId) {
		// Acts on tradeData directly; no operation is queued for the client.
		tradeData.removeComponentData(componentId);
	}

	/**
	 * 移除Store数据。 Remove store data
	 */
	public void removeStoreData(String key) {
		if (key == null)
			throw new TradeException("0030 removeStoreData的key参数不能为空");
		TradeData td = getTradeData();
		Map storeData = td.getComponentDataMap();
		// Removes straight from the nested "#storeData#" map without a delta or UI operation; a
		// missing store or key does nothing.
		if (storeData.containsKey("#storeData#")) {
			Map contents = (Map) storeData.get("#storeData#");
			if (contents.containsKey(key))
				contents.remove(key);
		}
	}

	/**
	 * 设置当前客户信息 Set the customer information
	 * 
	 * @param customerInfo
	 *            客户信息
	 * @throws IOException
	 */
	public void setCustomerInfo(Map customerInfo) throws IOException {
		// 只有配置中授权的交易才能修改客户信息
		String[] names = Platform.getPreferencesService().getString(
				TRADEQUALIFIER, "customerInfo", "*", null).trim().split("[,]");
		// The "customerInfo" preference is a comma list defaulting to "*". An entry matches by
		// prefix, exact name or "*", so an entry such as "trade.cash." authorizes every class in
		// that package.
		boolean pass = false;
		for (int i = 0; i < names.length; i++) {
			String name = names[i].trim();
			if (trade.getClass().getName().startsWith(name)
					|| name.equals(trade.getClass().getName())
					|| name.equals("*")) {
				pass = true;
				break;
			}
		}
		if (!pass)
			throw new TradeAuthorityException("0032 交易"
					+ trade.getClass().getName() + "没有修改客户信息的授权!");

		// Stored per client under G_ABC_OID, then sent to the client as a type 12 operation.
		CustomerInfoBox.setCustomerInfo(getStoreData("G_ABC_OID"), customerInfo);

		String customerInfoCsv = CsvUtil.mapToCsv(customerInfo);

		doUIOperation(12, null, null, customerInfoCsv,
				null, null);
	}

	public void setDeviceManager(IDeviceManager deviceManager) {
		this.deviceDriverManager = deviceManager;
	}

	/**
	 * 根据“组件名称”设置焦点
	 */
	public void setFocus(String componentId) {
		if (componentId == null)
			throw new TradeException("0030 componentId不能为空");
		// Queued as type 2; onEvent, onMessage and onResume also call this for each focus
		// operation returned.
		doUIOperation(2, componentId, null, null, null, null);
	}

	public void setMapper(Mapper m) {
		this.mapper = m;
	}

	/**
	 * 设置柜员信息，此方法只有配置中授权的交易才能使用。
	 */
	public void setTellerInfo(Map tellerInfo, boolean immediately)
			throws IOException {

		// Teller info authority uses exact class names or "*" only, with no prefix matching,
		// unlike setCustomerInfo.
		boolean pass = checkTellerInfoAuthority();
		if (!pass)
			throw new TradeAuthorityException("0031 交易"
					+ trade.getClass().getName() + "没有修改柜员信息的授权!");

		// Stored under both G_ABC_OID and ABC_VIEWID, then sent as a type 0 operation.
		TellerInfoBox.setTellerInfo(getStoreData("G_ABC_OID"), getStoreData("ABC_VIEWID"), tellerInfo);

		String tellerInfoCsv = CsvUtil.mapToCsv(tellerInfo);

		doUIOperation(0, null, null, tellerInfoCsv, null,
				null);
	}

	private boolean checkTellerInfoAuthority() {
		// Reads the "tellerInfo" preference (default "*") as a comma list and trims each entry
		// before comparing.
		String[] names = Platform.getPreferencesService().getString(
				TRADEQUALIFIER, "tellerInfo", "*", null).trim().split("[,]");
		boolean pass = false;
		for (int i = 0; i < names.length; i++) {
			String name = names[i].trim();
			if (name.equals(trade.getClass().getName()) || name.equals("*")) {
				pass = true;
				break;
			}
		}
		return pass;
	}

	public void setTrade(Trade trade) {
		this.trade = trade;
	}

	public void setTradeData(TradeData tData) {
		this.tradeData = tData;
	}

	/**
	 * 弹出提示框,等级为level,标题为title, 提示为prompt
	 * 
	 * @param level
	 *            提示级别
	 * @param title
	 *            标题
	 * @param prompt
	 *            提示内容
	 * @param properties
	 *            可附属的属性
	 */
	public void showPrompt(String level, String title, String prompt,
			Map properties) {
		if (prompt == null)
			prompt = "";
		// Type 5 with the level in the component slot, the title as key, the prompt as value and
		// the properties as CSV in misc.
		doUIOperation(5, level, title, prompt, CsvUtil
				.mapToCsv(properties), null);
	}

	/**
	 * 将提示在状态栏显示(不弹出) name为标识,prompt为提示信息
	 */
	public void showStatus(String name, String prompt) {
		if (prompt == null)
			throw new TradeException("0030 prompt不能为空");
		// Type 6, shown in the status bar under the given name; a null prompt is rejected while a
		// null name is not.
		doUIOperation(6, name, null, prompt, null, null);
	}

	/**
	 * 新打指定交易并挂起当前交易。
	 * 
	 * @param tradecode
	 *            交易代码
	 * @param tradename
	 *            新交易名称
	 * @param infoMap
	 *            打开交易传递的参数
	 * @param returnNames
	 *            当前交易返回值变量名称
	 * @param opentype
	 *            打开交易方式
	 */
	public void suspendAndOpenTrade(String tradecode, String tradename,
			Map infoMap, String[] returnNames, String opentype) {
		// Type 9 carries the names of the values to return as CSV in misc, and then the current
		// handler is stopped.
		doUIOperation(9, tradecode, tradename, CsvUtil
				.mapToCsv(infoMap), CsvUtil.stringArrayToCsv(returnNames),
				opentype);
		throw new TradeBreakException();
	}

	/**
	 * 同步新打交易，即原交易等待新交易结束后，取得数据，然后继续进行处理。 tradecode 交易代码 tradename 新交易名称
	 * infomap 打开交易传递的参数 returnNames 新交易返回信息 style 打开风格
	 */
	public Map syncOpenTrade(String tradecode, String tradename, Map infomap,
			String[] returnNames, String style) {
		if (tradecode == null)
			throw new TradeException("0030 tradeCode不能为空");
		// Blocks until the client returns from the opened trade; I/O failures other than EOF are
		// rethrown as TradeException.
		ITradeIssueListener tradeListener = getTradeData().getTradeListener();
		if (tradeListener == null) {
			throw new TradeException("0028 交易Issue监听器未绑定");
		} else
			flushOperation();
		try {
			return tradeListener.openTrade(tradecode, tradename, infomap,
					returnNames, style);
		} catch (EOFException e) {
			logger.info("客户端强行关闭");
			throw new TradeBreakException();
		} catch (IOException e) {
			throw new TradeException(e.getMessage(), e);
		}
	}

	/**
	 * 初始化交易(调用init方法)
	 */
	public ITradeOperation[] tradeInit() {
		// 准备MDC
		prepareMDC();

		if (logger.isInfoEnabled())
			logger.info("创建交易");

		if (tradeData.getImportVar() != null
				&& !tradeData.getImportVar().isEmpty()) {
			if (logger.isDebugEnabled())
				logger.debug("交易参数" + tradeData.getImportVar());
			// 对Store数据进行赋值
			Iterator iter = tradeData.getImportVar().keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				// "#" keys are written to store data before init so init can read them through
				// getStoreData; mapped store keys are handled the same way. The type 4 operations
				// these writes queue are discarded when reflectCallMethod("init") clears the
				// queue, while the values stay in tradeData.
				if (key.startsWith("#")) {
					putStoreData(key
							.substring("#"
									.length()), (String) tradeData
							.getImportVar().get(key));
				}
				String storeDatakey = getMapper().getStoreDataKey(key);
				if (storeDatakey != null) {
					putStoreData(storeDatakey, (String) tradeData.getImportVar()
							.get(key));
				}
			}
		}

		// 调用init方法
		reflectCallMethod("init");

		if (tradeData.getImportVar() != null) {
			// 参数传值
			Iterator iter = tradeData.getImportVar().keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				// After init has run, "$comp|key" variables and mapped component variables are
				// handed to trade.delta.
				if (key.startsWith("$")) {
					String localVarName = key.substring(1);
					int splitIndex = localVarName.indexOf('|');
					String compoID = localVarName.substring(0, splitIndex);
					String compoKey = localVarName.substring(splitIndex + 1);
					trade
							.delta(new StringDelta(compoID, compoKey, (String) tradeData
									.getImportVar().get(key)));
				} else {
					String[] compoIDKey = getMapper()
							.getComponentIdAndKey(key);
					if (compoIDKey != null)
						trade
								.delta(new StringDelta(compoIDKey[0],
										compoIDKey[1], (String) tradeData
												.getImportVar().get(key)));
				}
			}
		}

		// Returns everything now queued, without clearing the list.
		return (ITradeOperation[]) operationList.toArray(new ITradeOperation[0]);
	}

	/**
	 * 根据“组件名称”设置或移除焦点 Set or move focus by component ID
	 */
	public void traverseFocus(String componentName, boolean forward) {
		// Same type 2 as setFocus, but misc carries the direction as "true"/"false".
		doUIOperation(2, componentName, null, null, Boolean
				.toString(forward), null);
	}

	/**
	 * Both unregister forms reuse type 10 with a null value; this one passes the group in the key
	 * slot and leaves the component id null.
	 */
	public void unregisterHotKey(String group) {
		doUIOperation(10, null, group, null, null, null);
	}

	public void unregisterHotKey(String groupID, String key) {
		doUIOperation(10, groupID, key, null, null, null);
	}

	// ----------------------监控相关------------------------
	/**
	 * 监控调用接口
	 */
	public void sendMonitorNotification(String type, String message, Map data) {
		// The caller's map is copied, so it is not changed; data must be non-null, and tradeId and
		// tradeCode replace any entries with the same keys.
		Map newData = new HashMap(data);
		newData.put("tradeId", tradeData.getTradeId());
		newData.put("tradeCode", tradeData.getTradeCode());
		host.sendMonitorNotification(type, message, newData);
	}

	public String getOidByTellerId(String tellerId) {
		return TellerInfoBox.getOidByTellerId(tellerId);
	}

	public String getTellerInfoById(String tellerId) {
		return TellerInfoBox.getTellerInfoById(tellerId);
	}

	public void setVerifyResult(VerifyResult vr) throws IOException {
		// Type 13 with a two-field CSV: the pass flag as text, then the message.
		doUIOperation(13, null, null, CsvUtil.stringArrayToCsv(new String[] { String.valueOf(vr.isPass()), vr.getMsg()}), null, null);
	}

	public Map getAllTellerInfo(String oid) {
		return null;
	}

	public void kickOffABC(String oid, String msg, int delaySeconds) {
		// Delegates to the communication cell; this trade's state is not used.
		CommunicationPlugin.getDefault().getCell().doKickOffABC(oid,
				msg, delaySeconds);
	}

	public void deltaToServer(IDelta deltaObj) {
		// Commits to tradeData only; unlike delta, nothing is queued for the client.
		getTradeData().commitDelta(deltaObj);
	}

	public Set getBranchUnits(String branch) {
		return BranchInfoBox.getBranchUnit(branch);
	}

	public void registerBranch(String branch, String oid) {
		BranchInfoBox.registerBranch(branch, oid);
	}

	public void removeBranchUnit(String oid) {
		BranchInfoBox.removeBranchUnit(oid);
	}
	
	/**
	 * 显示线程推送消息,
	 * type 默认为空串
	 */
	public void showNotification(String title, String content) {
		// Type 14 with an empty component id and an empty property map as CSV.
		doUIOperation(14, "", title, content,
				CsvUtil.mapToCsv(new HashMap()), null);
	}
	
	/**
	 * 打开新的Activity
	 */
	public void openSubActivity(String tractClass) {

		ITradeIssueListener tradeListener = getTradeData().getTradeListener();
		// I/O errors, EOFException included, are printed rather than turned into
		// TradeBreakException, so a closed client does not stop the trade here.
		if (tradeListener == null) {
			logger.warn("没有找到tradeListener，无法pushInfo");
			return;
		}
		flushOperation();
		try {
			tradeListener.call("openSubActivity", tractClass);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	public void showToast(String content) {
		// Same handling as openSubActivity: flush, call, and print any I/O error.
		ITradeIssueListener tradeListener = getTradeData().getTradeListener();
		if (tradeListener == null) {
			logger.warn("没有找到tradeListener，无法pushInfo");
			return;
		}
		flushOperation();
		try {
			tradeListener.call("showToast", content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
