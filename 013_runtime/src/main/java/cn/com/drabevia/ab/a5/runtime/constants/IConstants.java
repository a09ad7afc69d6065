/*
 * Shared string keys for events, debug stepping, exceptions and request or response data, plus a
 * charset name and two configuration names. Fields declared in an interface are implicitly public
 * static final, and constant strings like these are inlined into calling classes at compile time.
 * Changing a value therefore takes effect only after every user is recompiled.
 */
package cn.com.drabevia.ab.a5.runtime.constants;

/**
 * 公共变量
 */
public interface IConstants {
    String EVENTNAME = "eventName";
    String CURRENTFLOW = "currentFlow";
    String NEXTNODE = "nextNode";
    String CURRENT_NODE_ID = "currentNodeId";
    String BREAKS = "breaks";
    String EVENT_SUSPENDED = "suspended";
    String COMMAND = "command";
    String STEPINTO = "stepInto";
    String STEPOVER = "stepOver";
    String SKIP_STEP_OVER = "skipStepOver";
    String STEPRETURN = "stepReturn";
    String RESUME = "resume";
    String SUSPEND_TYPE = "suspendType";
    String BREAKPOINT = "breakpoint";
    String THREAD_NAME = "threadName";
    String CREATED = "created";
    String DESTORYED = "destoryed";
    String DEBUG_MODE = "debugMode";

    String IS_EXECUTING_HERE = "isExecutingHere";

    String IF_FOR_DEBUG = "ifForDebug";

    String WHEREFROM = "whereFrom";

    String DEFINITION = "definition";
    /**
     * THREAD_NAME holds the same value, so the two constants are interchangeable wherever the
     * string is compared or used as a key.
     */
    String THREADNAME = "threadName";
    String TEMINATED = "terminated";
    String RESUMED = "resumed";

    String EXCEPTION_THROWN = "exceptionThrown";
    String EXCEPTION_MSG = "exceptionMsg";
    String INARGS = "InArgs";
    String XM = "XM";
    String URL_INARGS = "urlInArgs";
    String SERVICE_NAME = "serviceName";
    String CSP_NAME = "cspName";

    /**
     * This is a standard charset name, accepted by Charset.forName and String.getBytes(String).
     */
    String ENCODING = "UTF-8";
    String BODY = "Body";
    String ERROR_CODE = "code";
    String MSG = "msg";

    String OUT_ARGS = "OutArgs";
    String REQ_BODY = "REQ_BODY";
    String RESPONSE_RESULT = "ResponseResult";
    String BALANCED_REST_TEMPLATE_CONFIG = "BalancedRestTemplateConfig";
    String SIMPLE_REST_TEMPLATE_CONFIG = "SimpleRestTemplateConfig";
}
