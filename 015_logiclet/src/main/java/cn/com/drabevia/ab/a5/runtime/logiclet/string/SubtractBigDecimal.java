/*
 * Subtracts two numbers given as strings that may contain thousands separators, as a platform
 * logiclet. call reads decimalLiteral1 and decimalLiteral2 from the argument map and strips every
 * comma from them. It passes them to MathUtil.subtractBigDecimal and returns whatever that call
 * yields under "result" with end "success". A wrong argument type, or a RuntimeException from
 * MathUtil, goes to callback.handleException instead.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.MathUtil;

import java.util.HashMap;
import java.util.Map;

@Logiclet(group = "字符串处理类组件/字符串计算/数字字符串的减法", name = "SubtractBigDecimal", caption = "数字字符串的减法", //
        level = Level.PLATFORM, //
        inArgs = { //
                @Parameter(name = "decimalLiteral1", caption = "传入字符串1", required = false, description = "类型:String"),
                @Parameter(name = "decimalLiteral2", caption = "传入字符串2", required = false, description = "类型:String") //
        }, outArgs = { //
        @Parameter(name = "result", caption = "两个字符串相减后的结果字符串", required = false, description = "类型:String") //
}, out = { //
                @End(name = End.EndType.SUCCESS, caption = "执行成功") //
        })
/**
 * 支持参数和结果
 */
public class SubtractBigDecimal implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String decimalLiteral1 = null;
        String decimalLiteral2 = null;
        try {
            // Both casts share one try block, so a non-String in either argument stops call before
            // any arithmetic.
            decimalLiteral1 = (String) inArgMap.get("decimalLiteral1");
            decimalLiteral2 = (String) inArgMap.get("decimalLiteral2");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }

        // 清空操作数中的千分位符
        decimalLiteral1 = decimalLiteral1 == null ? null : decimalLiteral1.replaceAll(",", "");
        // replaceAll takes a regex, but "," has no special meaning, so "1,234.5" becomes "1234.5".
        // A null operand stays null and reaches MathUtil as null.
        decimalLiteral2 = decimalLiteral2 == null ? null : decimalLiteral2.replaceAll(",", "");

        Map<String, Object> map = new HashMap<String, Object>();

        try {
            // The map entry is written only if subtractBigDecimal returns normally, so a failed
            // call never reaches the callback with a partial result.
            map.put("result", MathUtil.subtractBigDecimal(decimalLiteral1, decimalLiteral2));
        } catch (RuntimeException e) {
            callback.handleException(e);
            return;
        }

        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(map);
        lr.setEnd("success");
        callback.call(lr);
    }

}
