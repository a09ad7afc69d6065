/*
 * Looks up process timing for a business key through an AbpmClient built from the ABPM.url
 * setting, and passes the outcome to the callback. On success, the ProcessTimeInfo is serialised
 * to one JSON string under issueCommand and the success end is chosen. Any exception from the
 * lookup, including a failed cast of the key, is logged and reported through the fail end with the
 * exception attached.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.abpm;

import cn.com.drabevia.ab.a5.runtime.abpm.client.AbpmClient;
import cn.com.drabevia.ab.a5.runtime.abpm.client.ProcessTimeInfo;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Logiclet(caption = "查询BPMN流程时长", group = "BPMN类/查询BPMN流程时长", name = "ProcessTimeSelect", level = Level.PLATFORM
        , inArgs = {
        @Parameter(caption = "业务关键字", name = "businessKey", required = false, description = "业务关键字，不可为空")

},
        outArgs = {
        @Parameter(caption = "下达指令", name = "issueCommand", required = false, description = "返回下达指令。")

},
        out = {
        @End(name = End.EndType.SUCCESS, caption = "成功", description = "成功出口")
        , @End(name = End.EndType.FAIL, caption = "失败", description = "失败出口")}
)
public class ProcessTimeSelect implements ILogiclet {
    private static final Log logger = LogFactory.getLog(ProcessTimeSelect.class);
    // Read from the application environment once per instance, when the object is created, so a
    // changed property affects only instances created afterwards.
    private String url = ApplicationContextProvider.getApplicationContext().getEnvironment().getProperty("ABPM.url");
    private static String BUSINESS_KEY = "businessKey";
    public static final String ISSUE_COMMAND = "issueCommand";


    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        Object businessKey = inArgMap.get(BUSINESS_KEY);
        ProcessResult pr = new ProcessResult();
        // A fresh client is built on every call from the stored url.
        AbpmClient client = new AbpmClient(url);
        ProcessTimeInfo result = null;
        try {
            // The String cast sits inside the try, so a key of another type reaches the fail end
            // instead of escaping the method.
            result = client.getProcessTime((String) businessKey);
        } catch (Exception e) {
            logger.error("流程查询指令" + e.getMessage());
            pr.setThrowable(e);
            pr.setEnd("fail");
            callback.call(pr);
            // Returning here keeps the callback from also being called with a success end.
            return;
        }
        // The whole info object becomes one JSON text, so callers receive a String rather than the
        // object.
        String issue = JSONObject.toJSONString(result);
        Map<String, Object> outArgMap = new HashMap<String, Object>();
        outArgMap.put(ISSUE_COMMAND, issue);
        pr.setOutArgMap(outArgMap);
        pr.setEnd("success");
        callback.call(pr);

    }
}
