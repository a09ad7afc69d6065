/*
 * Compares two numeric strings and ends on "positive", "minus" or "zero" when the first is larger,
 * smaller or equal. Commas are stripped from both before MathUtil.compare is called, and no output
 * arguments are set.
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

import java.util.Map;

/**
 * 功能描述：比较两个字符串的大小
 */
@Logiclet(caption = "比较两个字符串的大小", group = "字符串处理类组件/字符串计算/比较两个字符串的大小", name = "StringSizeCompare", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "传入的第一个数字字符串", name = "decimalLiteral1", required = false, description = "类型:String"),
		@Parameter(caption = "传入的第二个数字字符串", name = "decimalLiteral2", required = false, description = "类型:String")}, outArgs = {}, out = {
		@End(name = End.EndType.POSITIVE, caption = "第一个数字字符串大于第二个数字字符串"),
		@End(name = End.EndType.MINUS, caption = "第一个数字字符串小于第二个数字字符串"),
		@End(name = End.EndType.ZERO, caption = "两个数字字符串相等")})
public class StringSizeCompare implements ILogiclet {

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

		String decimalLiteral1 = null;
		String decimalLiteral2 = null;
		try {
			// Only ClassCastException is caught here; a non-String value ends the call through
			// handleException.
			decimalLiteral1 = (String) inArgMap.get("decimalLiteral1");
			decimalLiteral2 = (String) inArgMap.get("decimalLiteral2");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		// strip thousands separators
		decimalLiteral1 = decimalLiteral1.replaceAll(",", "");
		// Example: "1,234.5" becomes "1234.5". replaceAll takes a regex, but a comma has no
		// special meaning there, so every comma is removed.
		decimalLiteral2 = decimalLiteral2.replaceAll(",", "");

		int result = MathUtil.compare(decimalLiteral1, decimalLiteral2);
		ProcessResult lr = new ProcessResult();
		// Only the results 1, -1 and 0 set an end. Any other value leaves the ProcessResult as its
		// no-argument constructor made it.
		if (result == 1)
			lr.setEnd("positive");
		else if (result == -1)
			lr.setEnd("minus");
		else if (result == 0)
			lr.setEnd("zero");
		callback.call(lr);
	}

}
