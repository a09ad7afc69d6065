/*
 * Runs an orchestrated service by its name through the ServiceControlExecutor bean and returns its
 * JSON result to the flow. A null or empty serviceName is rejected before the bean is looked up.
 * That error, like any exception thrown later, is logged with its stack trace and passed to the
 * callback's exception handler. On success, the parsed result is wrapped in a map keyed by the
 * service name and put under "response" on a result with the success end.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.processcontrol;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.service.executor.ServiceControlExecutor;
import cn.com.drabevia.ab.a5.runtime.service.handler.ResponseResult;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 服务编排：按服务名调用服务
 */
@Logiclet(
        name = "CallServiceByServiceName",
        caption = "服务编排",
        group = "流程控制类",
        description = "服务编排",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(
                        name = "serviceName",
                        caption = "请求服务",
                        editorArgs = "String"),
                @Parameter(
                        name = "body",
                        caption = "请求body, 入参",
                        editorArgs = "Map")
        },
        outArgs = {
                @Parameter(
                        name = "response",
                        caption = "CSD服务返回结果",
                        editorArgs = "Map<String,Object>")
        },
        out = {
                @End(
                        name = End.EndType.SUCCESS,
                        caption = "成功"
                )
        }
)
public class CallServiceByServiceName implements ILogiclet {
    private static final Log logger = LogFactory.getLog(CallServiceByServiceName.class);

    public static final String SERVICENAME = "serviceName";

    public static final String BODY = "body";

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        try {
            String serviceName = (String) inArgMap.get(SERVICENAME);
            // body is passed to the executor as given, including null when the input is absent.
            Map<String, Object> body = (Map<String, Object>) inArgMap.get(BODY);
            // Only null and isEmpty are tested, so a name made of spaces passes this check.
            if (serviceName == null || serviceName.isEmpty()) {
                Exception e = new IllegalArgumentException("服务名不能为空");
                logger.error(e.getMessage(), e);
                callback.handleException(e);
                return;
            }
            ServiceControlExecutor serviceControlExecutor = ApplicationContextProvider.getBean(ServiceControlExecutor.class);
            ResponseResult responseResult = serviceControlExecutor.runCsdServiceName(serviceName, body);
            Map<String, Object> response = new HashMap<>();
            // JSON.parse yields an object, an array or a simple value depending on the text. For
            // serviceName "orderQuery", the output map is {"orderQuery": parsed result}.
            response.put(serviceName, JSON.parse(responseResult.getResult()));
            ProcessResult lr = new ProcessResult("success");
            lr.put("response", response);
            // An exception thrown by the callback itself is also caught below and sent to
            // handleException.
            callback.call(lr);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            callback.handleException(e);
        }
    }
}
