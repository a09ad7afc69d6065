/*
 * Queries the ABPM service for the current task of a process identified by businessKey and returns
 * the response as a JSON string under issueCommand. A new AbpmClient is built from the configured
 * url on each call. The result goes to the success exit without its result code being checked. An
 * IOException is the only case routed to the fail exit, with the exception recorded on the
 * ProcessResult.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.abpm;

import cn.com.drabevia.ab.a5.runtime.abpm.client.AbpmClient;
import cn.com.drabevia.ab.a5.runtime.abpm.client.InvokeResult;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 查询BPMN流程进度信息技术组件
 */
@Logiclet(caption = "查询BPMN流程进度信息技术组件", group = "BPMN类/查询BPMN流程进度信息技术组件", name = "ProcessInfoSelect", level = Level.PLATFORM, //
        // 入参
        inArgs = {
                @Parameter(caption = "业务关键字", name = "businessKey", required = false, description = "业务关键字，不可为空")
        },
        // 出参
        outArgs = @Parameter(caption = "下达指令", name = "issueCommand", required = false, description = "返回下达指令。"),
        // 出口
        out = {@End(name = End.EndType.SUCCESS, caption = "成功", description = "成功出口"),
                @End(name = End.EndType.FAIL, caption = "失败", description = "失败出口")})
public class ProcessInfoSelect implements ILogiclet {
    private static final Log logger = LogFactory.getLog(ProcessInfoSelect.class);


    // Read once per instance from the Spring environment property ABPM.url; it is null if that
    // property is undefined.
    private String url = ApplicationContextProvider.getApplicationContext().getEnvironment().getProperty("ABPM.url");

    private static String BUSINESS_KEY = "businessKey";
    public static final String ISSUE_COMMAND = "issueCommand";

    @Override
    public void call(final Map<String, Object> inArgMap, final Callback<ProcessResult> callback) {
        //获取输入参数字符串形式
        final Object businessKey = inArgMap.get(BUSINESS_KEY);

        ProcessResult pr = new ProcessResult();

        AbpmClient client = new AbpmClient(url);
        InvokeResult result = null;


        try {
            // businessKey is cast to String, so a missing value is passed as null and a non-String
            // value throws ClassCastException.
            result = client.queryCurrentTask((String)businessKey);
        } catch (IOException e) {
            logger.error("流程查询指令" + e.getMessage());
            // Unlike ProcessEngineWithStep, transport errors here go through the fail exit via
            // callback.call rather than handleException.
            pr.setThrowable(e);
            pr.setEnd("fail");
            callback.call(pr);
            return;
        }

        //返回下达指令结果

        String issue = JSONObject.toJSONString(result);
        // Any returned InvokeResult, whatever its result code, is serialized and reported as
        // success, so callers must inspect the JSON to detect a rejected query.
        Map<String, Object> outArgMap = new HashMap<String, Object>();
        outArgMap.put(ISSUE_COMMAND, issue);
        pr.setOutArgMap(outArgMap);
        pr.setEnd("success");

        callback.call(pr);
        return;

    }
}
