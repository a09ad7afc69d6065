/*
 * Rounds a number given as text to a chosen count of decimal places, rounding halves up, and
 * returns the new text as "result". The scale is read and checked before the number is parsed. Any
 * failure along the way goes to handleException and ends the call.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述： 数字字符串四舍五入处理
 */

@Logiclet(caption = "数字字符串四舍五入", group = "字符串处理类组件/字符串计算/数字字符串四舍五入", name = "StringRound", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "待处理的数字字符串", name = "num", required = false, description = "类型:String"),
		@Parameter(caption = "保留几位小数", name = "scale", required = false, description = "类型:Int") }, outArgs = {
		@Parameter(caption = "数字字符串处理完毕后结果", name = "result", required = false, description = "类型:String") }, out = {
		@End(name = End.EndType.SUCCESS, caption = "字符串处理成功") })
public class StringRound implements ILogiclet {

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String num = null;
		Integer scale = null;

		try {
			num = (String) inArgMap.get("num");
			// The value is unboxed straight away, so a missing "scale" key throws
			// NullPointerException, which is caught here too.
			scale = ((Integer) inArgMap.get("scale")).intValue();
		} catch (RuntimeException e) {
			callback.handleException(e);
			return;
		}
		// Negative scales are rejected here, even though BigDecimal.setScale would take them. The
		// check runs before num is parsed, so a bad scale is reported first.
		if (scale < 0) {
			callback.handleException(new NumberFormatException("小数位数不能小于零"));
			return;
		}

		BigDecimal b = null;

		try {
			// A null num (NullPointerException) and text that is not a number go to the
			// callback.
			b = new BigDecimal(num);
		} catch (RuntimeException e) {
			callback.handleException(e);
			return;
		}

		// ROUND_HALF_UP moves ties away from zero: "2.345" at scale 2 gives "2.35", "-2.345" gives
		// "-2.35", and "1.5" at scale 0 gives "2". A larger scale pads with zeros, so "1.2" at
		// scale 3 gives "1.200".
		num = b.setScale(scale, BigDecimal.ROUND_HALF_UP).toString();

		ProcessResult lr = new ProcessResult();
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("result", num);
		lr.setOutArgMap(outArgMap);
		lr.setEnd("success");
		callback.call(lr);
	}
}
