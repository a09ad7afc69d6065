/*
 * TradeManager keeps every live trade in memory as a TradeData keyed by a generated trade id, and
 * it rebuilds a short-lived Trade object around that state on each call. createTrade merges the
 * cached ABF deltas for the trade code with the caller's deltas, stores the result and registers
 * the id with the host under the stored oid and viewid. initTrade, onEvent, onMessage, onResume
 * and closeTrade all go through packTrade, which takes the TradeData, sets its using flag, builds
 * a TradeContainer with a new Trade and copies the saved values into its public fields. The
 * container then runs, and unpackTrade in a finally block copies the fields back and clears the
 * flag. Classes, mappers and ABF deltas are cached per trade code, and debug mode turns off or
 * checks the class and mapper caches.
 */
package cn.com.drabevia.ab.trade.local;

import cn.com.drabevia.ab.delta.DeltaUtil;
import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.resource.ResourcePlugin;
import cn.com.drabevia.ab.resource.server.dictionary.DictionaryUpdateServer;
import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.ITradeOperation;
import cn.com.drabevia.ab.trade.TradeServiceMarshaller;
import cn.com.drabevia.ab.trade.core.TellerScopeMap;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.TradeUtils;
import cn.com.drabevia.ab.trade.core.component.Fragment;
import cn.com.drabevia.ab.trade.core.component.common.Component;
import cn.com.drabevia.inject.InjectPlugin;
import cn.com.drabevia.monitor.MonitorMBean;
import cn.com.drabevia.monitor.MonitorPlugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;

public class TradeManager {

	/**
	 * Preference key read by isDebug under the DEBUGQUALIFIER node.
	 */
	private static final String DEBUGMODE = "debugMode";

	/**
	 * Preference node shared by the debug flag and the tradeOperationSizeLimit setting.
	 */
	private static final String DEBUGQUALIFIER = "Platform";
	private static final Log logger = LogFactory.getLog(TradeManager.class);

	/**
	 * Captured once when the class loads and used as the fixed prefix of every trade id from
	 * tradeIdGenerator.
	 */
	private static String startTime = String.valueOf(System.currentTimeMillis());

	/**
	 * Null until isDebug first reads the preference; after that the cached value is kept, so later
	 * preference changes are not seen.
	 */
	private Boolean debugMode;

	private TradeServiceProvider host;

	/**
	 * One delta cache per trade code, filled on demand by getTradeABFDelta.
	 */
	private Map<String, TradeABFDeltaCache> tradeABFDeltaCacheMap;

	/**
	 * Trade code to loaded class; filled only outside debug mode, so in debug every pack reloads
	 * the class.
	 */
	private ConcurrentHashMap tradeClassMap;

	/**
	 * Holds the same live TradeData objects as tradeDataMap so getTradeDataList can expose them;
	 * ArrayBlockingQueue.add throws IllegalStateException once 1000000 entries are held.
	 */
	private Collection<TradeData> tradeDataCollection;

	/**
	 * Trade id to TradeData; an entry's presence is what containsTrade and getTradeData treat as
	 * the trade being alive.
	 */
	private ConcurrentHashMap tradeDataMap;

	// 交易ID生成种子
	private long tradeIdSeed;
	/**
	 * Trade code to Mapper, filled by getMapper.
	 */
	private ConcurrentHashMap tradeMapperMap;

	private MonitorMBean monitorMBean;
	/**
	 * Field initializers, including tradeOperationSizeLimit further down, run before this body, so
	 * the preference value read here replaces that initializer.
	 */
	public TradeManager(TradeServiceProvider host) {

		this.tradeABFDeltaCacheMap = new ConcurrentHashMap();

		this.tradeClassMap = new ConcurrentHashMap();

		// The queue's backing array of one million slots is allocated here, up front.
		this.tradeDataCollection = new ArrayBlockingQueue(1000000);
		this.tradeDataMap = new ConcurrentHashMap();

		this.tradeIdSeed = 0L;
		this.tradeMapperMap = new ConcurrentHashMap();

		this.host = host;
		// 从平台配置读取交易操作指令串大小限制，默认100000
		this.tradeOperationSizeLimit = Platform.getPreferencesService().getInt(DEBUGQUALIFIER, "tradeOperationSizeLimit",
				100000, null);

		// Registration happens last, after all maps exist, because it hands over this instance.
		monitorMBean = MonitorPlugin.registerMonitorMBean(this);
	}

	/**
	 * An unknown, null or empty id is silently ignored because getTradeData returns null for it.
	 */
	public void ackTradeAlive(String tradeId) {
		TradeData data = this.getTradeData(tradeId);
		if (data != null)
			data.setLastModifyTime(System.currentTimeMillis());
	}

	/**
	 * 终结交易，释放交易占有的内存
	 * 
	 * @param tradeId
	 * @return
	 */
	public Map closeTrade(String tradeId) throws Exception {

		// closing=true lets the close go ahead even while another call holds the trade, because
		// pickoutTradeData skips its reentry check in that case.
		TradeContainer tradeContainer = this.packTrade(tradeId, true);
		try {
			if (tradeContainer == null)
				return null;
			Map ret = tradeContainer.closeTrade();
			return ret;

		} finally {
			// Fields are saved and the flag is cleared first; the data is then removed from both
			// collections, exited and unregistered, even if the container's closeTrade threw.
			this.unpackTrade(tradeContainer);
			TradeData data = (TradeData) this.tradeDataMap.remove(tradeId);
			if (data != null) {
				this.tradeDataCollection.remove(data);
				data.exit();
				// Reads the same #storeData# keys that createTrade used to register, so the host
				// receives the matching oid and viewid.
				String oid = (String) data.getComponentProperty("#storeData#", "G_ABC_OID");
				String viewid = (String) data.getComponentProperty("#storeData#", "ABC_VIEWID");
				this.host.unregisterTradeId(oid, viewid, tradeId);
			}

		}
	}

	/**
	 * 判断节点上该交易ID的交易是否存在
	 */
	public boolean containsTrade(String tradeId) {
		// The null check is needed because ConcurrentHashMap.containsKey throws
		// NullPointerException for a null key.
		if (tradeId != null && this.tradeDataMap.containsKey(tradeId))
			return true;
		else
			return false;
	}

	/**
	 * 创建一个交易
	 * 
	 * @param tradeCode 交易代码
	 * @param importVars 导入变量
	 * @param exportVarNames 导出变量名
	 * @param deltaArray 交易变量的差异包，即运行期运行状态
	 * @param tradeListener 交易监听器接口
	 * @param needSyncUpward 是否需要同步会推到设备端
	 * @return 交易ID
	 * @throws Exception
	 */
	public String createTrade(String tradeCode, Map importVars, String[] exportVarNames, String[] deltaArray,
			ITradeIssueListener tradeListener, boolean needSyncUpward, boolean cloned) throws Exception {
		// 检查交易处理类是否存在
		if (this.getTradeClass(tradeCode) == null) {
			// 抛出异常，交易类不存在
			throw new Exception("0032 未知的交易，交易代码:" + tradeCode);
		}

		// 根据交易代码 获取交易Delta 缓存变量tradeABFDeltaCache，供下次使用
		TradeABFDeltaCache abfDeltaCache = this.getTradeABFDelta(tradeCode);
		if (abfDeltaCache == null) {
			// 抛出异常，交易类不存在
			throw new Exception("0032 未知的交易，交易代码:" + tradeCode);
		}
		// 根据交易代码ABF的内容初始化 初始化Delta数据
		String tradeId = this.tradeIdGenerator();

		// Ids come from a synchronized counter; this check stops a clash with a live entry from
		// overwriting it.
		if (this.tradeDataMap.containsKey(tradeId)) {
			logger.error("重复的tradeId:" + tradeId);
			throw new Exception("0033 重复的tradeId:" + tradeId);
		}
		// The cached ABF deltas are merged first as the base state; the caller's deltas are then
		// committed on top in array order, and strings that DeltaUtil turns into null are skipped.
		TradeData tradeData = new TradeData();

		for (IDelta delta : abfDeltaCache.getDeltaArray()) {
			tradeData.mergeDelta(delta);
		}
		// 根据传入的delta，初始化Trade对象和容器，创建delta对象
		if (deltaArray != null) {
			for (int i = 0; i < deltaArray.length; i++) {
				IDelta delta = DeltaUtil.createDelta(deltaArray[i]);
				if (delta != null) {
					tradeData.commitDelta(delta);
				}
			}
		}

		// 设置trade数据对象并保存
		tradeData.setTradeId(tradeId);
		tradeData.setTradeCode(tradeCode);
		tradeData.setImportVar(importVars);
		tradeData.setExportVarNames(exportVarNames);
		// 注册交易事件监听器接口
		tradeData.setTradeListener(tradeListener);
		tradeData.setLastModifyTime(System.currentTimeMillis());
		// 设置同步标志
		tradeData.setNeedSyncUpward(needSyncUpward);
		tradeData.setCloned(cloned);
		// Once the data is in the map, other calls can pick it up by id, so all setters above run
		// before this point.
		this.tradeDataMap.put(tradeId, tradeData);
		this.tradeDataCollection.add(tradeData);

		// 建立tradeId和oid的索引，oid相关的tradeId被释放而需要做出应对
		String oid = (String) tradeData.getComponentProperty("#storeData#", "G_ABC_OID");
		String viewid = (String) tradeData.getComponentProperty("#storeData#", "ABC_VIEWID");
		this.host.registerTradeId(oid, viewid, tradeId);

		// 注册资源后对字典是否更新数据状态进行判断,若有更新则进行本地化更新
		// 检测是否需要进行字典本地化
		DictionaryUpdateServer.getInstance().checkDictionaryUpateState();

		return tradeId;
	}

	/**
	 * Returns true only for fields whose values are carried between calls: non-final, non-static,
	 * non-transient, and not a Component, a Trade or any type in the trade core package. For
	 * example, a public String amount passes, but a Fragment field fails the package-prefix check
	 * and is handled separately by packFields.
	 */
	private boolean filterField(Field field) {

		// 如果字段修饰为final,跳过
		if ((field.getModifiers() & Modifier.FINAL) == Modifier.FINAL) {
			return false;
			// 如果字段修饰为static,跳过
		} else if (((field.getModifiers()) & Modifier.STATIC) == Modifier.STATIC) {
			return false;
			// 如果字段修饰为transient,跳过
		} else if ((field.getModifiers() & Modifier.TRANSIENT) == Modifier.TRANSIENT) {
			return false;
		} else if (Component.class.isAssignableFrom(field.getType())) {
			return false;
		} else if (Trade.class.isAssignableFrom(field.getType())) {
			return false;
		} else {
			// 跳过交易核心包中的类型
			if (field.getType().getName().startsWith("cn.com.drabevia.ab.trade.core")) {
				return false;
			}

			return true;
		}

	}

	/**
	 * The cached mapper is reused unless debug mode is on and its file has changed, in which case
	 * it is reloaded and the cache entry replaced.
	 */
	private Mapper getMapper(String tradeCode) {
		Mapper mapper = (Mapper) this.tradeMapperMap.get(tradeCode);

		// mapper配置文件发生修改的情况
		if (mapper != null && this.isDebug() && mapper.isChanged()) {
			mapper = null;
		}
		if (mapper != null)
			return mapper;
		else {
			mapper = this.loadMapper(tradeCode);
			if (mapper == null) {
				return Mapper.EMPTYMAPPER;
			} else {
				// 缓存mapper对象
				this.tradeMapperMap.put(tradeCode, mapper);
				return mapper;
			}
		}

	}

	// 创建Trade对象
	private Trade getTrade(String tradeCode) throws Exception {
		// A new Trade instance is created on every pack; all lasting state lives in TradeData and
		// is copied in by packFields.
		Class tradeClass = this.getTradeClass(tradeCode);
		if (tradeClass == null)
			// 通用类加载器中无法找到对应交易处理类
			throw new ClassNotFoundException("0032 无法找到交易处理类，交易代码：" + tradeCode);

		// 创建实体对象
		try {

			// With cn.com.drabevia.inject/EnabledInject true the instance comes from the injector;
			// otherwise newInstance needs an accessible no-arg constructor. Both failures are
			// rewrapped as 0034, while the ClassNotFoundException above propagates unwrapped.
			boolean enabledInject = Platform.getPreferencesService().getBoolean("cn.com.drabevia.inject",
					"EnabledInject", false, null);
			if (enabledInject) {
				return (Trade) InjectPlugin.getDefault().getInstance(tradeClass);
			} else {
				return (Trade) tradeClass.newInstance();
			}

		} catch (Exception e) {
			logger.error("创建交易处理对象失败", e);
			throw new Exception("0034 创建交易处理对象失败,可能原因：" + e.getMessage());
		}
	}

	/**
	 * 根据交易包名 构建和加载Delta，使用实例映射做为缓存
	 * 
	 * @param tradeCode
	 * @return
	 */
	private TradeABFDeltaCache getTradeABFDelta(String tradeCode) throws Exception {
		// Double-checked locking: the lock-free get serves the common case, and the second get
		// inside the lock makes sure only one TradeABFDeltaCache is built per code when threads
		// race.
		TradeABFDeltaCache tradeABFDeltaCache = this.tradeABFDeltaCacheMap.get(tradeCode);
		if (tradeABFDeltaCache == null) {
			synchronized (this.tradeABFDeltaCacheMap) {
				tradeABFDeltaCache = this.tradeABFDeltaCacheMap.get(tradeCode);
				if (tradeABFDeltaCache == null) {
					tradeABFDeltaCache = new TradeABFDeltaCache(tradeCode);
					this.tradeABFDeltaCacheMap.put(tradeCode, tradeABFDeltaCache);
				}
			}
		}
		return tradeABFDeltaCache;
	}

	/**
	 * 获取交易处理类Trade
	 * @param tradeCode
	 * @return
	 */
	private Class getTradeClass(String tradeCode) throws Exception {
		// 尝试从缓存获取类，若不存在使用类加载器进行加载
		Class tradeClass = null;
		// 判断是否允许缓存类并从缓存中获取类对象
		if (!this.isDebug() && this.tradeClassMap.containsKey(tradeCode))
			return (Class) this.tradeClassMap.get(tradeCode);

		// 缓存中没有找到类，加载并缓存
		tradeClass = this.loadTradeClass(tradeCode);
		if (tradeClass == null) {
			return null;
		}
		if (!this.isDebug())
			this.tradeClassMap.put(tradeCode, tradeClass);
		return tradeClass;

	}

	/**
	 * 获取交易数据，当远端操作或重入尝试时可以调用，以确定交易是否存在。
	 */
	public TradeData getTradeData(String tradeId) {
		// Same null guard as containsTrade, and it also treats an empty id as absent.
		if (tradeId == null || tradeId.equals(""))
			return null;
		return (TradeData) this.tradeDataMap.get(tradeId);
	}

	/**
	 * Returns the live queue itself, so callers see later additions and removals.
	 */
	public Collection<TradeData> getTradeDataList() {
		return this.tradeDataCollection;
	}

	public void handleRegisterOid(String oid) {

	}

	/**
	 * Clears the per-oid entries in the four static holders before asking the host to clear the
	 * oid's leftover trades.
	 */
	public void handleUnregisterOid(String oid) {

		// 清除TellerService中的登录信息
		TellerInfoBox.clearTellerInfo(oid);

		// 清除TellerScope的注册信息
		TellerScopeMap.clearTellerRegistry(oid);

		// 清除CustomerInfoBox中的顾客登录信息
		CustomerInfoBox.clearCustomerInfo(oid);

		// 清除BranchInfoBox中的数据
		BranchInfoBox.removeBranchUnit(oid);

		// 清除主机上的遗留交易
		this.host.clearTradeIdByOid(oid);

	}

	/**
	 * 初始化交易
	 * 
	 * @param tradeId 交易ID
	 */
	public ITradeOperation[] initTrade(String tradeId) throws Exception {
		// A non-closing mutex pack, so a second call on the same trade while this one runs fails
		// with the duplicate-submission exception.
		TradeContainer tradeContainer = this.packTrade(tradeId, false);
		try {
			if (tradeContainer == null)
				throw new Exception("0034 交易未创建或者读取相应资源出错,无法初始化");
			ITradeOperation[] ret = tradeContainer.tradeInit();
			return ret;
		} finally {
			this.unpackTrade(tradeContainer);
		}

	}

	/**
	 * 查询是否为调试模式
	 * @return
	 */
	private boolean isDebug() {
		// Only the exact text true after trimming enables debug: " true " does, "TRUE" does not.
		// Two threads may both read the preference on first use, but they store the same value.
		if (this.debugMode == null) {
			String debugModeStr = Platform.getPreferencesService().getString(DEBUGQUALIFIER, DEBUGMODE, "false", null);
			this.debugMode = new Boolean("true".equals(debugModeStr.trim()));
		}
		return this.debugMode;
	}

	/**
	 * 加载Mapper文件
	 * 
	 * @param tradeCode
	 * @return
	 */
	private Mapper loadMapper(String tradeCode) {
		// An IOException while resolving the mapper file yields a Mapper with a null file, and
		// getMapper caches that result like any other.
		File mapperFile = null;

		try {
			String path = ResourcePlugin.getDefault().resolveClassResouce(tradeCode,
					TradeUtils.getMapperFileName(tradeCode));
			mapperFile = ResourcePlugin.getDefault().getResourceFile(path).getLocation().toFile();
		} catch (IOException e) {
			// 可能找不到文件，则直接使用空
			return new Mapper(null);
		}
		return new Mapper(mapperFile);
	}

	/**
	 * 从类加载器中加载类
	 * 
	 * @param tradeCode 交易代码
	 * @return
	 * @throws ClassNotFoundException 不能加载到类时
	 */
	private Class loadTradeClass(String tradeCode) throws ClassNotFoundException {
		// The class name is derived from the trade code by TradeUtils and loaded through
		// ResourcePlugin's loader.
		return ResourcePlugin.getDefault().loadClass(TradeUtils.getClassName(tradeCode));
	}

	// 交易事件接收入口
	public ITradeOperation[] onEvent(String tradeId, String componentId, String eventType, String[] deltaArray)
			throws Exception {
		// packTrade throws instead of returning null, so this method needs no null check before
		// using the container.
		TradeContainer tradeContainer = this.packTrade(tradeId, false);
		try {
			ITradeOperation[] ret = tradeContainer.onEvent(componentId, eventType, deltaArray);
			return ret;
		} finally {
			this.unpackTrade(tradeContainer);
		}

	}

	// 交易服务调用入口
	public ITradeOperation[] onMessage(String tradeId, String app, String message, String[] deltaArray) throws Exception {

		TradeContainer tradeContainer = this.packTrade(tradeId, false);
		try {
			ITradeOperation[] ret = tradeContainer.onMessage(app, message, deltaArray);
			return ret;
		} finally {
			this.unpackTrade(tradeContainer);
		}
	}

	/**
	 * Hands the suspend result to the container under the same mutex as events and messages.
	 */
	public ITradeOperation[] onResume(String tradeId, Map suspendResult) throws Exception {
		TradeContainer tradeContainer = this.packTrade(tradeId, false);
		try {
			ITradeOperation[] ret = tradeContainer.onResume(suspendResult);
			return ret;
		} finally {
			this.unpackTrade(tradeContainer);
		}

	}

	// 将交易内部中所有字段赋值。
	private void packFields(Map<String, Object> fieldsData, Trade trade) {
		// 只有对象为空时才创建，为避免创建太多没用对象
		Trade newInstance = null;

		// Field names are prefixed with the fragment name for nested trades, so a field amount in
		// fragment sub is looked up as sub.amount.
		String fragmentName = trade.getFragmentName();

		Field[] fields = trade.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			// 从传入的val中获取属性
			String fieldName = fields[i].getName();
			// 根据片段名称获取当前变量名称

			if (fragmentName != null) {
				fieldName = fragmentName + "." + fieldName;
			}
			// 过滤不需要命名的字段
			if (this.filterField(fields[i])) {
				try {

					if (fieldsData.containsKey(fieldName)) {
						// The value is removed, not just read, so the map shrinks during packing
						// until unpackFields writes every field back.
						fields[i].set(trade, fieldsData.remove(fieldName));
					} else {

						// 只创建一个对象，节约内存
						if (newInstance == null) {
							try {
								// The fresh instance is built only when the first missing value is
								// met, and at most once per call; if it cannot be built, that
								// field keeps its current value.
								newInstance = (Trade) trade.getClass().newInstance();
							} catch (InstantiationException e) {
								logger.error(e.getMessage(), e);
								continue;
							}
						}
						// 设置默认值
						fields[i].set(trade, fields[i].get(newInstance));
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}

			} else if (Trade.class.isAssignableFrom(fields[i].getType())
					|| Fragment.class.isAssignableFrom(fields[i].getType())) {
				// A nested Trade or Fragment field is visited only if some saved key starts with
				// its name and a dot, for example sub.amount for field sub.
				String prefix = fieldName + ".";
				boolean isFrag = false;

				for (String key : fieldsData.keySet()) {
					if (key.startsWith(prefix)) {
						isFrag = true;
						break;
					}
				}

				if (isFrag) {
					// The nested trade's class name is read from this field's code property on the
					// parent trade.
					String fragTradeClazzName = (String) trade.getProperty(fieldName, "code");

					if (Trade.class.isAssignableFrom(fields[i].getType())) {
						try {
							// A nested trade field is filled on a newly loaded instance, which is
							// then assigned to the field held by the parent.
							Trade fragmentTrade = (Trade) trade.getResourceManager().loadClass(fragTradeClazzName)
									.newInstance();
							if (fragmentTrade != null) {
								packFields(fieldsData, fragmentTrade);
								fields[i].set(trade, fragmentTrade);
							}
						} catch (Exception e) {
							logger.error(e.getMessage(), e);
						}
					} else if (Fragment.class.isAssignableFrom(fields[i].getType())) {
						try {
							// For a Fragment, the trade object it already holds is filled in
							// place; the Fragment itself is not replaced.
							Fragment fragment = (Fragment) fields[i].get(trade);
							if (fragment != null) {
								Trade fragmentTrade = fragment.getTradeObject();
								if (fragmentTrade != null)
									packFields(fieldsData, fragmentTrade);
							}
						} catch (Exception e) {
							logger.error(e.getMessage(), e);
						}
					}

				}
			}
		}
	}

	/**
	 * 获取当前在上下文的交易数据容器
	 * 
	 * @return TradeContainer
	 * @throws Exception 
	 */
	private TradeContainer packTrade(String tradeId, boolean closing) throws Exception {
		// The default pack takes the mutex.
		return this.packTrade(tradeId, closing, true);
	}

	/**
	 * 获取当前在上下文的交易数据容器
	 * 
	 * @return TradeContainer
	 * @throws Exception 
	 */
	private TradeContainer packTrade(String tradeId, boolean closing, boolean mutex) throws Exception {

		// A null or empty id and an unknown id both end up here as the 0035 exception, so callers
		// never get a null container.
		TradeData tradeData = this.pickoutTradeData(tradeId, closing, mutex);
		if (tradeData == null) {
			logger.error("获取TradeData失败, tradeId:" + tradeId);
			throw new Exception("0035 获取TradeData失败, tradeId:" + tradeId);
		}

		try {
			TradeContainer tradeContainer = null;

			try {
				tradeContainer = new TradeContainer(this);
			} catch (Exception e) {
				logger.error("创建TradeContainer失败", e);
				throw new Exception("0036 创建TradeContainer失败, " + "可能原因：" + e.getMessage());
			}

			// 创建Trade对象
			Trade trade = this.getTrade(tradeData.getTradeCode());
			if (trade == null) {
				logger.error("获取Trade失败");
				throw new Exception("0037 获取Trade失败");
			}

			// Mapper和其他参数在tradeContainer创建后set
			tradeContainer.setTradeData(tradeData);
			// The container is given its data and mapper before the trade is linked, and the
			// device manager is built from the listener stored at creation.
			tradeContainer.setMapper(this.getMapper(tradeData.getTradeCode()));
			trade.setContainer(tradeContainer);

			tradeContainer.setTrade(trade);
			tradeContainer.setDeviceManager(new DeviceManager(tradeContainer, tradeData.getTradeListener()));

			// 打包字段
			this.packFields(tradeData.getFieldsData(), trade);

			return tradeContainer;
		} catch (Exception e) {
			// A failure after pickoutTradeData has set the using flag would otherwise leave the
			// trade locked. Callers get no container back, so their finally cannot release it.
			// That is why the flag is cleared here before the exception is rethrown; without the
			// mutex this pack never set it.
			if (mutex)
				tradeData.setUsing(false);
			throw e;
		}

	}

	/**
	 * 取出交易数据，需要互斥时将其标记为使用中
	 * 
	 * @param tradeId
	 * @return TradeData<br>
	 */
	private TradeData pickoutTradeData(String tradeId, boolean closing, boolean mutex) throws Exception {
		// An empty id is treated like an unknown one.
		if (tradeId == null || tradeId.equals("")) {
			return null;

		}

		// 获取TradeData对象
		TradeData tradeData = (TradeData) this.tradeDataMap.get(tradeId);
		// Trade已经被终止
		if (tradeData == null)
			return null;

		if (mutex) {
			// 重入控制，意味着如果当前trade正在被执行，那么不能执行下一个trade
			synchronized (tradeData) {
				if (!closing && tradeData.isUsing()) {
					Exception e = new Exception("交易重复提交（系统已经拦截），" + tradeData.getOperationThreadInfo());
					logger.warn("交易数据被并发操作, tradeId:" + tradeId + ", tradeCode:" + tradeData.getTradeCode(), e);
					throw e;
				}
				tradeData.setUsing(true);
			}
		}

		return tradeData;

	}

	// 反射调用方法入口
	public void reflectCallMethod(String tradeId, String methodName, Object... args) throws Exception {

		// Reflective calls skip the mutex. They neither check nor set the using flag, so they can
		// run beside an event on the same trade. The unpackTrade in the finally leaves the flag
		// untouched as well.
		TradeContainer tradeContainer = this.packTrade(tradeId, false, false);
		try {
			// A null or empty result sends nothing; otherwise the operations are zipped into CSV
			// and pushed one-way under tradeOperationUpdate with the trade id, since this method
			// returns nothing to its caller.
			ITradeOperation[] ops = tradeContainer.reflectCallMethod(methodName, args);
			// 对结果进行后续处理
			if (ops == null || ops.length == 0) {
				return;
			}
			String opsCSV = TradeServiceMarshaller.getInstance().operationArrayToZippedCsv(ops);
			Map props = new HashMap(1);
			props.put("tradeId", tradeId);
			tradeContainer.getTradeMessageSender().oneWay(props, "tradeOperationUpdate", opsCSV);
		} finally {
			this.unpackTrade(tradeContainer, false);
		}
	}

	/**
	 * Only clears the flag; the data stays in the map.
	 */
	private void returnTradeData(TradeData tradeData) {
		tradeData.setUsing(false);
	}

	/**
	 * 交易ID生成器
	 * 
	 * @return
	 */
	private synchronized String tradeIdGenerator() {
		// Ids take the form startTime|n, with n counting up from 1 per instance; synchronized
		// makes the increment atomic.
		return String.valueOf(startTime + "|" + (++this.tradeIdSeed));
	}

	// 将交易内部中所有字段值保存到交易数据中。
	private void unpackFields(TradeData tradeData, Trade trade) {

		// Writes straight into the map held by the TradeData, putting back the entries packFields
		// removed.
		Map fieldsData = tradeData.getFieldsData();

		Field[] fields = trade.getClass().getFields();

		String fragmentName = trade.getFragmentName();

		for (int i = 0; i < fields.length; i++) {
			String fieldName = fields[i].getName();
			// 根据片段名称获取当前变量名称

			if (fragmentName != null) {
				fieldName = fragmentName + "." + fieldName;
			}
			// Unlike packFields, nested Trade and Fragment objects are always visited below,
			// whether or not keys exist for them, and their keys are prefixed with the nested
			// trade's own fragment name.
			if (this.filterField(fields[i])) {
				try {
					fieldsData.put(fieldName, fields[i].get(trade));
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					continue;
				}
			}

			if (Trade.class.isAssignableFrom(fields[i].getType())) {
				try {
					Trade fragmentTrade = (Trade) fields[i].get(trade);
					if (fragmentTrade != null)
						this.unpackFields(tradeData, fragmentTrade);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			} else if (Fragment.class.isAssignableFrom(fields[i].getType())) {
				try {
					Fragment fragment = (Fragment) fields[i].get(trade);
					if (fragment != null) {
						Trade fragmentTrade = fragment.getTradeObject();
						if (fragmentTrade != null)
							this.unpackFields(tradeData, fragmentTrade);
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}

		}

	}

	/**
	 * 保存交易字段并归还交易数据
	 * 
	 * @param tradeContainer<br>
	 */
	private void unpackTrade(TradeContainer tradeContainer) throws Exception {
		// The default unpack clears the using flag.
		this.unpackTrade(tradeContainer, true);
	}

	/**
	 * 保存交易字段，需要互斥时归还交易数据
	 * 
	 * @param tradeContainer<br>
	 */
	private void unpackTrade(TradeContainer tradeContainer, boolean mutex) throws Exception {

		// 将对象的值设置保存在交易数据中
		this.unpackFields(tradeContainer.getTradeData(), tradeContainer.getTrade());

		// 归还交易，实际上并没有删除交易
		if (mutex) {
			try {
				this.returnTradeData(tradeContainer.getTradeData());
			} catch (Exception e) {
				logger.error("归还TradeContainer失败", e);
				throw new Exception("0038 归还TradeContainer失败." + "可能原因：" + e.getMessage());
			}
		}

	}

	// ///////////////////////////MBean相关方法//////////////////////////////////////////

	public void sendMonitorNotification(String type, String message, Map notificationData) {
		// Forwards to the MBean registered in the constructor.
		this.monitorMBean.sendNotification(type, message, notificationData);
	}

	// 交易操作指令串大小限制
	private int tradeOperationSizeLimit = 100000;

	/**
	 * Any int is stored as given, with no range check.
	 */
	public void setTradeOperationSizeLimit(int lfmitSet) {
		this.tradeOperationSizeLimit = lfmitSet;
	}

	public int getTradeOperationSizeLimit() {
		return this.tradeOperationSizeLimit;
	}
}
