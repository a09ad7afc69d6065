/*
 * Multiplies two decimal strings through MathUtil and reports the product as result through the
 * success end, optionally with a number of decimal places to keep. Commas are stripped before the
 * call, and a wrong argument type or any runtime failure from MathUtil goes to the callback's
 * exception handler rather than an end.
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

@Logiclet(name = "MultiplyBigDecimal",
		caption = "数字字符串的乘法", 
		group = "字符串处理类组件/字符串计算/数字字符串的乘法", 
		inArgs = {
		@Parameter(name = "decimalLiteral1", caption = "传入字符串1", required = false, description = "类型:String"), 
		@Parameter(name = "decimalLiteral2", caption = "传入字符串2", required = false, description = "类型:String"),
		@Parameter(name = "length", caption = "乘法运算后保留的小数点位数", required = false, description = "类型:Int") },
		outArgs = { @Parameter(name = "result", caption = "运算结果", required = false, description = "类型:String") },
		out = { @End(name = End.EndType.SUCCESS, caption = "执行成功")},
		level = Level.PLATFORM)

public class MultiplyBigDecimal implements ILogiclet {
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String decimalLiteral1 = null;
		String decimalLiteral2 = null;
		Integer length = null;
		try {
			decimalLiteral1 = (String) inArgMap.get("decimalLiteral1");
			decimalLiteral2 = (String) inArgMap.get("decimalLiteral2");
			// length must arrive as an Integer object; a String such as "2" fails the cast and is
			// handed to the callback. The null test keeps an absent length apart from zero.
			if (inArgMap.get("length") != null) {
				length = (Integer) inArgMap.get("length");
			}
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		if (decimalLiteral1 != null) {
			// Every comma is removed, so "1,234.5" becomes "1234.5"; null operands skip this step
			// and reach MathUtil as null.
			decimalLiteral1 = decimalLiteral1.replaceAll(",", "");
		}
		if (decimalLiteral2 != null) {
			decimalLiteral2 = decimalLiteral2.replaceAll(",", "");
		}

		Map<String, Object> map = new HashMap<String, Object>();
		// Without length, the precision is whatever the two-argument MathUtil overload produces.
		// A missing or non-numeric operand is passed to the callback.
		try {
			if (length == null) {
				map.put("result", MathUtil.multiplyBigDecimal(decimalLiteral1, decimalLiteral2));
			} else {
				map.put("result", MathUtil.multiplyBigDecimal(decimalLiteral1, decimalLiteral2, length));
			}
		} catch (RuntimeException e) {
			callback.handleException(e);
			return;
		}
		// The result map is attached only after the multiplication succeeds, so a failure never
		// reaches an end.
		ProcessResult lr = new ProcessResult();
		lr.setOutArgMap(map);
		lr.setEnd("success");
		callback.call(lr);
	}
}
