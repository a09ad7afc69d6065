/*
 * Parses the "jsonStr" input, decoding it first when it tests as Base64, and returns the result
 * under the "object" output with the "success" end. Runtime failures go to
 * callback.handleException and end the call; the other paths report through callback.call.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.json;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.Base64Util;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON字符串转换成Java对象
 */
@Logiclet(group="JSON类组件/JSON字符串转换成Java对象",
        caption="JSON字符串转换成Java对象",
        name="JsonStr2Object",
        level=Level.PLATFORM,
        inArgs={
                @Parameter(name="jsonStr",caption="JSON字符串",required=false,description="类型:String，传入的JSON字符串")
        },
        outArgs={
                @Parameter(name="object",caption="Java对象",required=false,description="类型:Object，转换后的Java对象")
        },
        out={
                @End(name= End.EndType.SUCCESS,caption="成功")
        }
)
public class JsonStr2Object implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        ProcessResult pr = new ProcessResult();
        try{
            // A non-String value under "jsonStr" throws ClassCastException here, which the
            // RuntimeException handler sends to callback.handleException.
            String  jsonStr = (String)inArgMap.get("jsonStr");
            // A null input throws IllegalArgumentException, which the catch below passes to the
            // callback's exception handler.
            if(jsonStr == null){
                throw new IllegalArgumentException("JsonStr2Object入参jsonStr不存在");
            }
            // If the helper accepts the UTF-8 bytes as Base64, the decoded bytes, read as UTF-8,
            // replace the input, so both plain and Base64-wrapped JSON reach the parser.
            if(Base64Util.isArrayByteBase64(jsonStr.getBytes("UTF-8"))){
                jsonStr = new String(Base64Util.decodeBase64(jsonStr.getBytes("UTF-8")),"UTF-8");
            }
            // fastjson yields a JSONObject for an object, a JSONArray for an array or a plain
            // value for a scalar; malformed text throws a runtime exception, handled by the catch
            // below.
            Object object = JSON.parse(jsonStr);
            Map<String,Object> outArgMap = new HashMap<String, Object>();
            outArgMap.put("object",object);
            pr.setEnd("success");
            pr.setOutArgMap(outArgMap);
        }catch(UnsupportedEncodingException e){
            // The encoding failure is stored on the result, which still goes to callback.call
            // below.
            pr.setThrowable(e);
        }catch(RuntimeException e){
            callback.handleException(e);
            return;
        }
        callback.call(pr);
    }
}
