/*
 * Keeps a per-request log setting, a ProcessLogInfo plus a layout marker, in one of two stores and
 * reads it back from the same store. isUseAgreeContext chooses the store once and caches the
 * choice. One store is a request holder in the current Context: RequestDataModel if present,
 * otherwise RequestDataMap. The other is the Log4j ThreadContext, which holds plain strings.
 * saveLogLevel captures the info into an AtomicReference, and resumeLoglevel writes it back
 * through markLoglevel, so a setting can be carried to another point of execution; cleanLoglevel
 * and resumeLayout undo what markLoglevel and changeLayout set.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import cn.com.drabevia.ab.a5.runtime.constants.ILogProcessConstants;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.data.RequestDataModel;
import cn.com.drabevia.ab.a5.runtime.log4j2.AgreeRecordAppender;
import cn.com.drabevia.ab.a5.runtime.log4j2.AgreeTellerFileAppender;
import cn.com.drabevia.ab.a5.runtime.log4j2.ProcessLogInfo;
import cn.com.drabevia.ab.a5.runtime.sdk.RequestDataMap;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import log.cn.com.agree.ab.a5.runtime.FlowLog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.json.JsonConfiguration;
import org.springframework.util.ConcurrentReferenceHashMap;

/**
 * 日志级别控制工具
 *
 */
public class LoglevelControlUtil implements ILogProcessConstants {


    /**
     * 默认日志布局
     */
    private static final String DEFAULT_LAYOUT = "default_layout";

    /**
     * flow日志记录器名称
     */
    private static final String FLOW_LOGGER_NAME = "log.cn.com.agree.ab.a5.runtime";

    /**
     * 从AgreeContext查找日志Level配置的默认属性
     */
    private static final String AGREE_CONTEXT_LOOK_UP_PROPERTY_NAME = "aaseContext";

    /**
     * 从AgreeContext查找日志Level配置的系统属性
     */
    private static final String AGREE_CONTEXT_LOOK_UP_SYSTEM_PROPERTY_NAME = "agree.logLevelControlLookupFromAgreeContext";

    /**
     * json格式配置文件中的root节点
     */
    private static final String CONFIGURATION_PROPERTY_OF_ROOT = "root";

    /**
     * json格式配置文件中的properties节点
     */
    private static final String CONFIGURATION_PROPERTIES = "properties";

    /**
     * json格式配置文件中的property节点
     */
    private static final String CONFIGURATION_PROPERTY = "property";

    /**
     * json节点property中的键名
     */
    private static final String PROPERTY_NAME_KEY = "name";

    /**
     * json节点property中的键值
     */
    private static final String PROPERTY_VALUE_KEY = "value";

    /**
     * 是否使用AgreeContext（交换作用域）记录日志级别
     */
    private static final String IS_USE_AGREE_CONTEXT = "isUseAgreeContext";

    /**
     * 默认的IS_USE_AGREE_CONTEXT缓存
     */
    private static final Map<String, Boolean> IS_USE_AGREE_CONTEXT_CACHE = new ConcurrentReferenceHashMap<>(256);

    /**
     * IS_USE_AGREE_CONTEXT配置值为空时的异常
     */
    private static final Supplier<IllegalArgumentException> EMPTY_VALUE_EXCEPTION = () -> new IllegalArgumentException("未从log4j2-spring.yml全局配置处找到正确的配置!");

    private LoglevelControlUtil() {
    }

    /**
     * 使用本地线程变量查询变量值
     *
     * @param key 变量key
     * @return 变量值
     */
    public static String lookup(String key) {
        // Both holders are fetched from the current Context; when neither exists there is no
        // request scope to read, and null is returned.
        RequestDataModel rdm = requestDataModel();
        RequestDataMap requestDataMap = requestDataMap();
        if (rdm == null && requestDataMap == null) {
            return null;
        }

        // RequestDataModel wins whenever it is present, even if the key exists only in
        // RequestDataMap; a non-String value fails the cast with ClassCastException.
        if (rdm != null) {
            // 优先从RequestDataModel查找
            return (String) requestDataModel().get(key);
        } else {
            return requestDataMap == null ? null : (String) requestDataMap.get(key);
        }
    }

    /**
     * 从变量中获取ProcessLogInfo对象
     *
     * @return ProcessLogInfo对象
     */
    public static ProcessLogInfo getProcessLogInfo() {
        // In AgreeContext mode the info is an object stored per request; otherwise it is rebuilt
        // from the ThreadContext strings each call.
        if (isUseAgreeContext()) {
            // Uses the same order as lookup: RequestDataModel first, then RequestDataMap. A
            // default ProcessLogInfo is returned when neither holder exists or the stored value is
            // not a ProcessLogInfo.
            RequestDataModel rdm = requestDataModel();
            RequestDataMap requestDataMap = requestDataMap();
            if (rdm == null && requestDataMap == null) {
                return new ProcessLogInfo();
            }

            if (rdm != null) {
                // 优先从RequestDataModel查找
                Object infoClass = rdm.get("ab_log_process_log_info");
                // The stored instance itself is returned, so changes made to it are visible to
                // later reads in this request even without calling markLoglevel.
                return infoClass instanceof ProcessLogInfo ? (ProcessLogInfo) infoClass : new ProcessLogInfo();
            } else if (requestDataMap != null) {
                Object infoClazz = requestDataMap.get("ab_log_process_log_info");
                return infoClazz instanceof ProcessLogInfo ? (ProcessLogInfo) infoClazz : new ProcessLogInfo();
            }
        }
        // ThreadContext mode keeps only strings, so each call builds a new ProcessLogInfo from the
        // three keys that markLoglevel writes; a missing key comes back as null.
        String logLevel = ThreadContext.get("logLevel");
        String logEnabled = ThreadContext.get("logEnabled");
        ProcessLogInfo logInfo = new ProcessLogInfo(logLevel, logEnabled);
        // Boolean.parseBoolean gives false for null or for any text other than "true" (case
        // ignored), so an unset switch reads as false.
        logInfo.setIgnoreSwitch(Boolean.parseBoolean(ThreadContext.get("logIgnoreSwitch")));
        return logInfo;

    }

    /**
     * 从变量中获取值
     *
     * @param key 变量key
     */
    public static String get(String key) {
        // Reads from the same store that markLoglevel and changeLayout write in the current mode.
        if (isUseAgreeContext()) {
            return lookup(key);
        }
        return ThreadContext.get(key);
    }

    /**
     * 获取本地线程变量RequestDataModel
     *
     * @return 当前线程变量RequestDataModel
     */
    public static RequestDataModel requestDataModel() {
        // Returns the holder registered by type on the current Context; every caller here treats
        // null as "no such holder".
        return Context.getCurrent().getLocal(RequestDataModel.class);
    }

    /**
     * 获取本地线程变量requestDataMap
     *
     * @return 当前线程变量requestDataMap
     */
    public static RequestDataMap requestDataMap() {
        return Context.getCurrent().getLocal(RequestDataMap.class);
    }

    /**
     * 创建一个记录日志level的task
     *
     * @param levelRef 保存leve的引用
     * @return 记录日志level的task
     */
    public static Runnable createLogLevelSaveTask(final AtomicReference<ProcessLogInfo> levelRef) {
        // The capture happens only when run is called, so the task records the info that is
        // current at that point, not when the task was created.
        return new Runnable() {
            @Override
            public void run() {
                saveLogLevel(levelRef);
            }
        };
    }

    /**
     * 将当前日志Info放到参数level中
     *
     * @param levelRef 用于接收logInfo的
     */
    public static void saveLogLevel(AtomicReference<ProcessLogInfo> levelRef) {
        // Pairs with resumeLoglevel: the reference carries the captured info from the point of
        // capture to the point of restore.
        ProcessLogInfo logInfo = getProcessLogInfo();
        levelRef.set(logInfo);
    }

    /**
     * 恢复logInfo
     *
     * @param parentLevel logInfo
     */
    public static void resumeLoglevel(AtomicReference<ProcessLogInfo> parentLevel) {
        ProcessLogInfo logInfo = parentLevel.get();
        // If the reference is empty, for example because nothing was saved, a default
        // ProcessLogInfo is restored instead of failing.
        logInfo = !CommonUtils.isNull(logInfo) ? logInfo : new ProcessLogInfo();
        markLoglevel(logInfo);

    }

    /**
     * 标记logInfo
     *
     * @param logInfo log级别
     */
    public static void markLoglevel(ProcessLogInfo logInfo) {
        // In AgreeContext mode the info is stored as one object under "ab_log_process_log_info";
        // if neither holder exists, the call does nothing.
        if (isUseAgreeContext()) {
            RequestDataModel rdm = requestDataModel();
            RequestDataMap requestDataMap = requestDataMap();
            if (rdm != null) {
                // 优先向变量rdm中写值
                rdm.set("ab_log_process_log_info", logInfo);
            } else if (requestDataMap != null) {
                requestDataMap.put("ab_log_process_log_info", logInfo);
            }
        } else {
            // In ThreadContext mode the info is split into three string keys, which
            // getProcessLogInfo reads back and cleanLoglevel removes.
            ThreadContext.put("logLevel", logInfo.getLogLevel());
            ThreadContext.put("logEnabled", logInfo.getLogEnabled());
            ThreadContext.put("logIgnoreSwitch", String.valueOf(logInfo.isIgnoreSwitch()));
        }
    }

    /**
     * 清除日志的标记
     */
    public static void cleanLoglevel() {
        // Clears only the holder that markLoglevel would have written to, so the two stay
        // symmetric.
        if (isUseAgreeContext()) {
            RequestDataModel rdm = requestDataModel();
            RequestDataMap requestDataMap = requestDataMap();
            if (rdm != null) {
                rdm.remove("ab_log_process_log_info");
            } else if (requestDataMap != null) {
                requestDataMap.remove("ab_log_process_log_info");
            }
        } else {
            ThreadContext.remove("logLevel");
            ThreadContext.remove("logEnabled");
            ThreadContext.remove("logIgnoreSwitch");
        }
    }

    /**
     * 创建记录调用头信息任务
     *
     * @param message 调用信息
     * @return 记录调用头信息的任务
     */
    public static Runnable createInvokeHeaderInfoLogTask(final String message) {
        // The message is fixed when the task is built and is logged through FlowLog each time the
        // task runs.
        return new Runnable() {
            @Override
            public void run() {
                FlowLog.info(message);
            }
        };
    }

    /**
     * 改变日志的整体布局
     */
    public static void changeLayout() {
        // The layout switch is a marker key: isUseDefaultLayout tests whether it is present, not
        // what its value is.
        if (isUseAgreeContext()) {
            RequestDataModel rdm = requestDataModel();
            RequestDataMap requestDataMap = requestDataMap();

            if (rdm != null) {
                rdm.set(DEFAULT_LAYOUT, DEFAULT_LAYOUT);
            } else if (requestDataMap != null) {
                requestDataMap.put(DEFAULT_LAYOUT, DEFAULT_LAYOUT);
            }
        } else {
            ThreadContext.put(DEFAULT_LAYOUT, DEFAULT_LAYOUT);
        }

    }

    /**
     * 复原日志布局
     */
    public static void resumeLayout() {
        // Removes the marker from the preferred holder only, mirroring changeLayout.
        if (isUseAgreeContext()) {
            DataModel rdm = requestDataModel();
            RequestDataMap requestDataMap = requestDataMap();

            if (rdm != null) {
                rdm.remove(DEFAULT_LAYOUT);
            } else if (requestDataMap != null) {
                requestDataMap.remove(DEFAULT_LAYOUT);
            }
        } else {
            ThreadContext.remove(DEFAULT_LAYOUT);
        }
    }


    /**
     * 是否使用默认布局
     *
     * @return 是、否
     */
    public static boolean isUseDefaultLayout() {
        if (isUseAgreeContext()) {
            return useDefaultLayoutByAgreeContext();
        } else {
            return useDefaultLayoutByThreadContext();
        }
    }

    /**
     * 从ThreadContext判断是否使用默认布局
     *
     * @return 是、否
     */
    private static boolean useDefaultLayoutByThreadContext() {
        if (CommonUtils.isNull(ThreadContext.get(DEFAULT_LAYOUT))) {
            return false;
        }
        return true;
    }

    /**
     * 从AgreeContext上下文中判断是否使用默认布局
     *
     * @return 是、否
     */
    private static boolean useDefaultLayoutByAgreeContext() {
        RequestDataModel rdm = requestDataModel();
        RequestDataMap requestDataMap = requestDataMap();
        // Unlike the writers, this checks both holders, so a marker left in RequestDataMap still
        // counts while a RequestDataModel is also present.
        if ((rdm != null && !CommonUtils.isNull(rdm.get(DEFAULT_LAYOUT))) || (requestDataMap != null && !CommonUtils.isNull(requestDataMap.get(DEFAULT_LAYOUT)))) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否使用AgreeContext记录日志级别
     *
     * @return 是、否
     */
    public static boolean isUseAgreeContext() {
        // The resolved mode is cached under the single key IS_USE_AGREE_CONTEXT. Spring's
        // ConcurrentReferenceHashMap holds soft references by default, so a cleared entry is
        // resolved again on the next call.
        Boolean isUseAgreeContext = IS_USE_AGREE_CONTEXT_CACHE.get(IS_USE_AGREE_CONTEXT);
        if (!CommonUtils.isNull(isUseAgreeContext)) {
            return isUseAgreeContext;
        }

        // 从系统变量中获取
        String lookupFromAgreeContext = System.getProperty(AGREE_CONTEXT_LOOK_UP_SYSTEM_PROPERTY_NAME);

        // Sources are tried in order: this system property, then the "properties" section of a
        // JSON Log4j configuration, then the "aaseContext" property of the flow logger, and
        // finally false. Boolean.valueOf is true only for "true" with case ignored, so "TRUE"
        // gives true and "yes" gives false.
        if (!CommonUtils.isEmpty(lookupFromAgreeContext)) {
            isUseAgreeContext = Boolean.valueOf(lookupFromAgreeContext);
            IS_USE_AGREE_CONTEXT_CACHE.put(IS_USE_AGREE_CONTEXT, isUseAgreeContext);
            return isUseAgreeContext;
        }

        // 从json格式log4j2配置文件中获取
        try {
            // Any failure here lands in the catch block and falls through to the logger
            // properties: a non-JSON configuration, a missing node, a non-boolean value or no
            // "aaseContext" entry.
            isUseAgreeContext = getConfigurationProperty();
            IS_USE_AGREE_CONTEXT_CACHE.put(IS_USE_AGREE_CONTEXT, isUseAgreeContext);
            return isUseAgreeContext;
        } catch (Exception e) {
            // 从flow日志记录器的Property配置中获取
            List<Property> loggerProperties = getLoggerPropertyList(FLOW_LOGGER_NAME);
            if (!CommonUtils.isEmpty(loggerProperties)) {
                // Only the first "aaseContext" property is used, and an empty value counts as
                // false.
                isUseAgreeContext = loggerProperties.stream()
                        .filter(property -> AGREE_CONTEXT_LOOK_UP_PROPERTY_NAME.equals(property.getName()))
                        .map(property -> {
                            // 获取配置值
                            String value = property.getValue();
                            if (!CommonUtils.isEmpty(value)) {
                                return Boolean.valueOf(value);
                            }
                            return false;
                        })
                        .findFirst()
                        .orElse(false);
                // The result is cached here only when the flow logger has properties; otherwise
                // the final false is returned uncached, so the whole lookup runs again on every
                // call.
                IS_USE_AGREE_CONTEXT_CACHE.put(IS_USE_AGREE_CONTEXT, isUseAgreeContext);
                return isUseAgreeContext;
            }
        }
        return false;
    }

    /**
     * 从log4j2中获取全局LoggerContext
     *
     * @return LoggerContext
     */
    public static LoggerContext getLoggerContext() {
        // The cast assumes the Log4j core implementation; any other Log4j API provider makes it
        // throw ClassCastException.
        return (LoggerContext) LogManager.getContext(false);
    }

    /**
     * 从loggerContext中获取Configuration
     *
     * @return 返回配置类Configuration
     */
    public static Configuration getConfiguration() {
        return getLoggerContext().getConfiguration();
    }


    /**
     * 通过日志获取json格式配置文件中获取是否使用AgreeContext上下文
     *
     * @return 是、否
     */
    public static boolean getConfigurationProperty() throws Exception {
        // Reads, by reflection, the parsed JSON tree held in JsonConfiguration's "root" field; if
        // the active configuration is not a JsonConfiguration, Field.get throws
        // IllegalArgumentException.
        Configuration configuration = getConfiguration();
        // 通过反射读取JsonConfiguration的root节点
        Field rootField = JsonConfiguration.class.getDeclaredField(CONFIGURATION_PROPERTY_OF_ROOT);
        AgreeTellerFileAppender.makeAccessible(rootField);
        JsonNode node = (JsonNode) rootField.get(configuration);
        // Expects the path root.properties.property; if a node is missing, get returns null and
        // the next call throws NullPointerException, which isUseAgreeContext catches.
        JsonNode propertiesNode = node.get(CONFIGURATION_PROPERTIES);
        JsonNode propertyNode = propertiesNode.get(CONFIGURATION_PROPERTY);
        // The node is serialized again and parsed by fastjson into a list of maps, one per
        // property entry, each with "name" and "value" keys.
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> propertyList = JSONObject.parseObject(propertyNode.toString(), List.class);
        // For example, the entry {"name":"aaseContext","value":true} yields true. A value written
        // as the string "true" fails the Boolean cast, and when no entry matches,
        // EMPTY_VALUE_EXCEPTION is thrown.
        return propertyList.stream()
                .filter(property -> {
                    final String propertyName = (String) property.get(PROPERTY_NAME_KEY);
                    if (!CommonUtils.isEmpty(propertyName)) {
                        return propertyName.equals(AGREE_CONTEXT_LOOK_UP_PROPERTY_NAME);
                    }
                    return false;
                })
                .map(propertyMap -> (Boolean) propertyMap.get(PROPERTY_VALUE_KEY))
                .findFirst()
                .orElseThrow(EMPTY_VALUE_EXCEPTION);
    }

    /**
     * 标记AAse启动成功
     */
    public static void markAaseStarted() {
        AgreeRecordAppender.markRunSuccess();
    }

    /**
     * 标记AAse正在结束
     */
    public static void markAaseEnding() {
        AgreeRecordAppender.markEndStart();
    }

    /**
     * 获取loggerConfig配置
     *
     * @param name loggerCofig名称
     * @return LoggerConfig
     */
    public static LoggerConfig getLoggerConfig(String name) {
        // An empty name defaults to the flow logger's name.
        if (CommonUtils.isEmpty(name) || FLOW_LOGGER_NAME.equals(name)) {
            name = FLOW_LOGGER_NAME;
        }

        // Looks the name up exactly in the configuration's logger map, so a name without its own
        // LoggerConfig returns null rather than a parent's config.
        return getLoggerContext().getConfiguration().getLoggers().get(name);
    }

    /**
     * 获取Logger配置(FLOW_LOGGER_NAME)中的Property节点
     *
     * @param loggerName 日志记录器名称
     * @return 返回Property节点
     */
    public static List<Property> getLoggerPropertyList(String loggerName) {
        LoggerConfig loggerConfig = getLoggerConfig(loggerName);
        // A missing logger config gives an empty list, so callers can test the result with
        // isEmpty.
        if (CommonUtils.isNull(loggerConfig)) {
            return Collections.emptyList();
        }
        return loggerConfig.getPropertyList();
    }

    /**
     * 获取Appenders
     *
     * @return Appenders
     */
    public static Map<String, Appender> getAppenders() {
        return getConfiguration().getAppenders();
    }

    /**
     * 忽略log级别开关
     */
    public static void ignoreLogSwitch() {
        // In AgreeContext mode, if nothing is stored, getProcessLogInfo returns a new default,
        // which markLoglevel then stores with the switch set; if no holder exists at all, the
        // change is lost.
        ProcessLogInfo logInfo = getProcessLogInfo();
        logInfo.setIgnoreSwitch(true);
        markLoglevel(logInfo);
    }

}
