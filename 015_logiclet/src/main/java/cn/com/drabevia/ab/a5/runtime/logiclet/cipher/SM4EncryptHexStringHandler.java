/*
 * Runs SM4 encryption or decryption on data given as hexadecimal text and returns the result as
 * hex. call requires source, key and mode, turns source and key into bytes, checks their sizes,
 * then acts on mode and reports through the callback. There is no fallback key and no Base64 step,
 * so the caller must supply the exact 16-byte key in hex.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.cipher;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Editor;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.encrypt.SM4Util;
import cn.com.drabevia.ab.a5.runtime.utils.encrypt.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@Logiclet(
        caption = "SM4处理类(16进制字符串)",
        group = "编解码类组件/国密SM处理类/SM4处理类(16进制字符串)",
        name = "SM4EncryptHexStringHandler",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "传入的源字符串(128*n位十六进制字符串)", name = "source",required = false, description = "类型:String"),
                @Parameter(caption = "SM4密钥(128位十六进制字符串)", name = "key", required = false,description = "类型:String，密钥"),
                @Parameter(

                        caption = "SM4工作方式",
                        name = "mode",
                        editor = Editor.COMBO,
                        editorArgs = "encrypt,decrypt",
                        required = false,
                        description = "类型:String，可选\"encrypt\"和\"decrypt\"，其中encrypt为加密标志；decrypt为解密标志"
                )
        },
        outArgs = {
                @Parameter(caption = "加密解密后的值",name = "output", required = false, description = "类型:String")
        },
        out = {
                @End(
                        name = End.EndType.SUCCESS, caption = "完成"
                )
        }
)
public class SM4EncryptHexStringHandler implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback)
    {
        String source = (String)inArgMap.get("source");
        String key = (String)inArgMap.get("key");
        String mode = (String)inArgMap.get("mode");

        // All three inputs are required here, and any empty one ends the call with a
        // NullPointerException passed to the callback.
        if (!StringConstants.isEmpty(source) && !StringConstants.isEmpty(mode) && !StringConstants.isEmpty(key)) {
            byte[] srcBuff, keyBuff;
            try {
                srcBuff = Util.hexToByte(source);
                keyBuff = Util.hexToByte(key);
            } catch (IllegalArgumentException e1) {
                callback.handleException(new RuntimeException("输入参数不规范, 16进制字符串转byte数组失败"));
                return;
            }

            // Source must fill whole 16-byte blocks. 64 hex characters give 32 bytes and pass; 40
            // give 20 bytes, 20 % 16 = 4, and are rejected.
            if (srcBuff.length % 16 != 0) {
                callback.handleException(new RuntimeException("输入参数[source]不规范, 不是长度为(32*n)位的16进制字符串"));
                return;
            }

            // Key must be exactly 16 bytes, that is 32 hex characters, and is never padded or
            // truncated.
            if (keyBuff.length != 16) {
                callback.handleException(new RuntimeException("输入参数[key]不规范, 不是长度为32的16进制字符串"));
                return;
            }

            Map<String,Object> outMap = new HashMap<String, Object>();
            try {
                // Size checks run before the mode check, so bad hex is reported even when the mode
                // is also wrong. The flag passed here is false, where the string handler passes
                // true.
                if("encrypt".equalsIgnoreCase(mode)){
                    outMap.put("output",Util.byteToHex(SM4Util.encryptDataEcb(srcBuff, keyBuff, false)));
                } else if("decrypt".equalsIgnoreCase(mode)){
                    outMap.put("output",Util.byteToHex(SM4Util.decryptDataEcb(srcBuff, keyBuff, false)));
                } else{
                    callback.handleException(new RuntimeException("加解密标志不正确，加密为encrypt,解密为decrypt！"));
                    return;
                }
            } catch (IOException e) {
                callback.handleException(e);
                return;
            }
            ProcessResult lr = new ProcessResult();
            lr.setOutArgMap(outMap);
            lr.setEnd("success");
            callback.call(lr);
        } else {
            callback.handleException(new NullPointerException("输入参数为空"));
        }
    }
}
