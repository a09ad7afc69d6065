/*
 * Turns a Base64 string from the input map into raw bytes and returns them as base64Data in a
 * success result. call validates the input and hands the work to decode, which is public and can
 * also be called directly.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.codec;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.Base64Util;

import java.util.HashMap;
import java.util.Map;

@Logiclet(
        caption = "Base64解码",
        group = "编解码类组件/Base64处理类/Base64解码",
        name = "Base64Decode",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "Base64编码的字符串", name = "base64String", required = false, description = "类型:String")
        },
        outArgs = {
                @Parameter(caption = "Base64解码后的字节数组", name = "base64Data", required = false, description = "类型:byte[]")
        },
        out = {
                @End(name = End.EndType.SUCCESS, caption = "成功")
        }
)
public class Base64Decode
  implements ILogiclet
{
    
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
        String base64String = null;
        // A base64String value that is not a String is caught here and reported through the
        // callback instead of escaping call.
        try {
            base64String = (String)inputParams.get("base64String");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        } 
        // Null and empty input both end the call with a NullPointerException passed to the
        // callback.
        if (StringConstants.isEmpty(base64String)) {
            callback.handleException(new NullPointerException("输入字符为空"));
            return;
        } 
        
        byte[] base64Data = decode(base64String);
        
        Map<String, Object> outMap = new HashMap<String, Object>();
        outMap.put("base64Data", base64Data);
        
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outMap);
        lr.setEnd("success");
        callback.call(lr);
    }

    
    // Converts the text to bytes with the platform default charset before decoding. A null
    // argument throws, so callers outside call must check for it first.
    public byte[] decode(String base64String) {
        return Base64Util.decodeBase64(base64String.getBytes());
    }
}
