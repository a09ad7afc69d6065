/*
 * Runs as a platform logiclet that either hands the current node over to a replacement logic flow
 * or sends one step-aware command to the ABPM service and reports the outcome. call reads all
 * inputs from inArgMap first. A non-null replace value takes priority and skips the command
 * dispatch entirely. Otherwise invokeCommand selects one of five AbpmClient methods, and each
 * response is checked for the SUC000 code. On success the serialized InvokeResult is returned
 * under issueCommand through the success exit. Rejected responses and unknown commands go to the
 * fail exit, while an IOException is passed to callback.handleException instead.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.abpm;

import cn.com.drabevia.ab.a5.runtime.abpm.client.AbpmClient;
import cn.com.drabevia.ab.a5.runtime.abpm.client.InvokeResult;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceFactory;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThreadSegment;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 调度带步骤的BPMN流程技术组件
 */
@Logiclet(caption = "调度带步骤的BPMN流程技术组件", group = "BPMN类/调度带步骤的BPMN流程技术组件", name = "ProcessEngineWithStep", level = Level.PLATFORM, //
        // 输入参数
        inArgs = {
                @Parameter(caption = "执行中逻辑替换", name = "replace", required = false, description = "传入LFC路径,替换BPMN节点逻辑，否则执行默认逻辑"),
                @Parameter(caption = "业务关键字", name = "businessKey", required = false, description = "业务关键字，在流程过程当给节点打上业务标签，可以更精准的查找数据，可为空"),
                @Parameter(caption = "节点参数", name = "variables", required = false, description = "为节点传入参数，类型为：json字符串"),
                @Parameter(caption = "请求指令", name = "invokeCommand", required = false, description = "请求BPMN下达指令，参数包含（start、continue、jump、stop）"),
                @Parameter(caption = "流程定义key", name = "definitionKey", required = false, description = "请求BPMN的名称，invokeCommand参数为start情况下传入此参数，其他指令该参数为空"),
                @Parameter(caption = "任务节点ID", name = "taskId", required = false, description = "参数invokeCommand参数为continue、stop、jump情况下传入此参数，其他指令该参数为空"),
                @Parameter(caption = "流程结束原因", name = "reason", required = false, description = "参数invokeCommand参数为stop、jump情况下传入此参数，其他指令该参数为空"),
                @Parameter(caption = "目标任务key", name = "targetTaskKey", required = false, description = "参数invokeCommand参数为jump情况下传入此参数，其他指令该参数为空"),
                @Parameter(caption = "当前任务节点Key", name = "taskKey", required = false, description = "参数invokeCommand参数为continue,jump,stop,reset情况下传入此参数，其他指令该参数为空"),
                @Parameter(caption = "当前业务系统刚完成的步骤key", name = "stepKey", required = false, description = "参数invokeCommand参数为continue、stop情况下传入此参数，其他指令该参数为空"),
                @Parameter(caption = "业务系统当前任务节点下已处理完成的所有步骤key列表", name = "completedStepKeys", required = false, description = "参数invokeCommand参数为jump,reset情况下传入此参数，其他指令该参数为空"),
        },
        // 输出参数
        outArgs = @Parameter(caption = "下达指令", name = "issueCommand", required = false, description = "返回下达指令。"),
        // 出口
        out = {@End(name = End.EndType.SUCCESS, caption = "成功", description = "成功出口"),
                @End(name = End.EndType.FAIL, caption = "失败", description = "失败出口")})
public class ProcessEngineWithStep implements ILogiclet {
    private static final Log logger = LogFactory.getLog(ProcessEngine.class);

    // Input key for the logic flow path that replaces the default node logic; whether its value is
    // present alone decides which branch call takes.
    private static String REPALCE = "replace";
    private static String INVOKE_COMMAND = "invokeCommand";

    public static final String ISSUE_COMMAND = "issueCommand";

    // Recognised invokeCommand values; each is compared with String.equals, so matching is exact
    // and case-sensitive.
    private static String START = "start";
    private static String CONTINUE = "continue";
    private static String JUMP = "jump";
    private static String STOP = "stop";
    private static String RESET = "reset";


    // Input keys read from inArgMap. The chosen branch casts each value it uses to String, so a
    // non-String value throws ClassCastException while a missing one is passed on as null.
    private static String BUSINESS_KEY = "businessKey";
    private static String VARIABLES = "variables";
    private static String DEFINITION_KEY = "definitionKey";
    private static String TASKID = "taskId";
    private static String REASON = "reason";
    private static String TARGET_TASK_KEY = "targetTaskKey";
    private static String TASKKEY = "taskKey";
    private static String STEPKEY = "stepKey";
    private static String COMPLETEDSTEPKEYS = "completedStepKeys";


    // Resolved once per instance from the Spring environment property ABPM.url and used to build a
    // fresh AbpmClient on each call; it is null if the property is not defined.
    private String url =ApplicationContextProvider.getApplicationContext().getEnvironment().getProperty("ABPM.url");


    // On the command path this finishes once, through either callback.call or
    // callback.handleException. On the replace path the outcome is reported by ending the current
    // LogicRealmTask instead, and the callback passed in is not called.
    @Override
    public void call(final Map<String, Object> inArgMap, final Callback<ProcessResult> callback) {
        //获取输入参数字符串形式
        final Object replaceLfc = inArgMap.get(REPALCE);
        final Object businessKey = inArgMap.get(BUSINESS_KEY);
        final Object variables = inArgMap.get(VARIABLES);
        final Object definitionKey = inArgMap.get(DEFINITION_KEY);
        final Object taskId = inArgMap.get(TASKID);
        final Object reason = inArgMap.get(REASON);
        final Object targetTaskKey = inArgMap.get(TARGET_TASK_KEY);
        final Object taskKey = inArgMap.get(TASKKEY);
        final Object stepKey = inArgMap.get(STEPKEY);
        final Object completedStepKeys = inArgMap.get(COMPLETEDSTEPKEYS);
        final  Object invokeCommand = inArgMap.get(INVOKE_COMMAND);


        // One result object per call; depending on the exit taken, only its end value and either
        // its throwable or its outArgMap are filled in.
        final ProcessResult pr = new ProcessResult();

        //流程执行中替换逻辑
        if (replaceLfc != null) {
            //获得ProcessInstanceFactory
            final ProcessInstanceFactory factory = Context.getCurrent().get(ProcessInstanceFactory.class);
            // Captured here so that the handler and callback below end this same task rather than
            // whatever task is current when they run.
            final LogicRealmTask currentTask = LogicRealmTask.getCurrent();

            ProcessInstanceThreadSegment pits;
            try {
                // Builds the thread segment for the replacement flow in the current realm;
                // replaceLfc must be a String path.
                pits = factory.pitsByGettingPIT(LogicRealm.getCurrent(), (String) replaceLfc);
            } catch (Exception e) {
                logger.error(e.getMessage());
                // If the segment cannot be built, the task ends with that exception and neither
                // exit of this logiclet is taken.
                LogicRealmTask.getCurrent().end(e);
                return;
            }
            //指定BPMN异常处理
            IExceptionHandler exHandler = new IExceptionHandler() {

                // A null throwable ends the task normally; a non-null one ends it with that error.
                @Override
                public void handleException(Throwable t) {
                    if (t != null)
                        currentTask.end(t);
                    else currentTask.end();
                }
            };
            // Starts the replacement flow with no input arguments; exceptions raised through this
            // callback are routed to exHandler.
            pits.start(null, new Callback<ProcessResult>(exHandler) {
                public void call(ProcessResult t) {

                    // Only a failed sub-flow ends the task here. A successful result returns
                    // without touching the task or the caller's callback.
                    if (t.getThrowable() != null) {
                        currentTask.end(t.getThrowable());
                        logger.error("ProcessEngine调用子流程【" + (String) replaceLfc + "】出现异常:" + t.getThrowable().getMessage());
                    } else {
                        return;
                    }
                }
            });

            return;
        }

        // A new client per call, pointed at the configured ABPM url.
        AbpmClient client = new AbpmClient(url);
        InvokeResult result = null;


        //根据请求指令调用abpm不同方法
        if (START.equals(invokeCommand)) {
            //启动指令 重头开始
            try {
                //调用abpm
                result = client.startProcessWithStep((String) definitionKey, (String) businessKey, (String) variables);

                // Any result code other than SUC000, including a null code, sends the node to the
                // fail exit with no throwable attached.
                if (!"SUC000".equals(result.getResultCode())) {
                    logger.error("发送start指令出错，错误码：" + result.getResultCode() + "," + result.getResultDetail() + result.getResultMessage());
                    pr.setEnd("fail");
                    callback.call(pr);
                    return;
                }
            } catch (IOException e) {
                logger.error("发送start指令：" + e.getMessage());
                // Transport errors bypass both exits and are reported through handleException
                // instead.
                callback.handleException(e);
                return;
            }
        } else if (CONTINUE.equals(invokeCommand)) {
            //继续执行指令
            try {
                //调用abpm
                result = client.continueProcessWithStep((String) taskId, (String) businessKey, (String) variables, (String) taskKey, (String) stepKey);
                // Same success check as start. continue identifies the node by taskId and taskKey
                // and reports the single stepKey just finished.
                if (!"SUC000".equals(result.getResultCode())) {
                    logger.error("发送continue指令出错，错误码：" + result.getResultCode() + "," + result.getResultDetail() + result.getResultMessage());
                    pr.setEnd("fail");
                    callback.call(pr);
                    return;
                }
            } catch (IOException e) {
                logger.error("发送continue指令：" + e.getMessage());
                pr.setThrowable(e);
                callback.handleException(e);
                return;
            }
        } else if (JUMP.equals(invokeCommand)) {
            //跳转指令
            try {
                //调用abpm
                result = client.jumpProcessWithStep((String) taskId, (String) businessKey, (String) targetTaskKey, (String) reason, (String) variables, (String) taskKey, (String) completedStepKeys);
                // jump needs targetTaskKey and reason, and passes completedStepKeys, the steps
                // already done under the current node, as one String.
                if (!"SUC000".equals(result.getResultCode())) {
                    logger.error("发送jump指令出错，错误码：" + result.getResultCode() + "," + result.getResultDetail() + result.getResultMessage());
                    pr.setEnd("fail");
                    callback.call(pr);
                    return;
                }
            } catch (IOException e) {
                logger.error("发送jump指令：" + e.getMessage());
                pr.setThrowable(e);
                callback.handleException(e);
                return;
            }
        } else if (STOP.equals(invokeCommand)) {
            //结束指令
            try {
                //调用abpm
                result = client.stopProcessWithStep((String) taskId, (String) businessKey, (String) reason, (String) variables, (String) taskKey, (String) stepKey);
                // stop sends reason plus the finished stepKey. A rejected stop is reported the
                // same way as the other commands, through the fail exit.
                if (!"SUC000".equals(result.getResultCode())) {
                    logger.error("发送stop指令出错，错误码：" + result.getResultCode() + "," + result.getResultDetail() + result.getResultMessage());
                    pr.setEnd("fail");
                    callback.call(pr);
                    return;
                }
            } catch (IOException e) {
                logger.error("发送stop指令：" + e.getMessage());
                pr.setThrowable(e);
                callback.handleException(e);
                return;
            }

        }else if (RESET.equals(invokeCommand)) {
            //步骤重置
            try {
                //调用abpm
                result = client.resetStep((String) taskId, (String) businessKey, (String) variables, (String) taskKey, (String) completedStepKeys);
                // reset calls resetStep rather than a ...ProcessWithStep method. Like jump, it
                // sends completedStepKeys instead of stepKey.
                if (!"SUC000".equals(result.getResultCode())) {
                    logger.error("发送reset指令出错，错误码：" + result.getResultCode() + "," + result.getResultDetail() + result.getResultMessage());
                    pr.setEnd("fail");
                    callback.call(pr);
                    return;
                }
            } catch (IOException e) {
                logger.error("发送reset指令：" + e.getMessage());
                pr.setThrowable(e);
                callback.handleException(e);
                return;
            }

        }else{
            // Reached for a null, misspelled or differently cased command, for example "Start" or
            // a missing invokeCommand. It fails without sending anything to ABPM.
            logger.error("发送错误BPMN下达指令：" + invokeCommand);
            pr.setEnd("fail");
            callback.call(pr);
            return;
        }

        //返回下达指令结果
        String issue = JSONObject.toJSONString(result);
        // The whole InvokeResult, serialized to a JSON string by fastjson, is the single output
        // value under issueCommand.
        Map<String, Object> outArgMap = new HashMap<String, Object>();
        outArgMap.put(ISSUE_COMMAND, issue);
        pr.setOutArgMap(outArgMap);
        // Only a command whose response carried the success code reaches this point.
        pr.setEnd("success");

        callback.call(pr);
        return;
    }

}
