/*
 * Looks up the current task of a process tree by its root process instance id through ABPM and
 * exposes the task's id and key as two separate output values. Unlike the issueCommand components,
 * the CurrentTaskInfo is not serialized; its fields are copied into outArgMap under taskId and
 * taskKey. An IOException from the lookup routes to the fail exit with the throwable set.
 * Otherwise the success exit is taken.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.abpm;

import cn.com.drabevia.ab.a5.runtime.abpm.client.AbpmClient;
import cn.com.drabevia.ab.a5.runtime.abpm.client.CurrentTaskInfo;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 查询BPMN流程进度技术组件
 */
@Logiclet(caption = "查询BPMN流程进度技术组件", group = "BPMN类/查询BPMN流程进度技术组件", name = "ProcessSelect", level = Level.PLATFORM,
//传入根流程实例ID
        inArgs = {@Parameter(caption = "根流程实例Id", name = "rootProcessInsatnceId", required = false, description = "传入所查流程的根流程实例Id")},
        //出参
        outArgs = {
                @Parameter(caption = "流程Id", name = "taskId", required = false, description = "流程进行的taskId"),
                @Parameter(caption = "流程名称", name = "taskKey", required = false, description = "流程进行的taskId")
        },
        //出口
        out = {@End(name = End.EndType.SUCCESS, caption = "成功", description = "成功出口"),
                @End(name = End.EndType.FAIL, caption = "失败", description = "失败出口")})
public class ProcessSelect implements ILogiclet {
    private static final Log logger = LogFactory.getLog(ProcessSelect.class);


    // Resolved once per instance from the ABPM.url environment property and used to build a new
    // client on each call.
    private String url = ApplicationContextProvider.getApplicationContext().getEnvironment().getProperty("ABPM.url");
    private static String TASKID = "taskId";
    private static String TASKKEY = "taskKey";
    // Input key spelled rootProcessInsatnceId; it must match the annotation's parameter name
    // exactly, or the lookup receives null.
    private static String ROOTPROCESSINSATANCEID = "rootProcessInsatnceId";


    @Override
    public void call(final Map<String, Object> inArgMap, final Callback<ProcessResult> callback) {
        //获取输入参数字符串形式
        final Object rootProcessInsatnceId = inArgMap.get(ROOTPROCESSINSATANCEID);

        ProcessResult pr = new ProcessResult();

        AbpmClient client = new AbpmClient(url);
        CurrentTaskInfo result = null;


        try {
            // The id is cast to String, so a missing argument sends null and a non-String value
            // throws ClassCastException.
            result = client.queryCurrentTaskInfo((String) rootProcessInsatnceId);
        } catch (IOException e) {
            logger.error("流程查询指令" + e.getMessage());
            pr.setThrowable(e);
            pr.setEnd("fail");
            callback.call(pr);
            return;
        }

        //返回流程当前进度信息
        Map<String, Object> outArgMap = new HashMap<String, Object>();
        // result is dereferenced directly, so a successful lookup must return a non-null
        // CurrentTaskInfo. The output names match ProcessEngineWithStep's taskId and taskKey
        // inputs.
        outArgMap.put(TASKID, result.getCurrentTaskId());
        outArgMap.put(TASKKEY, result.getCurrentTaskKey());

        pr.setOutArgMap(outArgMap);
        // Success is reported whenever the lookup returns, even if the task id or key it carries
        // is null.
        pr.setEnd("success");

        callback.call(pr);
        return;
    }
}
