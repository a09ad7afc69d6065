/*
 * Serializes the map under the "dict" input to JSON text and returns it under the "jsonStr" output
 * with the "success" end. A null or empty map is rejected through callback.handleException before
 * any serializing, and only the success path calls callback.call.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.json;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析平台字典类型的数据结构为Json字符串
 *
 */
@Logiclet(
        name="P_DictToStr",
        caption="Map转换json串",
        group="json转换类组件",
        level=Level.PLATFORM,
        description="平台字典数据结构的对象转换成json字符串",
        inArgs={
                @Parameter(name=P_DictToStr.DICT,caption="字典",editorArgs="Map<String,Object>")
        },
        outArgs={
                @Parameter(name="jsonStr",caption="json字符串", editorArgs="String")
        },
        out={
                @End(name=End.EndType.SUCCESS,caption="成功"),
                @End(name=End.EndType.FAIL,caption="失败")
        }
)

public class P_DictToStr implements ILogiclet {
    /**
     * 字典对象之key
     */
    public static final String DICT = "dict";

    @SuppressWarnings("unchecked")
    @Override
    public void call(Map<String, Object> inputParams,Callback<ProcessResult> callback) {
        // A value under "dict" that is not a Map throws ClassCastException here, before any
        // callback is reached, since no try block surrounds this method.
        Map<String, Object> dict = (Map<String, Object>) inputParams.get(DICT);
        Map<String, Object> outMap = new HashMap<String, Object>();
        ProcessResult lr = new ProcessResult();
        // An empty map is treated like a missing one, so "{}" is never produced.
        if(dict == null || dict.isEmpty()) {
            callback.handleException(new NullPointerException("入参字典参数非法，为空"));
            return;
        }
        // WriteMapNullValue keeps keys whose value is null, so a map holding a=null and b=1 yields
        // text containing "a":null instead of dropping "a".
        String jsonStr = JSON.toJSONString(dict,SerializerFeature.WriteMapNullValue);

        outMap.put("jsonStr", jsonStr);
        lr.setOutArgMap(outMap);
        lr.setEnd("success");
        callback.call(lr);
    }

}
