/*
 * Parses the "jsonStr" input and merges its converted entries into the caller's map under "dict",
 * then ends with "success" and an empty output map. Blank text or a missing map goes to
 * callback.handleException and returns without callback.call. The parsed data reaches the caller
 * only through the shared dict object.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.json;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.JsonUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析Json字符串为json对象类型
 *
 */
@Logiclet(
        name ="P_StrToDict",
        caption ="json串转换Map",
        group = "json转换类组件",
        level =Level.PLATFORM,
        description="json字符串转换平台字典类型对象",
        inArgs ={
                @Parameter(name = P_StrToDict.JSONSTR,caption = "json串",editorArgs = "String"),
                @Parameter(name = P_StrToDict.DICT,caption = "字典",editorArgs="Map<String,Object>")
        },
        outArgs ={},
        out ={
                @End(name = End.EndType.SUCCESS,caption ="成功"),
                @End(name = End.EndType.FAIL,caption ="失败")
        }
)

public class P_StrToDict implements ILogiclet {

    /**
     * 字典对象之key
     */
    public static final String DICT = "dict";

    /**
     * json字符串之key
     */
    public static final String JSONSTR = "jsonStr";

    @SuppressWarnings("unchecked")
    @Override
    public void call(Map<String, Object> inputParams,Callback<ProcessResult> callback) {
        // Neither cast is guarded, so a wrong type under "dict" or "jsonStr" throws
        // ClassCastException out of call.
        Map<String, Object> dict = (Map<String, Object>) inputParams.get(DICT);
        String jsonStr = (String) inputParams.get(JSONSTR);
        Map<String, Object> outMap = new HashMap<String, Object>();
        ProcessResult lr = new ProcessResult();
        // Whitespace-only text counts as empty: "  " trims to "" and is rejected.
        if(jsonStr == null || "".equals(jsonStr.trim())) {
            callback.handleException(new NullPointerException("jsonStr参数为null或为空字符串"));
            return;
        }
        // The dictionary has to exist, because the parsed data is
        // written into it rather than returned.
        if(dict == null) {
            callback.handleException(new NullPointerException("入参字典参数非法，为空"));
            return;
        }
        // Malformed text makes fastjson throw a runtime exception, which is not caught here.
        JSONObject jsonObj = JSON.parseObject(jsonStr);
        // putAll overwrites keys already in dict and keeps the rest, so a dict holding a and c,
        // merged with a converted map holding a and b, ends with a, b and c, with a taking the new
        // value.
        dict.putAll(JsonUtil.getJavaDict(jsonObj));
        lr.setOutArgMap(outMap);
        lr.setEnd("success");
        callback.call(lr);
    }
}
