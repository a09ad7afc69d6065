/*
 * Serializes the "object" input with fastjson and returns the text under the "jsonStr" output with
 * the "success" end. Unlike JsonStr2Object, every failure, including a missing input, is caught as
 * Exception and stored on the result, and callback.call is reached on every path.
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

import java.util.HashMap;
import java.util.Map;

/**
 * Java对象转换成JSON字符串
 */
@Logiclet(group="JSON类组件/Java对象转换成JSON字符串",
        caption="Java对象转换成JSON字符串",
        name="Object2JsonStr",
        level=Level.PLATFORM,
        inArgs={
                @Parameter(name="object",caption="Java对象",required=false,description="类型:Object，传入的Java对象")
        },
        outArgs={
                @Parameter(name="jsonStr",caption="JSON字符串",required=false,description="类型:String，转换后的JSON字符串")
        },
        out={
                @End(name= End.EndType.SUCCESS,caption="成功")
        }
)
public class Object2JsonStr implements ILogiclet{

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        ProcessResult pr = new ProcessResult();
        try{
            Object obj = inArgMap.get("object");
            if(obj == null){
                // A null input lands in the catch below, so the caller receives a result carrying
                // this exception instead of the "success" end.
                throw new IllegalArgumentException("Object2JsonStr入参object不存在");
            }
            // No serializer feature is passed, so fastjson's default output leaves out map entries
            // and fields whose value is null.
            String jsonStr = JSON.toJSONString(obj);
            Map<String,Object> outArgMap = new HashMap<String, Object>();
            outArgMap.put("jsonStr", jsonStr);
            pr.setEnd("success");
            pr.setOutArgMap(outArgMap);
        }catch (Exception e){
            pr.setThrowable(e);
        }
        callback.call(pr);
    }
}
