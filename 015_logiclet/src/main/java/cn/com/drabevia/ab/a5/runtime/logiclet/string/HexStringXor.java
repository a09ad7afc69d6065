/*
 * Parses two hexadecimal strings as non-negative BigIntegers, XORs them and reports the result as
 * upper-case hex through the success end. Empty or non-hex input goes to the callback's exception
 * handler before any parsing, so the BigInteger constructors only ever see the digits 0-9, a-f and
 * A-F.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

@Logiclet(name = "HexStringXor",
        caption = "十六进制字符串的异或运算",
        group = "字符串处理类组件/字符串计算/十六进制字符串的异或运算",
        inArgs = {@Parameter(name = "str1", caption = "十六进制字符串1", required = false, description = "类型:String"),
                @Parameter(name = "str2", caption = "十六进制字符串2", required = false, description = "类型:String")},
        outArgs = {@Parameter(name = "result", caption = "异或运算后的字符串", required = false, description = "类型:String"),
        },
        out = {@End(name = End.EndType.SUCCESS, caption = "正常")},
        level = Level.PLATFORM)
public class HexStringXor implements ILogiclet {
    @Override
    public void call(Map<String, Object> inArgMap, final Callback<ProcessResult> callback) {
        String sourceOne = (String) inArgMap.get("str1");
        String sourceTwo = (String) inArgMap.get("str2");
        if(sourceOne == null || sourceOne.isEmpty() || sourceTwo == null || sourceTwo.isEmpty()){
            callback.handleException(new NullPointerException("输入参数为空"));
            return;
        }

        // The pattern also rejects a leading sign such as "-1", which the BigInteger constructor
        // would accept, so both operands stay non-negative.
        if(!(sourceOne.matches("[0-9a-fA-F]+")) || !(sourceTwo.matches("[0-9a-fA-F]+")) ){
            callback.handleException(new IllegalArgumentException("输入参数必须为16进制"));
            return;
        }
        try{
            BigInteger bigOne = new BigInteger(sourceOne, 16);
            BigInteger bigTwo = new BigInteger(sourceTwo, 16);

            BigInteger bigResult = bigOne.xor(bigTwo);
            // toByteArray gives the shortest two's-complement form, so the output length follows
            // the value rather than the inputs: "0F" xor "0F" is 0 and gives "00", while "FF" xor
            // "00" is 255, needs a sign byte and gives "00FF".
            String result = byte2hex(bigResult.toByteArray());
            Map<String,Object> outMap = new HashMap<String,Object>();
            outMap.put("result", result);
            ProcessResult lr = new ProcessResult();
            lr.setOutArgMap(outMap);
            lr.setEnd("success");
            callback.call(lr);
        }catch (Exception e){
            callback.handleException(e);
        }
    }

    // Writes each byte as two hex digits, masking with 0xFF so a negative byte such as -1 becomes
    // "ff" instead of a sign-extended int, and padding single digits so 10 becomes "0a"; the whole
    // string is upper-cased once at the end.
    private static String byte2hex(byte[] b) {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            if (stmp.length() == 1)
                hs = hs + "0" + stmp;
            else
                hs = hs + stmp;
        }
        return hs.toUpperCase();
    }
}
