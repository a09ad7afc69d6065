/*
 * Converts an even-length hex string into a byte array, two characters per byte, and reports it as
 * byteArray through the success end. call rejects null, empty and odd-length input itself, so
 * through call the helper can only fail on a non-hex pair, and that exception is passed to the
 * callback.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

@Logiclet(name = "HexToByte",
        caption = "16进制字符串转化为byte数组",
        group = "字符串处理类组件/字符串处理/16进制字符串转化为byte数组",
        inArgs = {@Parameter(name = "hexString", caption = "待转化16进制字符串", required = false, description = "类型:String")},
        outArgs = @Parameter(name = "byteArray", caption = "转化后的byte数组", required = false, description = "类型:byte[]"),
        out = @End(name = End.EndType.SUCCESS, caption = "正常"),
        level = Level.PLATFORM)
public class HexToByte implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String hexString = (String) inArgMap.get("hexString");
        // The null test comes first so isEmpty and length are never called on null; odd lengths
        // are refused because each byte needs a full pair of characters.
        if(hexString == null || hexString.isEmpty() || hexString.length() % 2 != 0){
            callback.handleException(new IllegalArgumentException("参数异常！入参为空或长度非2的倍数。"));
            return;
        }
        byte[] byteArray;
        try {
            byteArray = hexToByte(hexString);
        } catch (NumberFormatException e) {
            callback.handleException(e);
            return;
        }

        Map<String,Object> outMap = new HashMap<String,Object>();
        outMap.put("byteArray", byteArray);

        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outMap);
        lr.setEnd("success");
        callback.call(lr);
    }

    /**
     * 16进制字符串转byte数组
     * */
    private byte[] hexToByte(String hex) throws IllegalArgumentException {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException();
        }
        char[] arr = hex.toCharArray();
        // One byte per pair: "0AFF", of length 4, gives a two-byte array.
        byte[] b = new byte[hex.length() / 2];
        // i advances twice per pass, once inside the pair expression and once in the update, while
        // j advances once: for "0AFF" the first pass reads indexes 0 and 1 into b[0], and the
        // second reads 2 and 3 into b[1].
        for (int i = 0, j = 0, l = hex.length(); i < l; i++, j++) {
            String swap = "" + arr[i++] + arr[i];
            // Values above 0x7F wrap when cast to byte: "0AFF" gives {10, -1}. A non-hex pair,
            // one with a sign such as "-1" too, throws NumberFormatException.
            if (!swap.matches("[0-9a-fA-F]{2}")) {
                throw new NumberFormatException("For input string: \"" + swap + "\"");
            }
            int byteint = Integer.parseInt(swap, 16) & 0xFF;
            b[j] = (byte)byteint;
        }
        return b;
    }

}
