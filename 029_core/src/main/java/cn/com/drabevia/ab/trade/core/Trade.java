package cn.com.drabevia.ab.trade.core;

import cn.com.drabevia.ab.delta.BooleanDelta;
import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.delta.IntegerArrayDelta;
import cn.com.drabevia.ab.delta.IntegerDelta;
import cn.com.drabevia.ab.delta.MapDelta;
import cn.com.drabevia.ab.delta.StringArrayDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.delta.TableDataAddDelta;
import cn.com.drabevia.ab.delta.TableDataInitDelta;
import cn.com.drabevia.ab.delta.TreeNodeDelta;
import cn.com.drabevia.ab.delta.TreeNodeDeltaFactory;
import cn.com.drabevia.ab.key.IMessageApps;
import cn.com.drabevia.ab.key.IStoreDataKeys;
import cn.com.drabevia.ab.key.ITradeConstants;
import cn.com.drabevia.ab.key.VerifyResult;
import cn.com.drabevia.ab.trade.core.component.common.Component;
import cn.com.drabevia.ab.trade.core.component.common.ComponentNameChanger;
import cn.com.drabevia.ab.trade.core.service.ServiceUtil;
import cn.com.drabevia.ab.trade.core.tools.Base64;
import cn.com.drabevia.ab.trade.core.tools.ObjectUtils;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

/**
 * 用于开发交易的基类，开发人员必须继承此类进行交易的开发.
 */
public abstract class Trade implements IAdaptable, IStoreDataKeys , ITradeConstants{

	public final static String COMPONENT_TYPE_CAN_INPUT = "component_type_can_input";
	public final static String COMPONENT_TYPE_CAN_NOT_INPUT = "component_type_can_not_input";
	public final static String COMPONENT_TYPE_MUST_INPUT = "component_type_must_input";
	public final static String OPEN_TRADE_KEY_HEIGHT = "height";
	public final static String OPEN_TRADE_KEY_STYLE = "openTradeStyle";
	public final static String OPEN_TRADE_KEY_SWTSTYLE = "swtStyle";
	public final static String OPEN_TRADE_KEY_WIDTH = "width";
	public final static String OPEN_TRADE_KEY_X = "x";
	public final static String OPEN_TRADE_KEY_Y = "y";
	public final static String OPEN_TRADE_STYLE_NORMAL = "normal";
	public final static String OPEN_TRADE_STYLE_WINDOW = "window";
	public final static String OPEN_TRADE_SWTSTYLE_NOTRIM = "NO_TRIM";

	/**
	 * 位置提示错误信息.
	 */
	public final static String PROMPT_ERROR = "error";
	/**
	 * 位置提示警告信息.
	 */
	public final static String PROMPT_WARN = "warn";
	/**
	 * 位置提示一般信息.
	 */
	public final static String PROMPT_INFO = "info";
	/**
	 * 不带按钮的提示信息.
	 */
	public final static String PROMPT_INFO_WITHOUT_BUTTON = "infoWithoutButton";

	public final static String SCREENTYPE_CONTENT = "content";
	public final static String SCREENTYPE_DIALOG = "dialog";
	public final static String SCREENTYPE_DISPLAY = "display";
	public final static String STATUS_AREA = "area";
	public final static String STATUS_BRANCH = "branch";
	public final static String STATUS_BRANCH_NAME = "branch_name";
	public final static String STATUS_INFO = "info";
	public final static String STATUS_LOGIN = "login";
	public final static String STATUS_TELLER = "teller";
	public final static String STATUS_TELLER_NAME = "teller_name";
	public final static String STOREDATA_FLAG = "#";
	public final static String TRADEMESSAGE_FILTERTYPE_BROADCAST = "broadcast";
	public final static String TRADEMESSAGE_FILTERTYPE_TRADECODE = "tradeCode";
	public final static String TRADEMESSAGE_FILTERTYPE_TRADEID = "tradeId";

	private Trade mergeHost;
	private ITradeContainer container = null;
	private String fragmentName;

	/**
	 * Renames every public Component field of the fragment in place by prepending the prefix.
	 * Nested Trade fields recurse with the field name added. For example, prefix "acct." and field
	 * "sub" give "acct.sub." for the inner fragment's components. A null field or any reflection
	 * failure is silently skipped for that field only.
	 */
	private static void replaceComponentName(Trade fragment,
			String fragmentName) {
		Field[] fields = fragment.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			try {
				if (Component.class.isAssignableFrom(f.getType())) {
					Component comp = (Component) f.get(fragment);
					ComponentNameChanger.changeComponentName(comp, fragmentName
							+ comp.getName());
				} else if (Trade.class.isAssignableFrom(f.getType())) {
					Trade _fragment = (Trade) f.get(fragment);
					replaceComponentName(_fragment, fragmentName + f.getName()
							+ ".");
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 异步的开启一个交易.
	 * 
	 * @see ITradeContainer#asyncOpenTrade(String, String, Map, String)
	 * @param tradeCode
	 * 
	 * @param title
	 * 
	 * @param map
	 *            the variable pass to new opened trade.
	 * @param openTradeStyle
	 *            启动tradeCode时所用的风格,请参考Trade.OPEN_TRADE_*
	 *            变量
	 */
	public void asyncOpenTrade(String tradeCode, String title, Map map,
			String... openTradeStyle) {
		// The style arguments follow the rules of openTradeStyleToCsv, so an odd count of three or
		// more throws before the container is called.
		getContainer().asyncOpenTrade(tradeCode, title, map,
				openTradeStyleToCsv(openTradeStyle));
	}

	/**
	 * 捕获当前交易的截屏.
	 * 
	 * @param screenType 截屏时的类型
	 * @param filepath 截屏文件的路径
	 * @return String 截屏结果
	 * @exception java.io.IOException
	 */
	public String captureTradeScreen(String screenType, String filepath)
			throws IOException {
		return getContainer().captureTradeScreen(screenType, filepath);
	}

	private void checkAuthority() {
		// 权限校验，暂未实现
	}
	
	/**
	 * 调用子类中定义的clear(boolean)方法，参数为false.
	 * 
	 * @throws Exception 任何异常
	 */
	public void clear() throws Exception {
		try {
			Class clazz = this.getClass();
			// The search stops at Trade, so Trade's own no-argument clear is never the target. Any
			// exception, including a subclass that has no clear(boolean), is swallowed, so this
			// method never throws.
			while (clazz != Trade.class && clazz != Object.class) {
				Method clearMethod = clazz.getMethod("clear",
						(Class<?>) boolean.class);
				if (clearMethod != null) {
					// Always invoked with false.
					clearMethod.invoke(this, false);
					break;
				}
				clazz = clazz.getSuperclass();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 清除客户信息区的数据.
	 */
	public void clearCustomerInfo() {
		getContainer().clearCustomerInfo();
	}

	/**
	 * 关闭信息通知框.
	 * 
	 * @param infoId 要关闭的信息框的ID
	 * @throws java.io.IOException
	 */
	public void closeInfo(String infoId) throws IOException {
		getContainer().closeInfo(infoId);
	}

	/**
	 * 执行命令.
	 * 
	 * @param type
	 *            命令的类型
	 * @param param
	 *            命令的参数(CSV格式)
	 * @throws java.io.IOException
	 */
	public void command(String type, String param) throws IOException {
		// The trade-level command uses "" as the component id. param is one CSV string split into
		// the argument array.
		getContainer().command("", type, CsvUtil.csvToStringArray(param));
	}

	/**
	 * 执行控件命令.
	 * 
	 * @param componentId
	 *            同一个容器中的控件id
	 * @param type
	 *            命令的类型
	 * @param param
	 *            命令的参数
	 */
	public void componentCommand(String componentId, String type,
			String... param) {
		// Unlike command, the arguments are passed through as given, without CSV parsing.
		getContainer().command(componentId, type, param);
	}

	/**
	 * 执行delta.
	 * 
	 * @param delta
	 *            要执行的delta
	 * @see #getTradeComponentDataString()
	 * @see #setTradeComponentDataString(String)
	 * @see #getTradeFieldDataString()
	 * @see #setTradeFieldDataString(String)
	 * @see ITradeContainer#delta(IDelta)
	 */
	public void delta(IDelta delta) {
		getContainer().delta(delta);
	}

	/**
	 * 执行delta，并指定是否刷新.
	 * 
	 * @param delta
	 *            要执行的delta
	 * @param flush
	 *            是否刷新
	 */
	public void delta(IDelta delta, boolean flush) {
		getContainer().delta(delta, flush);
	}

	/**
	 * 退出当前交易.
	 * 
	 * @param confirm
	 *            退出的方式
	 */
	public void exit(int confirm) {
		getContainer().exit(confirm);
	}

	/**
	 * 退出当前交易，并打开新的交易.
	 * 
	 * @param tradeCode
	 *            要打开交易的标识
	 * @param title
	 *            要打开交易的标题
	 * @param varForNewTrade
	 *            变量赋值给新的交易
	 */
	public void exitAndOpenTrade(String tradeCode, String title,
			Map varForNewTrade) {
		// A null title is sent as "". A call with exactly three arguments binds here rather than
		// to the varargs overload, so the style passed is null, not OPEN_TRADE_STYLE_NORMAL.
		getContainer().exitAndOpenTrade(tradeCode, title == null ? "" : title,
				varForNewTrade, null);
	}

	/**
	 * Only mutable, per-instance, non-transient public fields whose type is outside the framework
	 * package are saved and restored. Components and nested Trade fragments are excluded because
	 * their state travels as component data instead.
	 */
	private boolean filterField(Field field) {
		// 过滤Final 字段
		if ((field.getModifiers() & Modifier.FINAL) == Modifier.FINAL) {
			return false;
		}
		// 过滤静态字段
		if ((field.getModifiers() & Modifier.STATIC) == Modifier.STATIC) {
			return false;
		}

		// 过滤Transient字段
		if ((field.getModifiers() & Modifier.TRANSIENT) == Modifier.TRANSIENT) {
			return false;
		}

		// 框架内类过滤
		if (field.getType().getName().startsWith(
				"cn.com.drabevia.ab.trade.core")) {
			return false;
		}

		// 过滤控件字段
		if (Component.class.isAssignableFrom(field.getType())) {
			return false;
		}
		if (Trade.class.isAssignableFrom(field.getType())) {
			return false;
		}
		return true;
	}

	/**
	 * 刷新尚未提交的delta.
	 * 
	 * @see #delta(IDelta)
	 * @see #delta(IDelta, boolean)
	 * @throws java.io.IOException
	 */
	public void flushDelta() throws IOException {
		getContainer().flushDelta();
	}

	/**
	 * 通过适配器管理器获得适配对象.
	 * 
	 * @param adapter An interface to be adapted
	 * @return Object 一个基于特定接口的适配实现
	 * @see Platform#getAdapterManager()
	 */
	public Object getAdapter(Class adapter) {
		return Platform.getAdapterManager().loadAdapter(this, adapter.getName());
	}

	
	protected ITradeContainer getContainer() {
		// A merged fragment always uses its host's container, recursively up the host chain. Its
		// own container field is ignored while mergeHost is set.
		if (mergeHost != null) {
			return mergeHost.getContainer();
		}
		// This is null until setContainer or mergeInto has been called. Every delegating method in
		// this class dereferences it.
		return container;
	}

	/**
	 * 获得客户信息区的数据.
	 * 
	 * @return Map 客户信息区的数据
	 * @see #updateCustomerInfo(Map)
	 */
	public Map getCustomerInfo() {
		return getContainer().getCustomerInfo();
	}

	
	public IDeviceManager getDeviceManager() {
		return getContainer().getDeviceManager();
	}

	/**
	 * 获得要导出的变量.
	 * 
	 * @return Map 要导出的变量
	 */
	public Map getExportVars() {
		return getContainer().getExportVars();
	}

	public String getFragmentName() {
		return fragmentName;
	}

	/**
	 * 获得控件的属性.
	 * 
	 * @param componentId
	 *            控件的id
	 * @param settingName
	 *            控件属性的名称
	 * @return Object 控件属性的值
	 */
	public Object getProperty(String componentId, String settingName) {
		return getContainer().getComponentProperty(componentId, settingName);
	}

	/**
	 * 获得资源管理器.
	 * 
	 * @return IResourceManager 资源管理器
	 */
	public IResourceManager getResourceManager() {
		return getContainer().getResourceManager();
	}

	/**
	 * 获得指定类型的服务.
	 * <p>
	 * 先通过适配器管理器查找，找不到匹配的实现时由ServiceUtil获取.
	 * </p>
	 * 
	 * @param <T>
	 *            服务泛型
	 * @param type
	 *            服务接口类型
	 * @return 服务接口实现的对象实例
	 */
	public <T> T getService(Class<T> type) {
		// loadAdapter returns Object, so the type is checked before returning. An adapter of the
		// wrong type falls back to ServiceUtil just as a missing one does.
		T result = (T)Platform.getAdapterManager().loadAdapter(this, type.getName());
		if (result != null && type.isAssignableFrom(result.getClass()))
			return result;
		return ServiceUtil.getService(type);
	}

	/**
	 * 获得缓存的数据.
	 * 
	 * @param key 
	 * @return String
	 */
	public String getStoreData(String key) {
		return getContainer().getStoreData(key);
	}

	/**
	 * 获得当前柜员信息.
	 * 
	 * @return Map 柜员信息
	 * @see #getTellerInfoById(String)
	 * @see #getOidByTellerId(String)
	 */
	public Map getTellerInfo() {
		return getContainer().getTellerInfo();
	}

	/**
	 * 根据柜员ID查找柜员信息.
	 * 
	 * @param oid
	 *            柜员ID
	 * @return String 柜员信息
	 * @see #getTellerInfo()
	 */
	public String getTellerInfoById(String oid) {
		return getContainer().getTellerInfoById(oid);
	}

	/**
	 * 根据柜员号查找oid.
	 * 
	 * @param tellerId
	 *            柜员ID
	 * @return String 柜员号对应的OID
	 * @see #getTellerInfo()
	 * @see #getTellerInfoById(String)
	 */
	public String getOidByTellerId(String tellerId) {
		return getContainer().getOidByTellerId(tellerId);
	}

	/**
	 * 获得柜员的日志.
	 * 
	 * @return Log 柜员日志
	 */
	public Log getTellerLogger() {
		return getContainer().getTellerLogger();
	}

	/**
	 * 获得指定柜员的日志.
	 * 
	 * @param tag
	 *            柜员
	 * @return Log 柜员日志
	 */
	public Log getTellerLogger(String tag) {
		return getContainer().getTellerLogger(tag);
	}

	/**
	 * 获得交易的控件上数据.
	 * <p>
	 * 此集合中的数据的key为控件的ID, 内容为控件属性的集合.
	 * </p>
	 * 
	 * @see #setTradeComponentDataString(String)
	 * @return Map 返回控件值和属性的集合
	 */
	public Map getTradeComponentData() {
		return getContainer().getTradeComponentData();
	}

	/**
	 * 获得交易控件数据的字符串形式(Base64编码的CSV).
	 * 
	 * @return String getTradeComponentDataString
	 * @see #getTradeFieldDataString()
	 * @see #getTradeComponentData()
	 */
	public String getTradeComponentDataString() {
		return getTradeComponentDataString(null);
	}

	/**
	 * 按过滤条件获得交易控件数据的字符串形式.
	 * <pre>
	 *     1 WITHFIELDDATA 为false时不包含Field数据
	 *     2 TABLE 为true时不包含名称以table开头的控件数据
	 *     3 TEXTONLY 为true时只包含控件的text属性
	 *     4 TELLERINFO 为true时不包含柜员信息
	 *     5 COMBO 为true时不包含控件的text属性
	 * </pre>
	 * 
	 * @param filter 过滤内容
	 * @return String
	 */
	public String getTradeComponentDataString(Map filter) {
		Map map = getTradeComponentData();
		Map tempMap = new HashMap();
		// A null filter is the same as an empty one: field data included and nothing excluded.
		if (filter == null)
			filter = new HashMap();
		// Filter values are compared as the strings "true" and "false" only, so a Boolean in the
		// filter map has no effect. Field data is included unless WITHFIELDDATA is exactly
		// "false".
		if (!"false".equals(filter.get("WITHFIELDDATA"))) {
			tempMap.put("#fieldData#", getTradeFieldDataString());
		}
		Iterator iter = map.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			Map valueMap = (Map) map.get(name);
			// 如果不要表格数据
			if ("true".equals(filter.get("TABLE")) && name.startsWith("table"))
				continue;
			Map tempValueMap = new HashMap();
			Iterator iter2 = valueMap.keySet().iterator();
			while (iter2.hasNext()) {
				String key = (String) iter2.next();
				Object value = valueMap.get(key);
				// 如果只要文本
				if ("true".equals(filter.get("TEXTONLY"))
						&& !"text".equals(key)
						&& !name.equals("#storeData#"))
					continue;
				// 如果不要柜员信息
				if ("true".equals(filter.get("TELLERINFO"))) {
					if (name.equals("#storeData#")
							&& (key.equals("G_ABC_IP")
									|| key.equals("G_ABC_OID") || key
									.equals("G_TELLER_INFO")))
						continue;
				}
				// 如果不要text属性
				if ("true".equals(filter.get("COMBO")) && key.equals("text"))
					continue;
				IDelta delta;
				String type;
				// 根据数据类型封装成Delta
				if (value instanceof Boolean) {
					delta = new BooleanDelta(name, key, (Boolean) value);
					type = "Boolean";
				} else if (value instanceof Integer) {
					delta = new IntegerDelta(name, key, (Integer) value);
					type = "Integer";
				} else if (value instanceof int[]) {
					delta = new IntegerArrayDelta(name, key, (int[]) value);
					type = "IntegerArray";
				} else if (value instanceof String[]) {
					delta = new StringArrayDelta(name, key, (String[]) value);
					type = "StringArray";
				} else if (value instanceof Map) {
					delta = new MapDelta(name, key, (Map) value);
					type = "Map";
				} else if (value instanceof Object[]) {
					delta = new TreeNodeDelta(name, key, (Object[]) value);
					type = "TreeNode";
				} else if (value instanceof List) {
					delta = new TableDataInitDelta(name, key, (List) value);
					type = "Table";
				} else {
					delta = new StringDelta(name, key, (String) value);
					type = "String";
				}
				// 对数据进行Mapping
				tempValueMap.put(key, CsvUtil
						.stringArrayToCsv(new String[] {type,
								delta.getValueDescription() }));
			}
			// Layering: the attribute map goes to CSV per component, the component map goes to
			// CSV, and then the whole string is Base64 over UTF-8 bytes.
			tempMap.put(name, CsvUtil.mapToCsv(tempValueMap));
		}

		String result = CsvUtil.mapToCsv(tempMap);
		// 进行base64转化
		try {
			result = new String(Base64.encodeBase64(result.getBytes("UTF8")),
					"UTF8");
		} catch (Exception e) {
			throw new RuntimeException("不支持的base64转化");
		}

		return result;
	}

	/**
	 * 获得Field上数据.
	 * 
	 * @see #getTradeComponentDataString()
	 * @see #getTradeFieldDataString()
	 * @see #setTradeFieldData(Map)
	 * @return Map 获得交易中定义的Field的数据
	 */
	public Map getTradeFieldData() {
		Map fieldsData = new HashMap();
		// getFields returns public fields only, inherited ones included, so private or protected
		// state is never captured.
		Field[] fields = this.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			// 过滤不需要保存的字段
			if (!filterField(fields[i]))
				continue;
			try {
				fieldsData.put(fields[i].getName(), fields[i].get(this));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return fieldsData;
	}

	/**
	 * 获得Field上数据，参照{@link #getTradeFieldData()}.
	 * 
	 * @return String
	 */
	public String getTradeFieldDataString() {
		Map fieldsData = new HashMap();
		Field[] fields = this.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			// 过滤不需要保存的字段
			if (!filterField(fields[i]))
				continue;
			try {
				// A field whose value cannot be serialized is left out of the map, so on restore
				// it is reset to the fresh-instance value.
				fieldsData.put(fields[i].getName(), ObjectUtils
						.serializeToString(fields[i].get(this)));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return CsvUtil.mapToCsv(fieldsData);
	}

	/**
	 * 获取交易Id.
	 * 
	 * @return String 交易Id
	 */
	public String getTradeId() {
		return getContainer().getTradeId();
	}

	
	public ITradeMessageSender getTradeMessageSender() {
		return getContainer().getTradeMessageSender();
	}

	/**
	 * 踢掉使用指定OID的其它终端.
	 * 
	 * @param oldOid
	 *            原OID
	 * @param message
	 *            发送给目标终端的信息
	 * @param wait
	 *            等待的时间
	 */
	public void kickOffABC(String oldOid, String message, int wait) {
		getContainer().kickOffABC(oldOid, message, wait);
	}

	/**
	 * 交易初始化.
	 * 
	 * @return int
	 * @throws Exception 
	 */
	public int init() throws Exception {
		// init always returns 0 here. Subclasses that override it should still run this authority
		// step.
		checkAuthority();
		return 0;
	}

	/**
	 * 中断交易.
	 * 
	 * @see ITradeContainer#interrupt()
	 */
	public void interrupt() {
		getContainer().interrupt();
	}

	/**
	 * 发起调用.
	 * 
	 * @param abService
	 *            调用的类型
	 * @param param
	 *            调用的参数
	 * @return String 调用后的结果
	 * @throws java.lang.Exception
	 */
	public String issueCall(String abService, String param) throws Exception {
		return getContainer().issueCall(abService, param);
	}

	/**
	 * 询问用户是否需要继续执行.
	 * 
	 * @param info
	 *            询问信息
	 * @return boolean 是否进行确认
	 */
	public boolean isUserConfirmed(String info) {
		// No custom button texts, and the default answer is true.
		return isUserConfirmed(info, null, null, true);
	}

	/**
	 * 询问用户是否需要继续执行（窗口大小自定义）.
	 * 
	 * @param info
	 *            询问的信息
	 * @param width
	 *            遮屏的宽度
	 * @param height
	 *            遮屏的高度
	 * @return boolean 是否进行确认
	 */
	public boolean isUserConfirmed(String info, int width, int height) {
		return isUserConfirmed(info, null, null, true, width, height);
	}

	/**
	 * 询问用户是否继续（定制确认框）.
	 * 
	 * @param prompt
	 *            提示的信息
	 * @param trueButton
	 *            “是”按钮的文字
	 * @param falseButton
	 *            “否”按钮的文字
	 * @param defaultValue
	 *            为默认值
	 * @return boolean
	 */
	public boolean isUserConfirmed(String prompt, String trueButton,
			String falseButton, boolean defaultValue) {
		return isUserConfirmed(prompt, trueButton, falseButton, defaultValue,
				null);
	}

	/**
	 * 询问用户是否需要继续执行（定制确认框）.
	 * 
	 * @param prompt
	 *            提示的信息
	 * @param trueButton
	 *            “是”按钮的文字
	 * @param falseButton
	 *            “否”按钮的文字
	 * @param defaultValue
	 *            为默认值
	 * @param width
	 *            遮屏的宽度
	 * @param height
	 *            遮屏的高度
	 * @return boolean 是否进行确认
	 */
	public boolean isUserConfirmed(String prompt, String trueButton,
			String falseButton, boolean defaultValue, int width, int height) {
		Map properties = new HashMap();
		properties.put(OPEN_TRADE_KEY_WIDTH, Integer.toString(width));
		properties.put(OPEN_TRADE_KEY_HEIGHT, Integer.toString(height));
		return isUserConfirmed(prompt, trueButton, falseButton, defaultValue,
				properties);
	}

	/**
	 * 询问用户是否继续.(定制确认框).
	 * 
	 * @param prompt
	 *            提示的文字
	 * @param trueButton
	 *            选择按钮
	 * @param falseButton
	 *            选择按钮
	 * @param defaultValue
	 *            为默认值
	 * @param properties
	 *            与此提示相关属性的集合
	 * @return boolean 是否确认
	 */
	public boolean isUserConfirmed(String prompt, String trueButton,
			String falseButton, boolean defaultValue, Map properties) {
		return getContainer().isUserConfirmed(prompt, trueButton, falseButton,
				defaultValue, properties);
	}

	/**
	 * 将当前交易合并入宿主交易.
	 * <p>
	 * 当前交易中的控件名称会加上fragmentName前缀.
	 * </p>
	 * 
	 * @param trade
	 *            宿主交易
	 * @param fragmentName
	 *            合并后的控件前缀
	 * @param fireDelta
	 *            是否向宿主交易发送delta
	 * @return 返回当前交易实例本身
	 */
	public Trade mergeInto(Trade trade, String fragmentName, boolean fireDelta) {
		// The host is set before renaming so that, from here on, getContainer resolves through the
		// host.
		mergeHost = trade;
		this.fragmentName = fragmentName;
		// The prefix is fragmentName plus ".". Component "no" in fragment "acct" becomes
		// "acct.no", which is why setTradeComponentDataString treats dotted names as merged
		// components. Names are changed in place, so merging the same instance again prefixes them
		// a second time.
		replaceComponentName(this, fragmentName + ".");
		if (fireDelta) {
			// This goes through the host's delta, so it uses the host's container. The fragment's
			// class name is sent under attribute "code" of the bare fragment name.
			trade.delta(new StringDelta(fragmentName, "code", this.getClass()
					.getName()));
		}
		return this;
	}

	/**
	 * 将当前交易合并入宿主交易，并向宿主交易发送delta.
	 * 
	 * @param trade
	 *            宿主交易
	 * @param fragmentName
	 *            合并后的控件前缀
	 * @return 返回当前交易实例本身
	 */
	public Trade mergeInto(Trade trade, String fragmentName) {
		return mergeInto(trade, fragmentName, true);
	}

	
	public void onCommit(String data) throws Exception {
	}

	
	public void onMessage(String type, String data) throws Exception {
	}

	/**
	 * 处理原始消息.
	 * <p>
	 * COMMIT消息交给onCommit处理，其它消息交给onMessage处理.
	 * </p>
	 * 
	 * @param identity
	 *            消息标识符
	 * @param data
	 *            消息数据
	 * @throws java.lang.Exception
	 */
	public final void onRawMessage(String identity, String data)
			throws Exception {
		// COMMIT goes to onCommit. Every other identity, null included, goes to onMessage with the
		// identity as its type. The method is final, so subclasses customize through those two
		// hooks.
		if (IMessageApps.COMMIT.equals(identity)) {
			onCommit(data);
		} else {
			onMessage(identity, data);
		}
	}

	
	public void onResume(Map immediateReturnValue) throws Exception {

	}

	/**
	 * Style rules: no argument gives OPEN_TRADE_STYLE_NORMAL, and one argument is passed through
	 * as the style string. An even count of two or more is read as key/value pairs. For example
	 * ("openTradeStyle","window","x","10") becomes the CSV of {openTradeStyle=window, x=10}, and a
	 * repeated key keeps its last value. An odd count of three or more throws
	 * IllegalArgumentException listing the arguments.
	 */
	private String openTradeStyleToCsv(String... openTradeStyle) {
		if (openTradeStyle.length == 0) {
			return OPEN_TRADE_STYLE_NORMAL;
		} else if (openTradeStyle.length == 1) {
			return openTradeStyle[0];
		} else if (openTradeStyle.length % 2 == 0) {
			Map props = new HashMap();
			for (int i = 0; i < openTradeStyle.length; i = i + 2) {
				props.put(openTradeStyle[i], openTradeStyle[i + 1]);
			}
			return CsvUtil.mapToCsv(props);
		}
		throw new IllegalArgumentException(Arrays.asList(openTradeStyle)
				.toString());
	}

	/**
	 * 弹出一个组合输入框，可以选择或自行输入内容.
	 * 
	 * @param title
	 *            提示的标题
	 * @param message
	 *            提示的信息文字
	 * @param items
	 *            选择框中要显示的内容列表
	 * @param defaultInputMessage
	 *            默认的输入的信息
	 * @return 返回输入的信息文字值
	 * @throws java.io.IOException
	 */
	public String pushComboInputDialog(String title, String message,
			String[] items, String defaultInputMessage) throws IOException {
		return getContainer().pushComboInputDialog(title, message, items,
				defaultInputMessage);
	}

	/**
	 * 提示错误信息.
	 * 
	 * @param prompt
	 *            错误提示信息
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushError(String prompt) throws IOException {
		return pushPrompt(PROMPT_ERROR, "错误", prompt, false);
	}

	/**
	 * 提示错误信息，并指定是否等待.
	 * 
	 * @param prompt
	 *            提示信息文字
	 * @param maxTime
	 *            是否等待
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushError(String prompt, boolean maxTime) throws IOException {
		return pushPrompt(PROMPT_ERROR, "错误", prompt, maxTime);
	}

	/**
	 * 提示错误信息，并指定是否等待及遮屏窗口的大小.
	 * 
	 * @param prompt
	 *            提示信息文字
	 * @param maxTime
	 *            是否等待
	 * @param width
	 *            遮屏宽
	 * @param height
	 *            遮屏高
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushError(String prompt, boolean maxTime, int width, int height)
			throws IOException {
		return pushPrompt(PROMPT_ERROR, "错误", prompt, maxTime, width, height);
	}

	/**
	 * 提示错误信息，指定遮屏窗口的大小.
	 * 
	 * @param prompt
	 *            提示信息文字
	 * @param width
	 *            遮屏宽
	 * @param height
	 *            遮屏高
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushError(String prompt, int width, int height)
			throws IOException {
		return pushPrompt(PROMPT_ERROR, "错误", prompt, false, width, height);
	}

	/**
	 * 提示信息.
	 * 
	 * @param prompt
	 *            提示信息文字
	 * @return String
	 * @throws java.io.IOException
	 * @see #pushPrompt(String, String, String, boolean)
	 * @see #pushPrompt(String, String, String, boolean, Map)
	 */
	public String pushInfo(String prompt) throws IOException {
		return pushPrompt(PROMPT_INFO, "提示", prompt, false);
	}

	/**
	 * 提示信息，并指定是否等待.
	 * 
	 * @param prompt
	 *            提示信息文字
	 * @param maxTime
	 *            是否等待
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushInfo(String prompt, boolean maxTime) throws IOException {
		return pushPrompt(PROMPT_INFO, "提示", prompt, maxTime);
	}

	/**
	 * 提示信息，并指定是否等待及遮屏窗口的大小.
	 * 
	 * @param prompt
	 *            提示信息文字
	 * @param maxTime
	 *            是否等待
	 * @param width
	 *            遮屏宽
	 * @param height
	 *            遮屏高
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushInfo(String prompt, boolean maxTime, int width, int height)
			throws IOException {
		return pushPrompt(PROMPT_INFO, "提示", prompt, maxTime, width, height);
	}

	/**
	 * 提示信息，指定遮屏窗口的大小.
	 * 
	 * @param prompt
	 *            提示信息文字
	 * @param width
	 *            遮屏宽
	 * @param height
	 *            遮屏高
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushInfo(String prompt, int width, int height)
			throws IOException {
		return pushPrompt(PROMPT_INFO, "提示", prompt, false, width, height);
	}

	public String pushInfo(String type, String title, String prompt,
			boolean maxTime) throws IOException {
		// A null property map leaves the size and alpha choice to the container.
		return pushPrompt(type, title, prompt, maxTime, null);
	}

	public String pushInfo(String type, String title, String prompt,
			boolean maxTime, int width, int height) throws IOException {
		return pushPrompt(type, title, prompt, maxTime, width, height);
	}

	/**
	 * 显示不带按钮的提示信息.
	 * 
	 * @param prompt
	 *            提示的文字
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushInfoWithoutButton(String prompt) throws IOException {
		// -1 is sent as the width and height, as the strings "-1".
		return pushInfoWithoutButton(prompt, -1, -1);
	}

	/**
	 * 显示不带按钮的提示信息，指定遮屏窗口的大小.
	 * 
	 * @param prompt
	 *            信息的提示
	 * @param width
	 *            遮屏的宽度
	 * @param height
	 *            遮屏的高度
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushInfoWithoutButton(String prompt, int width, int height)
			throws IOException {
		return pushPrompt(PROMPT_INFO_WITHOUT_BUTTON, "提示", prompt, false,
				width, height);
	}

	/**
	 * 弹出一个文本输入框.
	 * 
	 * @param title
	 *            提示遮屏的标题
	 * @param message
	 *            提示信息
	 * @param value
	 *            默认值在输入框中显示
	 * @return String
	 * @throws java.io.IOException
	 * @see #pushTextInputDialog(String, String, String)
	 */
	public String pushInputDialog(String title, String message, String value)
			throws IOException {
		return getContainer().pushTextInputDialog(title, message, value);
	}

	/**
	 * 提示信息.
	 * 
	 * @param type
	 *            提示的类型
	 * @param title
	 *            提示遮屏的标题
	 * @param prompt
	 *            提示的信息文字
	 * @param maxTime
	 *            是否等待
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushPrompt(String type, String title, String prompt,
			boolean maxTime) throws IOException {
		return pushPrompt(type, title, prompt, maxTime, null);
	}

	/**
	 * 提示信息，指定遮屏窗口的大小.
	 * 
	 * @param type
	 *            提示的类型
	 * @param title
	 *            提示遮屏的标题
	 * @param prompt
	 *            提示的信息文字
	 * @param maxTime
	 *            是否等待
	 * @param width
	 *            遮屏宽
	 * @param height
	 *            遮屏高
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushPrompt(String type, String title, String prompt,
			boolean maxTime, int width, int height) throws IOException {
		// Width and height are sent as decimal strings under the same keys the open-trade styles
		// use.
		Map properties = new HashMap();
		properties.put(OPEN_TRADE_KEY_WIDTH, Integer.toString(width));
		properties.put(OPEN_TRADE_KEY_HEIGHT, Integer.toString(height));
		return pushPrompt(type, title, prompt, maxTime, properties);
	}

	/**
	 * 提示信息，指定遮屏窗口的大小及透明度.
	 * 
	 * @param type
	 *            提示的类型
	 * @param title
	 *            提示遮屏的标题
	 * @param prompt
	 *            提示的信息文字
	 * @param maxTime
	 *            是否等待
	 * @param width
	 *            遮屏宽
	 * @param height
	 *            遮屏高
	 * @param alpha
	 *            透明度
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushPrompt(String type, String title, String prompt,
			boolean maxTime, int width, int height, int alpha)
			throws IOException {
		Map properties = new HashMap();
		properties.put(OPEN_TRADE_KEY_WIDTH, Integer.toString(width));
		properties.put(OPEN_TRADE_KEY_HEIGHT, Integer.toString(height));
		// Alpha is added under the literal key "alpha" beside width and height.
		properties.put("alpha", Integer.toString(alpha));
		return pushPrompt(type, title, prompt, maxTime, properties);
	}

	/**
	 * 提示信息.
	 * 
	 * @param type
	 *            提示的类型
	 * @param title
	 *            提示遮屏的标题
	 * @param prompt
	 *            提示的信息文字
	 * @param maxTime
	 *            是否等待
	 * @param properties
	 *            与此提示相关属性的集合
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushPrompt(String type, String title, String prompt,
			boolean maxTime, Map properties) throws IOException {
		return getContainer().pushPrompt(type, title, prompt, maxTime,
				properties);
	}

	/**
	 * 弹出一个文本输入框.
	 * 
	 * @param title
	 *            提示遮屏的标题
	 * @param message
	 *            提示信息
	 * @param value
	 *            默认值在输入框中显示
	 * @return String
	 * @throws java.io.IOException
	 * @see #pushInputDialog(String, String, String)
	 */
	public String pushTextInputDialog(String title, String message, String value)
			throws IOException {
		return getContainer().pushTextInputDialog(title, message, value);
	}

	/**
	 * 提示警告信息.
	 * 
	 * @param prompt
	 *            警告提示信息
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushWarning(String prompt) throws IOException {
		return pushPrompt(PROMPT_WARN, "警告", prompt, false);
	}

	/**
	 * 提示警告信息，并指定是否等待.
	 * 
	 * @param prompt
	 *            警告提示文字
	 * @param maxTime
	 *            是否等待
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushWarning(String prompt, boolean maxTime)
			throws IOException {
		return pushPrompt(PROMPT_WARN, "警告", prompt, maxTime);
	}

	/**
	 * 提示警告信息，并指定是否等待及遮屏窗口的大小.
	 * 
	 * @param prompt
	 *            警告提示文字
	 * @param maxTime
	 *            是否等待
	 * @param width
	 *            遮屏宽
	 * @param height
	 *            遮屏高
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushWarning(String prompt, boolean maxTime, int width,
			int height) throws IOException {
		return pushPrompt(PROMPT_WARN, "警告", prompt, maxTime, width, height);
	}

	/**
	 * 提示警告信息，指定遮屏窗口的大小.
	 * 
	 * @param prompt
	 *            警告文字的提示
	 * @param width
	 *            遮屏宽度
	 * @param height
	 *            遮屏高度
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushWarning(String prompt, int width, int height)
			throws IOException {
		return pushPrompt(PROMPT_WARN, "警告", prompt, false, width, height);
	}

	/**
	 * 在控件上显示工具提示.
	 * 
	 * @param controlId
	 *            控件ID
	 * @param toolTip
	 *            提示的内容
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushTooltip(String controlId, String toolTip)
			throws IOException {
		// The default tooltip offset is 0, 0.
		return pushTooltip(controlId, toolTip, 0, 0);
	}

	/**
	 * 在控件上显示工具提示，并指定偏移.
	 * 
	 * @param controlId
	 *            控件ID
	 * @param toolTip
	 *            提示的内容
	 * @param xindent
	 *            X方向的偏移值
	 * @param yindent
	 *            Y方向的偏移值
	 * @return String
	 * @throws java.io.IOException
	 */
	public String pushTooltip(String controlId, String toolTip, int xindent,
			int yindent) throws IOException {
		Map properties = new HashMap();
		// The control id is sent both as an argument and inside the properties.
		properties.put("tooltip_controlId", controlId);
		properties.put("tooltip_content", toolTip);
		properties.put("tooltip_xindent", String.valueOf(xindent));
		properties.put("tooltip_yindent", String.valueOf(yindent));
		return getContainer().pushToolTip(controlId, properties);
	}

	/**
	 * 缓存数据.
	 * 
	 * @param key
	 *            缓存数据的key
	 * @param data
	 *            缓存数据的data
	 */
	public void putStoreData(String key, String data) {
		getContainer().putStoreData(key, data);
	}

	/**
	 * 注册hotKey.
	 * 
	 * @param hotKey
	 *            要注册的快捷键
	 * @param method
	 *            触发时调用的方法
	 */
	public void registerHotKey(String hotKey, String method) {
		// Registers at trade level with a null component id, limited to the current view.
		getContainer().registerHotKey(null, hotKey, method, false);
	}

	
	public void registerHotKey(String hotKey, String method, boolean inAllView) {
		getContainer().registerHotKey(null, hotKey, method, inAllView);
	}

	/**
	 * 针对某控件注册快捷键.
	 * 
	 * @param componentId
	 *            控件id
	 * @param hotKey
	 *            要注册的快捷键
	 * @param method
	 *            触发时调用的方法
	 */
	public void registerHotKey(String componentId, String hotKey, String method) {
		getContainer().registerHotKey(componentId, hotKey, method, false);
	}
	
	
	public void registerHotKey(String componentId, String hotKey,
			String method, boolean inAllView) {
		getContainer().registerHotKey(componentId, hotKey, method,
				inAllView);
	}

	/**
	 * 删除一个控件的数据.
	 * 
	 * @param componentId
	 *            控件的id
	 */
	public void removeComponentData(String componentId) {
		getContainer().removeComponentData(componentId);
	}

	/**
	 * 删除缓存数据.
	 * 
	 * @param key
	 *            缓存数据的key
	 */
	public void removeStoreData(String key) {
		getContainer().removeStoreData(key);
	}

	/**
	 * 发送监察提醒信息.
	 * 
	 * @param type
	 *            提醒的类型
	 * @param message
	 *            提醒的信息文字
	 * @param data
	 *            相关的数据
	 */
	public void sendMonitorNotification(String type, String message,
			Map data) {
		getContainer().sendMonitorNotification(type, message, data);
	}

	
	/**
	 * This has no effect on calls while a merge host is set, because getContainer prefers the
	 * host.
	 */
	public void setContainer(ITradeContainer tradeHost) {
		this.container = tradeHost;
	}

	/**
	 * 设置焦点至控件.
	 * 
	 * @param component
	 *            要设置的控件
	 */
	public void setFocus(Component component) {
		// The component must not be null. Its current name, including any merge prefix, is what
		// the container sees.
		getContainer().setFocus(component.getName());
	}

	/**
	 * 从 {@link #getTradeComponentDataString()}字符串中恢复界面的数据.
	 * 
	 * @see #getTradeFieldDataString()
	 * @see #getTradeComponentData()
	 */
	public void setTradeComponentDataString(String tradeComponentData) {
		// 进行base64处理
		try {
			// The input must be exactly what getTradeComponentDataString produced: Base64 over
			// UTF-8 text holding a CSV map. Any decoding failure surfaces as a RuntimeException,
			// not as a checked exception.
			tradeComponentData = new String(Base64.decodeBase64(tradeComponentData.getBytes("UTF8")),
					"UTF8");
		} catch (Exception e) {
			throw new RuntimeException("不支持的base64转化");
		}

		// Entries are replayed in two passes. Names without a dot come first, which includes the
		// "#fieldData#" entry that restores the public fields. Names with a dot, as produced by
		// the prefix mergeInto adds, come only after every unprefixed entry has been applied.
		// Merging both passes into one loop would lose that order, because HashMap-backed key
		// order is arbitrary.
		Map tempMap = CsvUtil.csvToMap(tradeComponentData);
		// 先处理名称中不含"."的控件
		Iterator iter = tempMap.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			if (name != null && name.indexOf(".") > -1)
				continue;
			// "#fieldData#" is handled only in the first pass, which is safe because the name has
			// no dot. Its value is the plain CSV from getTradeFieldDataString, not a per-attribute
			// type map.
			if ("#fieldData#".equals(name)) {
				setTradeFieldDataString((String) tempMap.get(name));
				continue;
			}
			Map valueMap = CsvUtil.csvToMap((String) tempMap.get(name));
			Iterator iter2 = valueMap.keySet().iterator();
			while (iter2.hasNext()) {
				String key = (String) iter2.next();
				// Each attribute must decode to at least two elements, {type, value}. The tags
				// here must match the ones written in getTradeComponentDataString. An unknown tag
				// falls through to StringDelta.
				String[] valueType = CsvUtil.csvToStringArray((String) valueMap
						.get(key));
				// 根据数据类型封装成Delta
				if (valueType[0].equals("Integer")) {
					// A malformed number throws NumberFormatException out of this method, and
					// deltas already sent stay applied.
					delta(new IntegerDelta(name, key, Integer
							.parseInt(valueType[1])));
				} else if (valueType[0].equals("IntegerArray")) {
					String values[] = CsvUtil.csvToStringArray(valueType[1]);
					int ia[] = new int[values.length];
					for (int i = 0; i < values.length; i++) {
						ia[i] = Integer.parseInt(values[i]);
					}
					delta(new IntegerArrayDelta(name, key, ia));
				} else if (valueType[0].equals("Boolean")) {
					// Only the exact text "true" restores true. Anything else, including "TRUE",
					// restores false.
					delta(new BooleanDelta(name, key, "true"
							.equals(valueType[1])));
				} else if (valueType[0].equals("StringArray")) {
					delta(new StringArrayDelta(name, key, CsvUtil
							.csvToStringArray(valueType[1])));
				} else if (valueType[0].equals("Map")) {
					delta(new MapDelta(name, key, CsvUtil
							.csvToMap(valueType[1])));
				} else if (valueType[0].equals("TreeNode")) {
					delta(new TreeNodeDelta(name, key, TreeNodeDeltaFactory
							.parseTreeNode(valueType[1])));
				} else if (valueType[0].equals("Table")) {
					// A table value is a CSV list of row CSVs. Each row is appended with its own
					// TableDataAddDelta at index -1, so for example three rows send three deltas.
					String rowsCsvArray[] = CsvUtil
							.csvToStringArray(valueType[1]);
					for (int i = 0; i < rowsCsvArray.length; i++) {
						delta(new TableDataAddDelta(name, key, -1, CsvUtil
								.csvToStringArray(rowsCsvArray[i])));
					}
				} else {
					delta(new StringDelta(name, key, valueType[1]));
				}
			}
		}
		// 再处理名称中含"."的控件
		Iterator iter1 = tempMap.keySet().iterator();
		while (iter1.hasNext()) {
			String name = (String) iter1.next();
			// This second pass repeats the first pass's type dispatch for prefixed names. A new
			// type tag has to be added in both places.
			if (name != null && name.indexOf(".") >= 0) {
				Map valueMap = CsvUtil.csvToMap((String) tempMap.get(name));
				Iterator iter2 = valueMap.keySet().iterator();
				while (iter2.hasNext()) {
					String key = (String) iter2.next();
					String[] valueType = CsvUtil
							.csvToStringArray((String) valueMap.get(key));
					// 根据数据类型封装成Delta
					if (valueType[0].equals("Integer")) {
						delta(new IntegerDelta(name, key, Integer
								.parseInt(valueType[1])));
					} else if (valueType[0].equals("IntegerArray")) {
						String values[] = CsvUtil.csvToStringArray(valueType[1]);
						int ia[] = new int[values.length];
						for (int i = 0; i < values.length; i++) {
							ia[i] = Integer.parseInt(values[i]);
						}
						delta(new IntegerArrayDelta(name, key, ia));
					} else if (valueType[0].equals("Boolean")) {
						delta(new BooleanDelta(name, key, "true"
								.equals(valueType[1])));
					} else if (valueType[0].equals("StringArray")) {
						delta(new StringArrayDelta(name, key, CsvUtil
								.csvToStringArray(valueType[1])));
					} else if (valueType[0].equals("Map")) {
						delta(new MapDelta(name, key, CsvUtil
								.csvToMap(valueType[1])));
					} else if (valueType[0].equals("TreeNode")) {
						delta(new TreeNodeDelta(name, key, TreeNodeDeltaFactory
								.parseTreeNode(valueType[1])));
					} else if (valueType[0].equals("Table")) {
						String rowsCsvArray[] = CsvUtil
								.csvToStringArray(valueType[1]);
						for (int i = 0; i < rowsCsvArray.length; i++) {
							delta(new TableDataAddDelta(name, key, -1, CsvUtil
									.csvToStringArray(rowsCsvArray[i])));
						}
					} else {
						delta(new StringDelta(name, key, valueType[1]));
					}
				}
			}
		}
	}

	/**
	 * 设置交易上面所有的Field.
	 * <p>
	 * 不在集合中的Field重置为新建交易实例中的值.
	 * </p>
	 * 
	 * @param fieldData
	 *            以FieldName作为Key的数据
	 * @see #getTradeComponentDataString()
	 * @see #getTradeFieldDataString()
	 * @see #getTradeFieldData()
	 */
	public void setTradeFieldData(Map fieldData) {
		Trade newTradeObj = null;
		Field[] fields = this.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			// 过滤不需要恢复的字段
			if (!filterField(fields[i]))
				continue;
			try {
				// A matched entry is removed from the caller's map, so the map passed in is
				// modified. A value not assignable to the field's type is printed and leaves the
				// field unchanged.
				if (fieldData.containsKey(fields[i].getName())) {
					fields[i].set(this, fieldData.remove(fields[i].getName()));
				} else {
					// The fresh instance is created at most once, lazily. It needs a public no-arg
					// constructor. If creation fails, that field is skipped, and the next missing
					// field tries again.
					if (null == newTradeObj) {
						try {
							newTradeObj = (Trade) this.getClass().newInstance();
						} catch (InstantiationException e) {
							e.printStackTrace();
							continue;
						}
					}

					// A field with no entry in the map is reset to the value a newly constructed
					// instance holds, not left as it was.
					fields[i].set(this, fields[i].get(newTradeObj));
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置交易上面所有的Field,具体参照 {@link #setTradeFieldData(Map)} .
	 * 
	 * @param fieldData
	 *            CSV格式的Field数据
	 */
	public void setTradeFieldDataString(String fieldData) {
		Trade newTradeObj = null;
		Map fieldsData = CsvUtil.csvToMap(fieldData);
		Field[] fields = this.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			// 过滤不需要恢复的字段
			if (!filterField(fields[i]))
				continue;
			try {
				if (fieldsData.containsKey(fields[i].getName())) {
					try {
						// A key that is present but has a null value leaves the field untouched,
						// and it is not reset to the fresh-instance value either. A
						// deserialization failure also leaves the field unchanged.
						if (fieldsData.get(fields[i].getName()) != null) {
							fields[i]
									.set(this, ObjectUtils
											.deserializeToObject((String) fieldsData
											.remove(fields[i].getName())));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (null == newTradeObj) {
						try {
							newTradeObj = (Trade) this.getClass().newInstance();
						} catch (InstantiationException e) {
							e.printStackTrace();
							continue;
						}
					}
					fields[i].set(this, fields[i].get(newTradeObj));
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示错误信息.
	 * 
	 * @see #showInfo(String)
	 * @see #showWarning(String)
	 * @see #showPrompt(String, String, String)
	 * @param info
	 *            提示的信息文字
	 */
	public void showError(String info) {
		showPrompt(PROMPT_ERROR, "错误", info);
	}

	/**
	 * 显示错误信息，指定遮屏窗口大小.
	 * 
	 * @param info
	 *            错误信息提示文字
	 * @param width
	 *            遮屏宽度
	 * @param height
	 *            遮屏高度
	 */
	public void showError(String info, int width, int height) {
		showPrompt(PROMPT_ERROR, "错误", info, width, height);
	}

	/**
	 * 提示一般信息.
	 * 
	 * @see #showPrompt(String, String, String)
	 * @param info
	 *            提示信息
	 */
	public void showInfo(String info) {
		showPrompt(PROMPT_INFO, "提示", info);
	}

	/**
	 * 显示提示信息,并指定遮屏窗口的高度和宽度.
	 * 
	 * @param info
	 *            提示的信息文字
	 * @param width
	 *            遮屏的宽度
	 * @param height
	 *            遮屏的高度
	 */
	public void showInfo(String info, int width, int height) {
		showPrompt(PROMPT_INFO, "提示", info, width, height);
	}

	/**
	 * 提示信息.
	 * 
	 * @param messageBoxType
	 *            消息框的类型
	 * @param title
	 *            消息框的标题
	 * @param info
	 *            提示的信息
	 */
	public void showPrompt(String messageBoxType, String title, String info) {
		getContainer().showPrompt(messageBoxType, title, info, null);
	}

	/**
	 * 提示信息,可指定窗口大小.
	 * 
	 * @param messageBoxType
	 *            消息框的类型
	 * @param title
	 *            消息框的标题
	 * @param info
	 *            提示的信息
	 * @param width
	 *            遮屏的宽度
	 * @param height
	 *            遮屏的高度
	 */
	public void showPrompt(String messageBoxType, String title, String info,
			int width, int height) {
		Map properties = new HashMap();
		properties.put(OPEN_TRADE_KEY_WIDTH, Integer.toString(width));
		properties.put(OPEN_TRADE_KEY_HEIGHT, Integer.toString(height));
		getContainer().showPrompt(messageBoxType, title, info, properties);
	}

	/**
	 * 提示信息,可指定窗口大小及透明度.
	 * 
	 * @param messageBoxType
	 *            消息框的类型
	 * @param title
	 *            消息框的标题
	 * @param info
	 *            提示的信息
	 * @param width
	 *            遮屏的宽度
	 * @param height
	 *            遮屏的高度
	 * @param alpha
	 *            遮屏的透明度
	 */
	public void showPrompt(String messageBoxType, String title, String info,
			int width, int height, int alpha) {
		Map properties = new HashMap();
		properties.put(OPEN_TRADE_KEY_WIDTH, Integer.toString(width));
		properties.put(OPEN_TRADE_KEY_HEIGHT, Integer.toString(height));
		properties.put("alpha", Integer.toString(alpha));
		getContainer().showPrompt(messageBoxType, title, info, properties);
	}

	/**
	 * 提示信息.
	 * 
	 * @param type
	 *            提示信息的类型
	 * @param title
	 *            提示信息的标题
	 * @param info
	 *            提示的信息
	 * @param properties
	 *            可加入的属性
	 */
	public void showPrompt(String type, String title, String info,
			Map properties) {
		getContainer().showPrompt(type, title, info, properties);
	}

	/**
	 * 在status bar上显示提示消息.
	 * 
	 * @param info
	 *            提示的文字信息
	 * @see ITradeContainer#showStatus(String, String)
	 */
	public void showStatus(String info) {
		// The default status type is "info".
		showStatus("info", info);
	}

	/**
	 * 在status bar上显示提示消息.
	 * 
	 * @param type
	 *            提示的类型
	 * @param info
	 *            提示的信息文字
	 */
	public void showStatus(String type, String info) {
		getContainer().showStatus(type, info);
	}

	/**
	 * 显示警告信息.
	 * 
	 * @see #showPrompt(String, String, String)
	 * @param info
	 *            提示的信息文字
	 */
	public void showWarning(String info) {
		showPrompt(PROMPT_WARN, "警告", info);
	}

	/**
	 * 显示警告信息,指定遮屏的宽度和高度.
	 * 
	 * @param info
	 *            提示的信息文字
	 * @param width
	 *            遮屏的宽度
	 * @param height
	 *            遮屏的高度
	 */
	public void showWarning(String info, int width, int height) {
		showPrompt(PROMPT_WARN, "警告", info, width, height);
	}

	/**
	 * 中止当前交易，并打开新的交易.
	 * 
	 * @param tradeCode
	 *            交易码
	 * @param title
	 *            标题
	 * @param varForNewTrade
	 *            传递给新交易的参数变量
	 * @param exportKeysForParent
	 *            从新交易中导出传递给父类的Key
	 */
	public void suspendAndOpenTrade(String tradeCode, String title,
			Map varForNewTrade, String[] exportKeysForParent) {
		// A call with exactly four arguments binds here, not to the varargs overload, and always
		// uses the normal style.
		getContainer().suspendAndOpenTrade(tradeCode, title, varForNewTrade,
				exportKeysForParent, OPEN_TRADE_STYLE_NORMAL);
	}

	/**
	 * 中止当前交易，并以窗口方式打开新的交易.
	 * 
	 * @param tradeCode
	 *            交易码
	 * @param title
	 *            标题
	 * @param varForNewTrade
	 *            传递给新交易的参数变量
	 * @param exportKeysForParent
	 *            从新交易中导出传递给父类的Key
	 * @param x
	 *            窗口左上角X坐标
	 * @param y
	 *            窗口左上角Y坐标
	 */
	public void suspendAndOpenTrade(String tradeCode, String title,
			Map varForNewTrade, String[] exportKeysForParent, int x, int y) {
		Map props = new HashMap();
		props.put(OPEN_TRADE_KEY_STYLE, OPEN_TRADE_STYLE_WINDOW);
		props.put(OPEN_TRADE_KEY_X, Integer.toString(x));
		props.put(OPEN_TRADE_KEY_Y, Integer.toString(y));
		getContainer().suspendAndOpenTrade(tradeCode, title, varForNewTrade,
				exportKeysForParent, CsvUtil.mapToCsv(props));
	}
	
	/**
	 * 中止当前交易，并以窗口方式打开新的交易.
	 * 
	 * @param tradeCode
	 *            交易码
	 * @param title
	 *            标题
	 * @param varForNewTrade
	 *            传递给新交易的参数变量
	 * @param exportKeysForParent
	 *            从新交易中导出传递给父类的Key
	 * @param x
	 *            窗口左上角X坐标
	 * @param y
	 *            窗口左上角Y坐标
	 * @param width 
	 *            窗口宽度
	 * @param height 
	 *            窗口高度
	 */
	public void suspendAndOpenTrade(String tradeCode, String title,
			Map varForNewTrade, String[] exportKeysForParent, int x, int y,
			int width, int height) {
		// Window style plus position and size, all passed as strings inside a CSV map.
		Map props = new HashMap();
		props.put(OPEN_TRADE_KEY_STYLE, OPEN_TRADE_STYLE_WINDOW);
		props.put(OPEN_TRADE_KEY_X, Integer.toString(x));
		props.put(OPEN_TRADE_KEY_Y, Integer.toString(y));
		props.put(OPEN_TRADE_KEY_WIDTH, Integer.toString(width));
		props.put(OPEN_TRADE_KEY_HEIGHT, Integer.toString(height));
		getContainer().suspendAndOpenTrade(tradeCode, title, varForNewTrade,
				exportKeysForParent, CsvUtil.mapToCsv(props));
	}

	/**
	 * 中止当前交易，并打开新的交易,新的交易按照指定的属性打开.
	 * 
	 * @param tradeCode
	 *            交易码
	 * @param title
	 *            标题
	 * @param varForNewTrade
	 *            传递给新交易的参数变量
	 * @param exportKeysForParent
	 *            从新交易中导出传递给父类的Key
	 * @param props
	 *            打开交易的属性
	 */
	public void suspendAndOpenTrade(String tradeCode, String title,
			Map varForNewTrade, String[] exportKeysForParent, Map props) {
		getContainer().suspendAndOpenTrade(tradeCode, title, varForNewTrade,
				exportKeysForParent, CsvUtil.mapToCsv(props));
	}

	/**
	 * 中止当前交易，并打开新的交易,新的交易按照指定的属性打开.
	 * 
	 * <code>openTradeStyle</code>的设置：
	 * <ul>
	 * <li>不传时使用{@link #OPEN_TRADE_STYLE_NORMAL}</li>
	 * <li>只传一个时直接作为风格字符串使用</li>
	 * <li>传多个时依次为key,value,长度为奇数时抛出IllegalArgumentException</li>
	 * </ul>
	 * 
	 * @param tradeCode
	 *            交易码
	 * @param title
	 *            标题
	 * @param varForNewTrade
	 *            传递给新交易的参数变量
	 * @param exportKeysForParent
	 *            从新交易中导出传递给父类的Key
	 * @param openTradeStyle
	 *            打开交易的风格
	 */
	public void suspendAndOpenTrade(String tradeCode, String title,
			Map varForNewTrade, String[] exportKeysForParent,
			String... openTradeStyle) {
		getContainer().suspendAndOpenTrade(tradeCode, title, varForNewTrade,
				exportKeysForParent, openTradeStyleToCsv(openTradeStyle));
	}

	/**
	 * 同步开启一个交易.
	 * 
	 * @see #OPEN_TRADE_STYLE_NORMAL
	 * @param tradeCode
	 * 
	 * @param title
	 * 
	 * @param map
	 *            the variable pass to new opened trade.
	 * @param exportKeys
	 *            the variable keys that can export to current trade.
	 * @return Map 导出的变量组合
	 */
	public Map syncOpenTrade(String tradeCode, String title, Map map,
			String[] exportKeys) {
		// A call with exactly four arguments binds here and always opens in the normal style.
		return getContainer().syncOpenTrade(tradeCode, title, map, exportKeys,
				OPEN_TRADE_STYLE_NORMAL);
	}

	/**
	 * 同步开启一个交易，以窗口方式打开.
	 * 
	 * @see #OPEN_TRADE_STYLE_WINDOW
	 * @param tradeCode
	 * 
	 * @param title
	 * 
	 * @param map
	 *            the variable pass to new opened trade.
	 * @param exportKeys
	 *            the variable keys that can export to current trade.
	 * @param x
	 *            new trade's x
	 * @param y
	 *            new trade's y
	 * @return a map which contains exportkeys
	 */
	public Map syncOpenTrade(String tradeCode, String title, Map map,
			String[] exportKeys, int x, int y) {
		// The window style with a position only. Width and height are left to the container.
		Map styleProps = new HashMap();
		styleProps.put(OPEN_TRADE_KEY_STYLE, OPEN_TRADE_STYLE_WINDOW);
		styleProps.put(OPEN_TRADE_KEY_X, Integer.toString(x));
		styleProps.put(OPEN_TRADE_KEY_Y, Integer.toString(y));
		return getContainer().syncOpenTrade(tradeCode, title, map, exportKeys,
				CsvUtil.mapToCsv(styleProps));
	}
	

	/**
	 * 同步开启一个交易，按照指定的属性打开.
	 * 
	 * @param exportKeys 
	 * @param styleProps 打开交易的属性
	 * @return a map which contains exportkeys
	 */
	public Map syncOpenTrade(String tradeCode, String title, Map map,
			String[] exportKeys, Map styleProps) {
		return getContainer().syncOpenTrade(tradeCode, title, map, exportKeys,
				CsvUtil.mapToCsv(styleProps));
	}	

	public Map syncOpenTrade(String tradeCode, String title, Map map,
			String[] exportKeys, String... openStyle) {
		return getContainer().syncOpenTrade(tradeCode, title, map, exportKeys,
				openTradeStyleToCsv(openStyle));
	}

	/**
	 * 遍历控件，获得焦点.
	 * 
	 * @param component
	 *            控件
	 * @param forward
	 *            指定焦点移动的方向，true向前获得焦点，false向后获得焦点
	 */
	public void traverseFocus(Component component, boolean forward) {
		// A null component is sent as "".
		getContainer().traverseFocus(
				component == null ? "" : component.getName(), forward);
	}

	/**
	 * 取消注册热键.
	 * 
	 * @param hotKey
	 *            要删除的热键
	 * @see ITradeContainer#unregisterHotKey(String, String)
	 */
	public void unregisterHotKey(String hotKey) {
		getContainer().unregisterHotKey(hotKey);
	}

	/**
	 * 取消注册某控件的热键.
	 * 
	 * @param componentId
	 *            控件id
	 * @param hotKey
	 *            要删除的热键
	 * @see ITradeContainer#unregisterHotKey(String, String)
	 */
	public void unregisterHotKey(String componentId, String hotKey) {
		getContainer().unregisterHotKey(componentId, hotKey);
	}

	/**
	 * 更新客户信息区的数据.
	 * 
	 * @param customerInfo
	 *            保存客户信息的集合
	 * @see #getCustomerInfo()
	 * @see #updateTellerInfo(Map)
	 */
	public void updateCustomerInfo(Map customerInfo) throws IOException {
		getContainer().setCustomerInfo(customerInfo);
	}

	/**
	 * 更新交易的宿主.
	 * 
	 * @param mergeHost
	 *            交易宿主
	 */
	public void updateMergeHost(Trade mergeHost) {
		// This only swaps the delegation target. Component names keep the prefix from the earlier
		// mergeInto.
		this.mergeHost = mergeHost;
	}

	/**
	 * 更新当前柜员信息, 立刻进行更新.
	 * 
	 * @see ITradeContainer#getTellerInfo()
	 * @see #updateCustomerInfo(Map)
	 * @param tellerInfo 
	 * @throws IOException
	 */
	public void updateTellerInfo(Map tellerInfo) throws IOException {
		// This overload always updates immediately.
		getContainer().setTellerInfo(tellerInfo, true);
	}

	/**
	 * 更新当前柜员信息,可指定是否立刻更新.
	 * 
	 * @see ITradeContainer#getTellerInfo()
	 * @see #updateCustomerInfo(Map)
	 * @param tellerInfo
	 *            柜员信息
	 * @param sync
	 *            是否立刻更新
	 * @exception java.io.IOException
	 *                With exceptions passed through
	 */
	public void updateTellerInfo(Map tellerInfo, boolean sync)
			throws IOException {
		getContainer().setTellerInfo(tellerInfo, sync);
	}

	/**
	 * 设置校验结果.
	 * 
	 * @param vr
	 *            校验结果
	 * @throws IOException
	 */
	public void setVerifyResult(VerifyResult vr) throws IOException {
		getContainer().setVerifyResult(vr);
	}

	/**
	 * 向服务器端发送delta.
	 * 
	 * @param delta
	 *            要发送的delta
	 */
	public void deltaToServer(IDelta delta) {
		getContainer().deltaToServer(delta);
	}

	/**
	 * 删除一个OID对应的BranchUnit.
	 * 
	 * @param oid
	 *            终端的oid
	 */
	
	public void removeBranchUnit(String oid) {
		getContainer().removeBranchUnit(oid);
	}

	/**
	 * 获得一个branch的所有BranchUnit.
	 * 
	 * @param branch
	 *            分中心号
	 * @return Set
	 */
	
	public Set getBranchUnits(String branch) {
		return getContainer().getBranchUnits(branch);
	}

	/**
	 * 注册一个oid与branch的对应关系.
	 * 
	 * @param branch
	 *            分中心号
	 * @param oid
	 *            oid
	 */
	public void registerBranch(String branch, String oid) {
		getContainer().registerBranch(branch, oid); 
	}
	
	public void showNotification(String title, String message) {
		getContainer().showNotification(title, message);
	}
	
	
	public void openSubActivity(String type) {
		getContainer().openSubActivity(type);
	}

	public void showToast(String message) {
		getContainer().showToast(message);
	}

	/**
	 * 退出当前交易，并按指定的风格打开新的交易.
	 * 
	 * @param newTrade
	 *            要打开交易的标识
	 * @param tTitle
	 *            要打开交易的标题
	 * @param vartToNewTradd
	 *            变量赋值给新的交易
	 * @param tardeStle
	 *            打开交易的风格
	 */
	public void exitAndOpenTrade(String newTrade, String tTitle, Map vartToNewTradd, String ... tardeStle) {
		// An empty style list becomes OPEN_TRADE_STYLE_NORMAL, unlike the three-argument overload,
		// which passes null.
		getContainer().exitAndOpenTrade(newTrade, tTitle == null ? "" : tTitle, vartToNewTradd,openTradeStyleToCsv(tardeStle));
	}

}
