/*
 * Keeps per-request logging state, the ProcessLogInfo record and the default-layout flag, in one
 * of two stores and reads it back for log4j2 components. isUseAgreeContext picks the store and
 * caches the answer: either the RequestDataModel of the current Context or log4j2's ThreadContext.
 * Every getter, marker and cleaner branches on that choice, so a value written in one mode is
 * invisible in the other. The save and resume methods carry a ProcessLogInfo through an
 * AtomicReference so that state read in one place can be marked again in another.
 */
package cn.com.drabevia.ab.a5.runtime.log4j2;

import cn.com.drabevia.ab.a5.runtime.constants.ILogProcessConstants;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.data.RequestDataModel;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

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
 * 日志级别控制工具类
 *
 */
public class LoglevelControlUtil implements ILogProcessConstants {

    /** 默认输出布局标示, 使用该标识后,响应时根据该标识,使用默认输出布局 */
    private static final String DEFAULT_LAYOUT = "default_layout";

    /** 日志流程打印类名 */
    private static final String FLOW_LOGGER_NAME = "log.cn.com.agree.ab.a5.runtime";

    /** 从log4j2-spring.yml文件读取agree context参数关键字 */
    private static final String AGREE_CONTEXT_LOOK_UP_PROPERTY_NAME = "aaseContext";

    /** agree context参数查找系统级参数 */
    private static final String AGREE_CONTEXT_LOOK_UP_SYSTEM_PROPERTY_NAME = "agree.logLevelControlLookupFromAgreeContext";

    /** log4j2-spring.yml文件LoggerContext根声明标识 */
    private static final String CONFIGURATION_PROPERTY_OF_ROOT = "root";

    /** Configuration属性节点标识 */
    private static final String CONFIGURATION_PROPERTIES = "properties";

    /** 属性标识 */
    private static final String CONFIGURATION_PROPERTY = "property";

    /** 属性的name字段 */
    private static final String PROPERTY_NAME_KEY = "name";

    /** 属性的value字段 */
    private static final String PROPERTY_VALUE_KEY = "value";

    /** aaseContext缓存容器标识 */
    private static final String IS_USE_AGREE_CONTEXT = "isUseAgreeContext";

    /**
     * Holds a single entry under IS_USE_AGREE_CONTEXT; Spring's ConcurrentReferenceHashMap uses
     * soft references by default, so the entry may be dropped under memory pressure and then
     * worked out again.
     */
    private static final Map<String, Boolean> IS_USE_AGREE_CONTEXT_CACHE = new ConcurrentReferenceHashMap<>(256);

    /**
     * Thrown by getConfigurationProperty when no aaseContext property exists; isUseAgreeContext
     * catches it and falls back to the flow logger's properties.
     */
    private static final Supplier<IllegalArgumentException> EMPTY_VALUE_EXCEPTION = () -> new IllegalArgumentException("未从log4j2-spring.yml全局配置处找到正确的配置!");

    private LoglevelControlUtil(){}

    public static String lookup(String key) {
        // Returns null when the current Context holds no RequestDataModel; a stored value that is
        // not a String makes the cast throw ClassCastException.
        RequestDataModel rdm = requestDataModel();
        return rdm == null ? null : (String) requestDataModel().get(key);
    }


    /**
     * In agree-context mode the stored object itself is returned, so changes to it are seen by
     * later reads, and when none is stored a new default is returned without being stored. In
     * ThreadContext mode a fresh object is built on each call from the string entries, and a
     * missing logIgnoreSwitch parses as false.
     */
    public static ProcessLogInfo getProcessLogInfo() {
        if (isUseAgreeContext()) {
            RequestDataModel rdm = requestDataModel();
            if(rdm == null){
                return new ProcessLogInfo();
            }
            Object infoClass = rdm.get("ab_log_process_log_info");
            if (infoClass instanceof ProcessLogInfo) {
                return (ProcessLogInfo) infoClass;
            } else {
                return new ProcessLogInfo();
            }
        } else {
            String logLevel = ThreadContext.get("logLevel");
            String logEnabled = ThreadContext.get("logEnabled");
            ProcessLogInfo logInfo = new ProcessLogInfo(logLevel, logEnabled);
            logInfo.setIgnoreSwitch(Boolean.parseBoolean(ThreadContext.get("logIgnoreSwitch")));
            return logInfo;
        }
    }

    public static String get(String key) {
        if (isUseAgreeContext()) {
            return LoglevelControlUtil.lookup(key);
        } else {
            return ThreadContext.get(key);
        }
    }

    public static RequestDataModel requestDataModel() {
        return Context.getCurrent().getLocal(RequestDataModel.class);
    }

    /**
     * The task reads the state when it runs, not when it is created, so it captures whatever the
     * context current at that moment holds.
     */
    public static Runnable createLogLevelSaveTask(final AtomicReference<ProcessLogInfo> levelRef){
        return new Runnable() {
            @Override
            public void run() {
                saveLogLevel(levelRef);
            }
        };
    }

    public static void saveLogLevel(final AtomicReference<ProcessLogInfo> levelRef){
        ProcessLogInfo logInfo = getProcessLogInfo();
        levelRef.set(logInfo);
    }

    /**
     * A null reference value falls back to a default ProcessLogInfo, so resuming after a save that
     * never ran still marks a record instead of failing.
     */
    public static void resumeLoglevel(AtomicReference<ProcessLogInfo> parentLevel) {
        ProcessLogInfo logInfo = parentLevel.get();
        logInfo = !CommonUtils.isNull(logInfo)? logInfo : new ProcessLogInfo();
        markLoglevel(logInfo);
    }

    public static void markLoglevel(ProcessLogInfo logInfo) {
        // Agree-context mode stores the object by reference and does nothing when the current
        // Context has no RequestDataModel.
        if (isUseAgreeContext()) {
            RequestDataModel rdm = requestDataModel();
            if (rdm != null) {
                rdm.set("ab_log_process_log_info", logInfo);
            }
        } else {
            // In ThreadContext mode level, enabled and the ignoreSwitch flag are kept as strings.
            ThreadContext.put("logLevel", logInfo.getLogLevel());
            ThreadContext.put("logEnabled", logInfo.getLogEnabled());
            ThreadContext.put("logIgnoreSwitch", String.valueOf(logInfo.isIgnoreSwitch()));
        }
    }

    public static void cleanLoglevel() {
        if (isUseAgreeContext()) {
            RequestDataModel rdm = requestDataModel();
            if (rdm != null) {
                rdm.remove("ab_log_process_log_info");
            }
        } else {
            ThreadContext.remove("logLevel");
            ThreadContext.remove("logEnabled");
            ThreadContext.remove("logIgnoreSwitch");
        }
    }

    public static Runnable  createInvokeHeaderInfoLogTask(String message) {
        return new Runnable() {
            @Override
            public void run() {
                FlowLog.info(message);
            }
        };
    }

    /**
     * The flag is stored under DEFAULT_LAYOUT with its own name as the value; isUseDefaultLayout
     * only tests that it is present.
     */
    public static void changeLayout() {
        if (isUseAgreeContext()) {
            RequestDataModel rdm = requestDataModel();
            if (rdm != null) {
                rdm.set(DEFAULT_LAYOUT, DEFAULT_LAYOUT);
            }
        } else {
            ThreadContext.put(DEFAULT_LAYOUT, DEFAULT_LAYOUT);
        }
    }

    /**
     * Undoes changeLayout; it must run in the same mode and context, since each store is cleaned
     * only on its own side.
     */
    public static void resumeLayout() {
        if (isUseAgreeContext()) {
            DataModel rdm = requestDataModel();
            if (rdm != null) {
                rdm.remove(DEFAULT_LAYOUT);
            }
        } else {
            ThreadContext.remove(DEFAULT_LAYOUT);
        }
    }

    /** 判断是否使用默认打印布局 */
    public static boolean isUseDefaultLayout() {
        if(isUseAgreeContext()){
            return useDefaultLayoutByAgreeContext();
        }else {
            return useDefaultLayoutByThreadContext();
        }
    }

    private static boolean useDefaultLayoutByThreadContext() {
        if(!CommonUtils.isNull(ThreadContext.get(DEFAULT_LAYOUT))){
            return true;
        }
        return false;
    }

    private static boolean useDefaultLayoutByAgreeContext() {
        RequestDataModel rdm = requestDataModel();
        if (rdm != null) {
            if (!CommonUtils.isNull(rdm.get(DEFAULT_LAYOUT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否使用aaseContext获取请求对象值: 先查缓存, 再从System.Properties中读取agree.logLevelControlLookupFromAgreeContext值,
     * 再从log4j2-spring.yml配置文件读取, 最后从流程日志Logger的属性中读取; 都不存在时使用开源自带的ThreadContext
     */
    public static boolean isUseAgreeContext() {
        // A cached value short-circuits the whole chain of sources below.
        Boolean isUseAgreeContext = IS_USE_AGREE_CONTEXT_CACHE.get(IS_USE_AGREE_CONTEXT);
        if(!CommonUtils.isNull(isUseAgreeContext)){
            return isUseAgreeContext;
        }

        // A non-empty system property wins; Boolean.valueOf makes anything but a case-insensitive
        // "true" mean false, e.g. "yes" gives false.
        String lookupFromAgreeContext = System.getProperty(AGREE_CONTEXT_LOOK_UP_SYSTEM_PROPERTY_NAME);
        if(!CommonUtils.isEmpty(lookupFromAgreeContext)){
            isUseAgreeContext = Boolean.valueOf(lookupFromAgreeContext);
            IS_USE_AGREE_CONTEXT_CACHE.put(IS_USE_AGREE_CONTEXT, isUseAgreeContext);
            return isUseAgreeContext;
        }

        // 读取log4j2-spring.yml, 确保JsonConfiguration路径为"org.apache.logging.log4j.core.config.json.JsonConfiguration"
        try {
            // Any exception from the configuration read, e.g. a configuration that is not a
            // JsonConfiguration, a missing properties node or no aaseContext entry, sends control
            // to the logger-property fallback.
            isUseAgreeContext = getConfigurationProperty();
            IS_USE_AGREE_CONTEXT_CACHE.put(IS_USE_AGREE_CONTEXT, isUseAgreeContext);
            return isUseAgreeContext;
        } catch (Exception e){
            // 从流程日志Logger的属性中读取
            List<Property> loggerProperties = getLoggerPropertyList(FLOW_LOGGER_NAME);
            if(!CommonUtils.isEmpty(loggerProperties)){
                // Takes the first property named aaseContext; an empty value counts as false, and
                // a list without such a property also gives false, which is cached.
                isUseAgreeContext = loggerProperties.stream().filter(property -> AGREE_CONTEXT_LOOK_UP_PROPERTY_NAME.equals(property.getName()))
                        .map(property -> {
                            String value = property.getValue();
                            if(!CommonUtils.isEmpty(value)){
                                return Boolean.valueOf(value);
                            }
                            return false;
                        }).findFirst().orElse(false);
                IS_USE_AGREE_CONTEXT_CACHE.put(IS_USE_AGREE_CONTEXT, isUseAgreeContext);
                return isUseAgreeContext;
            }
            // Reached only when the flow logger has no properties; this false is not cached, so
            // the chain runs again on the next call.
            return false;
        }
    }

    public static LoggerContext getLoggerContext() {
        return (LoggerContext) LogManager.getContext(false);
    }

    public static Configuration getConfiguration() {
        return getLoggerContext().getConfiguration();
    }

    /**
     * 解析log4j2-spring.yml内容,读取aaseContext属性值
     */
    public static boolean getConfigurationProperty() throws Exception {
        // root.properties.property
        List<Map<String, Object>> propertyList = getConfigurationPropertys();

        // Scans the root.properties.property entries for the name aaseContext, skipping entries
        // without a name, and casts the value to boolean, so it must parse as a JSON boolean, e.g.
        // value: true rather than a quoted string.
        return propertyList.stream().filter(property -> {
           String propertyName = (String) property.get(PROPERTY_NAME_KEY);
           if(!CommonUtils.isEmpty(propertyName)){
               return propertyName.equals(AGREE_CONTEXT_LOOK_UP_PROPERTY_NAME);
           }
           return false;
        }).map(propertyMap -> (boolean) propertyMap.get(PROPERTY_VALUE_KEY))
                .findFirst().orElseThrow(EMPTY_VALUE_EXCEPTION);
    }

    /**
     * 解析log4j2-spring.yml内容,读取属性内容
     */
    public static List<Map<String, Object>>  getConfigurationPropertys() throws Exception{
        // root.properties.property
        Configuration configuration = getConfiguration();
        // The root JsonNode is a field declared on JsonConfiguration, so reading it needs
        // makeAccessible and works only for a JsonConfiguration or a subclass such as log4j2's
        // YAML configuration; other configuration types make get throw IllegalArgumentException.
        Field rootField = JsonConfiguration.class.getDeclaredField(CONFIGURATION_PROPERTY_OF_ROOT);
        AgreeTellerFileAppender.makeAccessible(rootField);
        JsonNode node = (JsonNode) rootField.get(configuration);
        // A configuration without properties or property makes get return null and the next step
        // throw NullPointerException, which isUseAgreeContext treats as no value.
        JsonNode propertiesNode = node.get(CONFIGURATION_PROPERTIES);
        JsonNode propertyNode = propertiesNode.get(CONFIGURATION_PROPERTY);
        List<Map<String, Object>> propertyList = JSONObject.parseObject(propertyNode.toString(), List.class);
        return propertyList;
    }

    public static void markAaseStarted(){
        AgreeRecordAppender.markRunSuccess();
    }

    public static void markAaseEnding(){
        AgreeRecordAppender.markEndStart();
    }

    /**
     * 获取LoggerConfig，如果name为空时，使用流程日志Logger
     */
    public static LoggerConfig getLoggerConfig(String name) {
        // An empty or null name falls back to the flow logger; the map lookup is exact, so a
        // logger with no LoggerConfig of its own yields null rather than its parent's config.
        if(CommonUtils.isEmpty(name) || FLOW_LOGGER_NAME.equals(name)){
            name = FLOW_LOGGER_NAME;
        }
        return getLoggerContext().getConfiguration().getLoggers().get(name);
    }

    public static List<Property> getLoggerPropertyList(String loggerName){
        LoggerConfig loggerConfig = getLoggerConfig(loggerName);
        // A missing LoggerConfig gives an empty list instead of null.
        if(!CommonUtils.isNull(loggerConfig)){
            return loggerConfig.getPropertyList();
        }
        return Collections.emptyList();
    }

    /**
     * 获取所有的appenders
     *
     * @return map<name, appender>
     */
    public static Map<String, Appender> getAppenders(){
        return getConfiguration().getAppenders();
    }

    /**
     * 忽略系统&request作用域日志切换
     */
    public static void ignoreLogSwitch(){
        // Re-marking is needed because getProcessLogInfo may return a fresh copy (ThreadContext
        // mode, or nothing stored yet), so setting the flag alone would be lost; the other fields
        // keep their current values.
        ProcessLogInfo logInfo = LoglevelControlUtil.getProcessLogInfo();
    	logInfo.setIgnoreSwitch(true);
    	LoglevelControlUtil.markLoglevel(logInfo);
    }
}
