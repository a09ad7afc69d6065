/*
 * Keeps per-request logging state, which is a ProcessLogInfo (level, enabled flag, ignore switch)
 * plus a default-layout marker, in one of two places. One is the RequestDataModel or
 * RequestDataMap found through Context.getCurrent(); the other is log4j2's ThreadContext, stored
 * as strings. isUseAgreeContext picks the place for every read and write, and caches its answer
 * once it has been decided. saveLogLevel or createLogLevelSaveTask capture the current info into
 * an AtomicReference, resumeLoglevel writes it back through markLoglevel, and cleanLoglevel
 * removes the same keys. The remaining helpers reach the log4j2 LoggerContext, its configuration,
 * loggers and appenders.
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
 * 用于处理日志级别控制的工具类
 *
 */
public class LoglevelControlUtil implements ILogProcessConstants {

    /**
     * 默认布局的标记
     */
    private static final String DEFAULT_LAYOUT = "default_layout";

    /**
     * 日志名
     */
    private static final String FLOW_LOGGER_NAME = "log.cn.com.agree.ab.a5.runtime";

    /**
     * log4j2配置中约定的，通过aaseContext来控制日志级别的配置
     */
    private static final String AGREE_CONTEXT_LOOK_UP_PROPERTY_NAME = "aaseContext";

    /**
     * JsonConfiguration中根节点字段的名称
     */
    private static final String CONFIGURATION_PROPERTY_OF_ROOT = "root";

    /**
     * 配置文件属性节点属性
     */
    private static final String CONFIGURATION_PROPERTIES = "properties";

    /**
     * 日志默认属性节点
     */
    private static final String CONFIGURATION_PROPERTY = "property";

    /**
     * 属性节点中的属性名key
     */
    private static final String PROPERTY_NAME_KEY = "name";

    /**
     * 属性节点中的值-key
     */
    private static final String PROPERTY_VALUE_KEY = "value";

    /**
     * JVM属性：是否从agree上下文中查找日志级别控制信息
     */
    private static final String AGREE_CONTEXT_LOOK_UP_SYSTEM_PROPERTY_NAME =
        "agree.logLevelControlLookupFromAgreeContext";

    /**
     * 是否使用agree context的缓存中使用的key
     */
    private static final String IS_USE_AGREE_CONTEXT = "isUseAgreeContext";

    /**
     * 用于缓存是否使用agree context的热点缓存
     */
    private static final Map<String, Boolean> IS_USE_AGREE_CONTEXT_CACHE = new ConcurrentReferenceHashMap<>(256);

    /**
     * Thrown by getConfigurationProperty when no property named aaseContext exists;
     * isUseAgreeContext swallows it and falls back to the flow logger's properties.
     */
    private static final Supplier<IllegalArgumentException> EMPTY_VALUE_EXCEPTION = () -> new IllegalArgumentException(
        "未从log4j2-spring.yml全局配置处找到正确的配置!");

    private LoglevelControlUtil() {

    }

    /**
     * 从当前请求上下文中查找指定key的value
     *
     * @param key 需要查找的key
     * @return key的值，若查找不到则null
     */
    public static String lookup(String key) {
        // RequestDataModel wins when both containers exist; the value is cast to String, so a
        // stored non-String value ends in ClassCastException.
        RequestDataModel rdm = requestDataModel();
        RequestDataMap requestDataMap = requestDataMap();
        if (rdm == null && requestDataMap == null) {
            return null;
        } else {
            if (rdm != null) {
                return (String)requestDataModel().get(key);
            } else if (requestDataMap != null) {
                return (String)requestDataMap.get(key);
            } else {
                return null;
            }
        }
    }

    /**
     * 从当前流程上下文中获取 ProcessLogInfo，若上下文中不存在则返回一个没有赋值的ProcessLogInfo对象<br>
     * 
     * 
     * @return 如果上下文可以获取到，则拿到上下文的ProcessLogInfo，如果获取不到则返回自己实例化的ProcessLogInfo
     */
    public static ProcessLogInfo getProcessLogInfo() {
        // In context mode the info lives under "ab_log_process_log_info"; an absent or
        // foreign-typed value yields a fresh empty ProcessLogInfo that is not stored back, so
        // edits to it stay invisible until markLoglevel is called.
        if (isUseAgreeContext()) {
            RequestDataModel rdm = requestDataModel();
            RequestDataMap requestDataMap = requestDataMap();
            if (rdm == null && requestDataMap == null) {
                return new ProcessLogInfo();
            } else {
                if (rdm != null) {
                    Object infoClass = rdm.get("ab_log_process_log_info");
                    if (infoClass instanceof ProcessLogInfo) {
                        return (ProcessLogInfo)infoClass;
                    } else {
                        return new ProcessLogInfo();
                    }
                } else if (requestDataMap != null) {
                    Object infoClazz = requestDataMap.get("ab_log_process_log_info");
                    if (infoClazz instanceof ProcessLogInfo) {
                        return (ProcessLogInfo)infoClazz;
                    } else {
                        return new ProcessLogInfo();
                    }
                } else {
                    return new ProcessLogInfo();
                }
            }
        } else {
            // ThreadContext mode rebuilds a new object on every call; a missing logIgnoreSwitch
            // parses to false.
            String logLevel = ThreadContext.get("logLevel");
            String logEnabled = ThreadContext.get("logEnabled");
            ProcessLogInfo logInfo = new ProcessLogInfo(logLevel, logEnabled);
            logInfo.setIgnoreSwitch(Boolean.parseBoolean(ThreadContext.get("logIgnoreSwitch")));
            return logInfo;
        }
    }

    /**
     * 从当前流程上下文中获取指定key的属性<br>
     * 
     * @param key 需要获取的参数key
     * @return 指定的key在当前上下文中对应的value
     */
    public static String get(String key) {
        // Same source choice as getProcessLogInfo: request containers in context mode, otherwise
        // the thread's ThreadContext map.
        if (isUseAgreeContext()) {
            return lookup(key);
        } else {
            return ThreadContext.get(key);
        }
    }

    /**
     * 获取当前上下文中的RequestDataModel
     * 
     * @return RequestDataModel
     */
    public static RequestDataModel requestDataModel() {
        // The current Context holds the model keyed by its class; null here means no request model
        // is bound to this context.
        return (RequestDataModel)Context.getCurrent().getLocal(RequestDataModel.class);
    }

    /**
     * 获取当前上下文中的RequestDataMap
     *
     * @return RequestDataMap
     */
    public static RequestDataMap requestDataMap() {
        return (RequestDataMap)Context.getCurrent().getLocal(RequestDataMap.class);
    }

    /**
     * 生成一个Runnable任务，当该任务执行的时候，回将当前的日志信息保存到levelRef中
     *
     * @param levelRef 用于保存日志的容器
     * @return 生成的任务
     */
    public static Runnable createLogLevelSaveTask(AtomicReference<ProcessLogInfo> levelRef) {
        // The info is read when run() executes, not when the task is created, so it captures the
        // context of whichever thread runs it.
        return new Runnable() {
            @Override
            public void run() {
                saveLogLevel(levelRef);
            }
        };
    }

    /**
     * 保存当前log信息到指定的容器
     *
     * @param levelRef 保存LOG的容器
     */
    public static void saveLogLevel(AtomicReference<ProcessLogInfo> levelRef) {
        ProcessLogInfo logInfo = getProcessLogInfo();
        levelRef.set(logInfo);
    }

    /**
     * 将保存的日志级别信息标记到日志上下文中
     *
     * @param parentLevel 传入保存的日志级别信息
     */
    public static void resumeLoglevel(AtomicReference<ProcessLogInfo> parentLevel) {
        // An empty reference (nothing saved yet) becomes an empty ProcessLogInfo, so markLoglevel
        // always gets a non-null object.
        ProcessLogInfo logInfo = parentLevel.get();
        logInfo = !CommonUtils.isNull(logInfo) ? logInfo : new ProcessLogInfo();
        markLoglevel(logInfo);
    }

    /**
     * 将信息日志级别标记到上下文中
     * 
     * @param logInfo 需要标记进入的信息
     */
    public static void markLoglevel(ProcessLogInfo logInfo) {
        // The object reference itself is stored in context mode; if neither container exists
        // nothing is stored at all.
        if (isUseAgreeContext()) {
            RequestDataModel rdm = requestDataModel();
            RequestDataMap requestDataMap = requestDataMap();
            if (rdm != null) {
                rdm.set("ab_log_process_log_info", logInfo);
            } else if (requestDataMap != null) {
                requestDataMap.put("ab_log_process_log_info", logInfo);
            }
        } else {
            // In ThreadContext mode level, enabled and the ignore switch are kept as strings.
            ThreadContext.put("logLevel", logInfo.getLogLevel());
            ThreadContext.put("logEnabled", logInfo.getLogEnabled());
            // Written as "true"/"false" so getProcessLogInfo can read it back with
            // Boolean.parseBoolean.
            ThreadContext.put("logIgnoreSwitch", String.valueOf(logInfo.isIgnoreSwitch()));
        }
    }

    /**
     * 从上下文中清除日志级别信息
     */
    public static void cleanLoglevel() {
        // Removes exactly the keys markLoglevel writes, choosing the container by the same
        // rdm-first rule.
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
     * 生成一个打印指定日志信息的任务
     * 
     * @param message 需要记录的日志信息
     * @return Runnable，直接执行即可
     */
    public static Runnable createInvokeHeaderInfoLogTask(String message) {
        // The message is fixed at creation and only logged through FlowLog.info when the task
        // runs.
        return new Runnable() {

            @Override
            public void run() {
                FlowLog.info(message);
            }
        };
    }

    /**
     * 标记使用默认日志布局
     */
    public static void changeLayout() {
        if (isUseAgreeContext()) {
            RequestDataModel rdm = requestDataModel();
            RequestDataMap requestDataMap = requestDataMap();
            if (rdm != null) {
                // Only presence matters: the readers test for a non-null value, so the key is also
                // used as the value.
                rdm.set(DEFAULT_LAYOUT, DEFAULT_LAYOUT);
            } else if (requestDataMap != null) {
                requestDataMap.put(DEFAULT_LAYOUT, DEFAULT_LAYOUT);
            }
        } else {
            ThreadContext.put(DEFAULT_LAYOUT, DEFAULT_LAYOUT);
        }
    }

    /**
     * 清除默认日志布局标记，恢复原布局
     */
    public static void resumeLayout() {
        // Clears the marker from the same place changeLayout wrote it, so isUseDefaultLayout turns
        // false again.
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
     * 判断是否使用默认layout
     * 
     * @return true：使用默认layout<br>
     *         false：不使用默认layout
     */
    public static boolean isUseDefaultLayout() {
        if (isUseAgreeContext()) {
            return useDefaultLayoutByAgreeContext();
        } else {
            return useDefaultLayoutByThreadContext();
        }
    }

    /**
     * 
     * 基于线程上下文判断是否应当使用默认布局
     * 
     * @return 当前线程下返回只显示默认布局
     */
    private static boolean useDefaultLayoutByThreadContext() {
        // Any non-null value under the marker key counts as using the default layout.
        if (!CommonUtils.isNull(ThreadContext.get(DEFAULT_LAYOUT))) {
            return true;
        }
        return false;
    }

    /**
     * 
     * 基于agree贯穿上下文判断是否应当使用默认布局
     *
     * @return 当前线程下返回只显示默认布局
     */
    private static boolean useDefaultLayoutByAgreeContext() {
        RequestDataModel rdm = requestDataModel();
        RequestDataMap requestDataMap = requestDataMap();
        // Either container holding the marker gives true, although writes only touch the
        // RequestDataModel when one exists.
        if ((rdm != null && !CommonUtils.isNull(rdm.get(DEFAULT_LAYOUT)))
            || (requestDataMap != null && !CommonUtils.isNull(requestDataMap.get(DEFAULT_LAYOUT)))) {
            return true;
        }
        return false;
    }

    /**
     * 判断日志级别等信息是否从agree上下文获取。<br>
     * 依次从缓存、JVM属性、log4j2配置中判断。
     *
     * @return boolean，如果返回false，则代表其他程序可以基于这个，判定是否从threadContext中获取数据，如果返回true，则表示日志级别等信息从上下文获取
     */
    public static boolean isUseAgreeContext() {
        // 首先判断是否有缓存，如果有缓存，则直接从缓存中取出，避免频繁判断
        Boolean isUseAgreeContext = IS_USE_AGREE_CONTEXT_CACHE.get(IS_USE_AGREE_CONTEXT);

        // A cached answer short-circuits all lookups; the map is a Spring
        // ConcurrentReferenceHashMap with soft references by default, so the entry may be dropped
        // under memory pressure and the decision recomputed.
        if (!CommonUtils.isNull(isUseAgreeContext)) {
            return isUseAgreeContext;
        }
        // 获取JVM属性
        String lookupFromAgreeContext = System.getProperty(AGREE_CONTEXT_LOOK_UP_SYSTEM_PROPERTY_NAME);

        // The JVM property overrides the configuration; Boolean.valueOf means only "true", in any
        // case, enables context mode, e.g. "yes" gives false.
        if (!CommonUtils.isEmpty(lookupFromAgreeContext)) {
            isUseAgreeContext = Boolean.valueOf(lookupFromAgreeContext);
            IS_USE_AGREE_CONTEXT_CACHE.put(IS_USE_AGREE_CONTEXT, isUseAgreeContext);
            return isUseAgreeContext;
        } else {
            // 通过上下文获取log4j2配置中的全局属性
            try {
                // Any failure here, such as a configuration without the expected nodes or without
                // an aaseContext property, falls through to the logger-property check.
                isUseAgreeContext = getConfigurationProperty();
                IS_USE_AGREE_CONTEXT_CACHE.put(IS_USE_AGREE_CONTEXT, isUseAgreeContext);
                return isUseAgreeContext;
            } catch (Exception e) {
                // 这里失败不做任何处理，只是通过其他值进行判断
            }

            // 通过logger上配置的属性判断
            List<Property> loggerProperties = getLoggerPropertyList(FLOW_LOGGER_NAME);

            // A flow logger whose properties lack aaseContext caches false; when it has no
            // properties at all, false is returned uncached and the whole lookup repeats on the
            // next call.
            if (!CommonUtils.isEmpty(loggerProperties)) {
                isUseAgreeContext = loggerProperties.stream()
                    .filter(property -> AGREE_CONTEXT_LOOK_UP_PROPERTY_NAME.equals(property.getName()))
                    .map(property -> {
                        String value = property.getValue();
                        if (!CommonUtils.isEmpty(value)) {
                            return Boolean.valueOf(value);
                        } else {
                            return false;
                        }
                    })
                    .findFirst()
                    .orElse(false);
                IS_USE_AGREE_CONTEXT_CACHE.put(IS_USE_AGREE_CONTEXT, isUseAgreeContext);
                return isUseAgreeContext;
            }
            return false;
        }
    }

    /**
     * 获取当前AASE的loggerContext
     *
     * @return 当前 AASE logger上下文
     */
    public static LoggerContext getLoggerContext() {
        // Casts the log4j API context to the core LoggerContext; this throws ClassCastException
        // when log4j-core is not the backing implementation.
        return LoggerContext.class.cast(LogManager.getContext(false));
    }

    /**
     * 获取log4j2的配置文件
     * 
     * @return log4j2的配置文件
     */
    public static Configuration getConfiguration() {
        return getLoggerContext().getConfiguration();
    }

    /**
     * 获取配置文件的属性
     * 
     * @return 获取AASE的配置文件的属性
     * @throws Exception 配置文件可能处理失败
     */
    public static boolean getConfigurationProperty() throws Exception {
        // 通过反射，拿到最底层的配置对象
        Configuration configuration = getConfiguration();
        // Reads the parsed JSON tree from JsonConfiguration's "root" field by reflection; log4j2's
        // YAML configuration extends JsonConfiguration, so a YAML file is read the same way.
        Field rootField = JsonConfiguration.class.getDeclaredField(CONFIGURATION_PROPERTY_OF_ROOT);
        AgreeTellerFileAppender.makeAccessible(rootField);
        JsonNode node = (JsonNode)rootField.get(configuration);

        // Expects root.properties.property; a missing node returns null and the next get throws
        // NullPointerException, which isUseAgreeContext catches.
        JsonNode propertiesNode = node.get(CONFIGURATION_PROPERTIES);

        JsonNode propertyNode = propertiesNode.get(CONFIGURATION_PROPERTY);

        // Converts the property array into a list of maps with name/value entries, e.g.
        // [{"name":"aaseContext","value":true}].
        List<Map<String, Object>> propertyList = JSONObject.parseObject(propertyNode.toString(), List.class);

        // Returns the first aaseContext entry's value, which must be a JSON boolean: a string
        // "true" fails the Boolean cast, and a null value makes findFirst throw.
        return propertyList.stream()
            .filter(property -> {
                String propertyName = (String)property.get(PROPERTY_NAME_KEY);
                if (!CommonUtils.isEmpty(propertyName)) {
                    return propertyName.equals(AGREE_CONTEXT_LOOK_UP_PROPERTY_NAME);
                }
                return false;
            }).map(propertyMap -> (Boolean)propertyMap.get(PROPERTY_VALUE_KEY))
            .findFirst()
            .orElseThrow(EMPTY_VALUE_EXCEPTION);
    }

    /**
     * 标记AASE已经启动成功
     */
    public static void markAaseStarted() {
        // Delegates to AgreeRecordAppender.
        AgreeRecordAppender.markRunSuccess();
    }

    /**
     * 标记AASE正在关闭
     */
    public static void markAaseEnding() {
        // Delegates to AgreeRecordAppender.
        AgreeRecordAppender.markEndStart();
    }

    /**
     * 获取指定名称的loggerConfig
     * 
     * @param name logger名称
     * @return LoggerConfig
     */
    public static LoggerConfig getLoggerConfig(String name) {
        // Null or empty names resolve to the flow logger.
        if (CommonUtils.isEmpty(name) || FLOW_LOGGER_NAME.equals(name)) {
            name = FLOW_LOGGER_NAME;
        }

        // An exact-name lookup in the configured loggers map, with no parent fallback, so an
        // unconfigured name gives null.
        return getLoggerContext().getConfiguration().getLoggers().get(name);
    }

    /**
     * 获取指定的Logger中配置的所有Property
     *
     * @param loggerName Logger的名称
     * @return Logger上配置的属性
     */
    public static List<Property> getLoggerPropertyList(String loggerName) {
        // 拿到指定的logger配置
        LoggerConfig loggerConfig = getLoggerConfig(loggerName);
        // No logger config gives an empty list, which isUseAgreeContext treats as "not
        // configured".
        if (CommonUtils.isNull(loggerConfig)) {
            return (Collections.emptyList());
        }
        return loggerConfig.getPropertyList();
    }

    /**
     * 获取 Aase所有配置的Appender
     *
     * @return 当前AASE所有配置的Appender
     */
    public static Map<String, Appender> getAppenders() {
        // The map of appender name to appender from the current log4j2 configuration.
        return getConfiguration().getAppenders();
    }

    /**
     * 忽略日志的整体开关：将当前的日志信息标记为忽略开关后重新写入上下文
     */
    public static void ignoreLogSwitch() {
        // The current info is re-stored with the ignore switch set, in either mode.
        ProcessLogInfo logInfo = getProcessLogInfo();
        // In context mode with nothing stored, the fresh empty info is stored now with the switch
        // set, provided a request container exists.
        logInfo.setIgnoreSwitch(true);
        markLoglevel(logInfo);
    }

}
