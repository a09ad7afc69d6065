/*
 * Encodes a byte array from the input map as Base64 text and returns it as base64String in a
 * success result. call checks the input and hands the work to the public encode helper.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.codec;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.Base64Util;

import java.util.HashMap;
import java.util.Map;

@Logiclet(
        caption = "Base64编码",
        group = "编解码类组件/Base64处理类/Base64编码",
        name = "Base64Encode",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "源字符串字节数组", name = "base64Data", required = false, description = "类型:byte[]，通过交易获取到的byte数组")
        },
        outArgs = {
                @Parameter(caption = "Base64编码后的字符串", name = "base64String", required = false, description = "类型:String")
        },
        out = {
                @End(name = End.EndType.SUCCESS, caption = "成功")
        }
)
public class Base64Encode
  implements ILogiclet
{
    
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
        byte[] base64Data = null;
        // A value that is not a byte[] is caught and passed to the callback rather than thrown.
        try {
            base64Data = (byte[])inputParams.get("base64Data");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        } 
        // Null and zero-length arrays are both rejected, so call never produces an empty Base64
        // string.
        if (base64Data == null || base64Data.length == 0) {
            callback.handleException(new NullPointerException("输入的字节为空"));
            return;
        } 
        
        String base64String = encode(base64Data);
        
        Map<String, Object> outMap = new HashMap<String, Object>();
        outMap.put("base64String", base64String);
        
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outMap);
        lr.setEnd("success");
        callback.call(lr);
    }

    
    // Builds the String from the encoded bytes with the platform default charset. Those bytes are
    // Base64 alphabet characters, which read the same in any ASCII-compatible charset.
    public String encode(byte[] data) {
        byte[] result = Base64Util.encodeBase64(data);
        return new String(result);
    }
}
