/*
 * Base class for logic flow components. Each instance binds at construction to the current
 * request, response and session data model. It reads and writes session-model entries, including
 * "object:property" keys into nested maps, and hands its own execution, or that of other
 * components, to AnnotatedLFCInvoker. Other components are looked up in the "lfc_instanceMap"
 * class table held by the context, either by name or by searching the trade directory, the module
 * lfc directory and the declared module dependencies. Reading another session's data, or an
 * explicit update request, also runs an OnData component synchronously; its name is built from the
 * session's module and trade names.
 */
package cn.com.drabevia.ab.a5.runtime.sdk;

import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.AgreeDataModel;
import cn.com.drabevia.ab.a5.runtime.data.SessionData;
import cn.com.drabevia.ab.a5.runtime.data.SessionErrorInfo;
import cn.com.drabevia.ab.a5.runtime.data.SessionMeta;
import cn.com.drabevia.ab.a5.runtime.engine.process.VarMap;
import cn.com.drabevia.ab.a5.runtime.packagejson.PackageJson;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.service.AnnotatedLFCInvoker;
import cn.com.drabevia.ab.a5.runtime.service.DataContextHelper;
import cn.com.drabevia.ab.a5.runtime.service.handler.ResponseResult;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.adps.AdpsException;
import cn.com.drabevia.adps.AdpsInstance;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import log.cn.com.agree.ab.a5.runtime.InvokeLog;

import org.json.JSONException;
import org.springframework.context.ApplicationContext;

/**
 * 逻辑流程构件基类。
 */
public abstract class AbstractLFC {
	/** 异常事件名称 */
	public static final String EXCEPTION = "exception";

	/** 完成事件名称 */
	protected static final String FINISH = "finish";

	/** 变量表 */
	protected VarMap varMap = new VarMap();

	/** 输入参数表。执行时进行创建。 */
	protected VarMap inArgs;

	/** 输出参数表 */
	protected VarMap outArgs = new VarMap();

	/** 请求数据表 */
	protected RequestDataMap request;

	/** 响应数据表 */
	protected ResponseDataMap response;

	/** 全局数据表 */
	protected AgreeDataModel<String, Object> adm;

	/** 会话数据 */
	protected SessionData sessionData;

	/** 上下文对象 */
	protected Context context = Context.getCurrent();

	/**
	 * 构造函数，请求、响应数据表、全局数据表可以直接使用
	 */
	public AbstractLFC() {
		// The no-argument constructor uses the context field set by its initializer from
		// Context.getCurrent() at creation time. If that context holds no SessionData, a new empty
		// SessionData is used, so sessionData and adm are never left unset here.
		this.request = DataContextHelper.request();
		this.response = DataContextHelper.response();
		this.sessionData = context.get(SessionData.class) == null ? new SessionData()
				: context.get(SessionData.class);
		this.adm = sessionData.getAdm();
	}

	/**
	 * Unlike the no-argument constructor, this one creates no fallback SessionData, so the given
	 * context must already hold one before adm can be taken from it.
	 */
	public AbstractLFC(Context context) {
		this.request = DataContextHelper.request();
		this.response = DataContextHelper.response();
		this.context = context;
		this.sessionData = context.get(SessionData.class);
		this.adm = sessionData.getAdm();
	}

	/**
	 * admkey为json对象属性名，如: cust:custNo
	 * 
	 * @param admStr admkey为json的对象属性名
	 * @return 返回对象
	 */
	public Object getAdmString(String admStr) {
		// For "cust:custNo" the adm entry "cust" is cast to a map and its "custNo" entry is
		// returned. Only the first two parts split on an ASCII colon are used, and the outer entry
		// must exist and be a map.
		String[] admArr = admStr.split(":");
		Map<String, Object> admkey = (Map<String, Object>) adm.get(admArr[0]);
		return admkey.get(admArr[1]);
	}

	/**
	 * Uses the same "object:property" splitting as getAdmString but stores admVal under the
	 * property name inside the nested map. The outer entry must already exist and be a map.
	 */
	public void setAdmString(String admKey, Object admVal) {
		String[] admArr = admKey.split(":");
		Map<String, Object> admMap = (Map<String, Object>) adm.get(admArr[0]);
		admMap.put(admArr[1], admVal);
	}

	/**
	 * 获取当前的交易数据
	 * 
	 * @param dataKeys 交易数据key的列表
	 * @return 交易数据key对应的值的列表
	 */
	public Map<String, Object> getCurrentSessionDatas(List<String> dataKeys) {
		// A null or empty key list gives null rather than an empty map. Otherwise each requested
		// key is copied from adm, including keys whose value is null.
		Map<String, Object> resultDatas = new HashMap<>();
		if (CommonUtils.isEmpty(dataKeys)) {
			return null;
		}
		dataKeys.forEach(key -> {
			Object data = this.adm.get(key);
			resultDatas.put(key, data);
		});
		return resultDatas;
	}

	/**
	 * 调用修改当前交易数据LFC
	 * 
	 * @param updateOnDataLFC 需要执行的LFC的名字
	 */
	public void updateCurrentSessionDatas(String updateOnDataLFC) {
		// The named component runs only if the name is non-empty and present in the context's
		// lfc_instanceMap; otherwise nothing happens. The run is synchronous with a 10000 ms
		// timeout, and the callback logs success or rethrows a failure wrapped in
		// IllegalStateException.
		Map<String, Class<?>> classMap = (Map<String, Class<?>>) this.context.get("lfc_instanceMap");
		if (!CommonUtils.isEmpty(updateOnDataLFC) && classMap.containsKey(updateOnDataLFC)) {
			this.scheduleSync((Class<? extends AbstractLFC>) (classMap.get(updateOnDataLFC)), null, 10000,
					(obj, throwable) -> {
						if (CommonUtils.isNull(throwable)) {
							InvokeLog.info(String.format("调用修改当前交易数据LFC[%s]成功!", updateOnDataLFC));
							return;
						}
						throw new IllegalStateException(String.format("执行修改当前交易数据LFC[%s]出错!", updateOnDataLFC), throwable);
					});
		}
	}

	/**
	 * 获取sessionID对应的会话对象的交易数据
	 * 
	 * @param sessionID 交易会话对象的唯一标示
	 * @param dataKeys  交易数据key的列表
	 * @return 交易数据的值的列表
	 */
	public Map<String, Object> referenceSessionData(String sessionID, List<String> dataKeys) {
		// Loads another session's stored data by sessionID from the AdpsInstance Spring bean as a
		// JSON string, parses it into SessionData and copies the requested keys from its model. An
		// empty sessionID or key list returns null, and store or parse failures become
		// IllegalStateException.
		Map<String, Object> resultDatas = new HashMap<>();
		try {
			if (CommonUtils.isEmpty(sessionID) || CommonUtils.isEmpty(dataKeys)) {
				return null;
			}
			ApplicationContext applicationContext = ApplicationContextProvider.getApplicationContext();
			AdpsInstance adpsInstance = applicationContext.getBean(AdpsInstance.class);
			try {
				String sessionDatas = (String) adpsInstance.get(sessionID, String.class);
				SessionData datas = JSONObject.parseObject(sessionDatas, SessionData.class);
				AgreeDataModel<String, Object> agreeDataModel = datas.getAdm();
				dataKeys.forEach(key -> {
					Object data = agreeDataModel.get(key);
					resultDatas.put(key, data);
				});
				return resultDatas;
			} catch (AdpsException | JSONException e) {
				throw new IllegalStateException(String.format("获取sessionID[%s]数据[%s]出错!", sessionID, dataKeys), e);
			}
		} finally {
			// The finally block runs on every exit, including the early null return and thrown
			// errors. It schedules the OnData component of this instance's own session, not the
			// referenced one, whenever that name is found in lfc_instanceMap.
			String onDataLfc = this.getOnDataLFC();
			Map<String, Class<?>> classMap = (Map<String, Class<?>>) this.context.get("lfc_instanceMap");
			if (!CommonUtils.isEmpty(onDataLfc) && classMap.containsKey(onDataLfc)) {
				this.scheduleSync((Class<? extends AbstractLFC>) (classMap.get(onDataLfc)), null, 10000,
						(obj, throwable) -> {
							if (CommonUtils.isNull(throwable)) {
								InvokeLog.info(String.format("调用LFC[%s]成功!", onDataLfc));
								return;
							}
							throw new IllegalStateException(String.format("执行LFC[%s]出错!", onDataLfc), throwable);
						});
			}
		}
	}

	/**
	 * 根据sessionData中的tradeName和moduleName拼接ondata LFC
	 */
	private String getOnDataLFC() {
		// Builds "module.trade_OnData". One leading and one trailing slash are stripped from the
		// trade name and inner slashes become dots, so module "m" with trade "/a/b/" gives
		// "m.a.b_OnData". A missing meta or an empty name yields "", which callers treat as
		// nothing to run.
		SessionMeta sessionMeta = this.sessionData.getSessionMeta();
		if (!CommonUtils.isNull(sessionMeta)) {
			String moduleName = sessionMeta.getModuleName();
			String tradeName = sessionMeta.getTradeName();
			if (!CommonUtils.isEmpty(moduleName) && !CommonUtils.isEmpty(tradeName)) {
				if (tradeName.startsWith("/")) {
					tradeName = tradeName.substring(1);
				}
				if (tradeName.endsWith("/")) {
					tradeName = tradeName.substring(0, tradeName.length() - 1);
				}
				return new StringBuilder(moduleName).append(".").append(tradeName.replace("/", ".")).append("_OnData")
						.toString();
			}
		}
		return "";
	}

	/**
	 * adm根据key值获取value，返回的是对象
	 * 
	 * @param admStr adm中的key
	 * @return map对象
	 */
	public Map<String, Object> importADM(String admStr) {
		// The entry is cast to Map at runtime, so a non-map value fails with ClassCastException.
		return (Map<String, Object>) adm.get(admStr);
	}

	/**
	 * adm根据key值获取对象的属性值，不需要对获取值再转换
	 * @param admStr 关键字，对象与属性用:或：隔开  例如： cust:custno
	 * @return String 返回的是String对象
	 */
	public String importADMValue(String admStr) {
		// The ASCII colon wins when both separators appear; the full-width "：" is used only when
		// no ASCII colon is present.
		String regex = "";
		if(admStr.contains(":")||admStr.contains("：")) {
			if(admStr.contains(":"))
				regex = ":";
			else 
				regex = "：";
		}
		// A non-String value found in the model is returned in its text form.
		Object value = ((Map<String, Object>) adm.get(admStr.split(regex)[0])).get(admStr.split(regex)[1]);
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * Runs a slash-path lookup against a small sample map. For "核身/联网核查:aa" the parts are "核身" and
	 * "联网核查:aa". Step 0 picks map b from xm, and the last part, which contains a colon, reads
	 * b["联网核查"]["aa"] and prints "aa".
	 */
	public static void main(String[] args) {
		Map<String, Object> xm = new HashMap<>();
		Map<String, Object> b = new HashMap<>();
		Map<String, Object> c = new HashMap<>();
		c.put("aa", "aa");
		b.put("联网核查", c);
		xm.put("123", "123");
		xm.put("核身", b);
		String admStr = "核身/联网核查:aa";
		if (admStr.contains("/")) {
			String[] adms = admStr.split("/");
			Map<String, Object> adm = null ;
			for (int i = 0; i < adms.length; i++) {
				if (i + 1 == adms.length && (adms[i].contains(":")||adms[i].contains("："))) {
					String regex="";
					if(adms[i].contains(":"))
						regex = ":";
					else 
						regex = "：";
					String admValue = (String) ((Map<String, Object>) adm.get(adms[i].split(regex)[0]))
							.get(adms[i].split(regex)[1]);
					System.out.println(admValue);
				} else if (i == 0) {
					adm = (Map<String, Object>) xm.get(adms[i]);
				} else {
					adm.get(adms[i]);
				}
			}
		}
	}

	/**
	 * 执行，缺省调用。
	 *
	 */
	public void execute() {
		// Passes null input arguments, so inArgs is null for this run.
		AnnotatedLFCInvoker.InvokeRequest invokeRequest = new AnnotatedLFCInvoker.InvokeRequest();
		invokeRequest.setInArgs(null);
		this.execute(invokeRequest);
	}

	public void execute(VarMap inArgs) {
		AnnotatedLFCInvoker.InvokeRequest invokeRequest = new AnnotatedLFCInvoker.InvokeRequest();
		invokeRequest.setInArgs(inArgs);
		this.execute(invokeRequest);
	}

	/**
	 * inArgs is stored before scheduling so the component can read it during the run. The supplier
	 * reads this.outArgs only when invoked, so the invoker gets the output table as it stands at
	 * that moment.
	 */
	private void execute(AnnotatedLFCInvoker.InvokeRequest invokeRequest) {
		this.inArgs = invokeRequest.getInArgs();
		AbstractLFC owner = this;
		Supplier<VarMap> supplier = () -> {
			return this.outArgs;
		};

		AnnotatedLFCInvoker.invoker().schedule(invokeRequest, owner, supplier);
	}

	/**
	 * 按交易目录、模块公共lfc目录、依赖模块的顺序查找并同步执行LFC
	 */
	public LogicResult scheduleSync(String lfc, VarMap inArgs, int timeoutMillis,
			BiConsumer<Object, Throwable> callback) {
		CommonUtils.getResourcePath("workspace" + lfc);
		// The session meta must be present, since both names come from it. Slashes in the trade
		// name, the module name and lfc all become dots to match lfc_instanceMap keys.
		String tradeName = sessionData.getSessionMeta().getTradeName();
		String moduleName = sessionData.getSessionMeta().getModuleName();
		tradeName = tradeName.replaceAll("/", ".");
		moduleName = moduleName.replaceAll("/", ".");
		lfc = lfc.replaceAll("/", ".");
		// Search order for module "m", trade "t/x" and lfc "a/b": "m.t.x.a.b", then "m.lfc.a.b",
		// then "dep.lfc.a.b" for each dependency. The first hit runs through the class-based
		// scheduleSync.
		String tradePathStr = new StringBuilder(moduleName).append(".").append(tradeName).toString();
		String pubPahtStr = new StringBuilder(moduleName).append(".").append("lfc").toString();
		Map<String, Class<?>> classMap = (Map<String, Class<?>>) this.context.get("lfc_instanceMap");
		String lfcPath = lfc;
		lfc = new StringBuilder(tradePathStr).append(".").append(lfcPath).toString();
		Class clazz = null;
		String packageJsonPath = new StringBuilder("/").append(moduleName).append("/package.json").toString();
		PackageJson packageObj = null;
		// package.json is read before any lookup, so a missing file throws even when the component
		// exists in the trade directory.
		try {
			packageObj = Context.getCurrent().get(ResourceDocumentTable.class)
					.getDocument(packageJsonPath, PackageJson.class);
		} catch (IOException e) {
			String errorMsg = String.format("在%s工程缺少 package.json文件，请检查上传的服务工程", moduleName);
			IllegalStateException ise = new IllegalStateException(errorMsg, e);
			InvokeLog.error(errorMsg, ise);
			throw ise;
		}
		if (classMap.get(lfc) != null) {
			InvokeLog.info(new StringBuilder("目录：【").append(tradePathStr).append("】找到资源：").append(lfc).toString());
			clazz = classMap.get(lfc);
			return this.scheduleSync(clazz, inArgs, timeoutMillis, callback);
		}
		InvokeLog.info(new StringBuilder("目录：【").append(tradePathStr).append("】没有找到资源：").append(lfc).append(",尝试在【")
				.append(pubPahtStr).append("】寻找.").toString());
		lfc = new StringBuilder(pubPahtStr).append(".").append(lfcPath).toString();
		if (classMap.get(lfc) != null) {
			InvokeLog.info(new StringBuilder("目录：【").append(pubPahtStr).append("】找到资源：").append(lfc).toString());
			clazz = classMap.get(lfc);
			return this.scheduleSync(clazz, inArgs, timeoutMillis, callback);
		}
		// Dependency names are used as given, without slash conversion. The LinkedHashMap keeps
		// their declared order, and that order decides which dependency wins.
		LinkedHashMap<String, String> moduleDependencies = packageObj.getModuleDependencies();
		List<String> moduleDepNames = new ArrayList<>();
		moduleDependencies.forEach((key, value) -> {
			moduleDepNames.add(key);
		});

		for (String moduleDepName : moduleDepNames) {
			lfc = new StringBuilder(moduleDepName).append(".lfc.").append(lfcPath).toString();
			if (classMap.get(lfc) != null) {
				InvokeLog.info(new StringBuilder("目录：【").append(moduleDepName).append("/lfc】找到资源：").append(lfc).toString());
				clazz = classMap.get(lfc);
				return this.scheduleSync(clazz, inArgs, timeoutMillis, callback);
			}
			InvokeLog.info(new StringBuilder("目录：【").append(moduleDepName).append("/lfc】没有找到资源：").append(lfc).append(",尝试在其他依赖模块中寻找.")
					.toString());
		}
		// When nothing matches, lfc holds the last dependency's qualified name, or "module.lfc.x"
		// if there are no dependencies. The search then ends with a not-found error.
		throw new IllegalStateException(String.format("没有找到资源：%s", lfcPath));
	}

	/**
	 * Delegates to AnnotatedLFCInvoker and returns a Future through which the caller follows the
	 * run.
	 */
	public Future scheduleAsync(Class<? extends AbstractLFC> lfc, VarMap inArgs, int timeoutMillis,
			BiConsumer<Object, Throwable> callback) {
		return AnnotatedLFCInvoker.invoker().scheduleAsync(lfc, inArgs, timeoutMillis, callback);
	}

	public LogicResult scheduleSync(Class<? extends AbstractLFC> lfc, VarMap inArgs, int timeoutMillis,
			BiConsumer<Object, Throwable> callback) {
		// The synchronous counterpart, also delegated to AnnotatedLFCInvoker, returns a
		// LogicResult.
		return AnnotatedLFCInvoker.invoker().scheduleSync(lfc, inArgs, timeoutMillis, callback);
	}

	/**
	 * 设置LFC逻辑执行异常需要返回的错误码和错误消息。
	 *
	 */
	public void setLFCExcepInfo(String errorCode, String errorMsg) {
		// Replaces any error info previously set on this instance's session data.
		this.sessionData.setSessionErrorInfo(new SessionErrorInfo(errorCode, errorMsg));
	}

	/**
	 * 设置交易服务异常时响应报文的errorCode与message
	 *
	 */
	public void setRespInfo(String errorCode, String errorMsg) {
		// Writes onto the ResponseResult of Context.getCurrent(), not of this instance's context
		// field, so the calling thread's current context must hold one.
		ResponseResult responseResult = Context.getCurrent().get(ResponseResult.class);
		responseResult.setErrorCode(errorCode);
		responseResult.setMessage(errorMsg);
	}

}
