/*
 * Compares a string's length with an expected length and ends on "minus", "zero" or "positive". It
 * sets no output arguments. A missing or wrongly typed input is passed to handleException and
 * stops the call.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;

/**
 * 功能描述：检查字符串长度
 */

@Logiclet(caption = "检查字符串长度", group = "字符串处理类组件/字符串处理/检查字符串长度", name = "StringLengthCheck", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "输入字符串", name = "str", required = false, description = "类型:String"),
		@Parameter(caption = "预期字符串长度", name = "length", required = false, description = "类型:Int")}, outArgs = {}, out = {
		@End(name = End.EndType.ZERO, caption = "长度相等"),
		@End(name = End.EndType.POSITIVE, caption = "字符串长度大于预期长度"),
		@End(name = End.EndType.MINUS, caption = "字符串长度小于预期长度")})
public class StringLengthCheck implements ILogiclet {
	private static final String PARAMKEY_STR = "str";
	private static final String PARAMKEY_LENGTH = "length";

	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {

		String str = null;
		int expectedLength = 0;

		try {
			// A non-String value throws ClassCastException, and the RuntimeException catch below
			// handles it along with the unboxing errors.
			str = (String) inputParams.get(PARAMKEY_STR);
			// Unboxing a missing "length" key throws NullPointerException, which this catch
			// handles too.
			expectedLength = (int) inputParams.get(PARAMKEY_LENGTH);
		} catch (RuntimeException e) {
			callback.handleException(e);
			return;
		}
		// A null or absent string skips the comparison and is reported as an exception.
		if (str != null) {
			int length = str.length();

			// Example: "abc" against 5 gives minus, against 3 gives zero and against 2 gives
			// positive; the end follows the sign of length minus expected length.
			if (length < expectedLength) {
				callback.call(new ProcessResult("minus"));
			} else if (length == expectedLength) {
				callback.call(new ProcessResult("zero"));
			} else {
				callback.call(new ProcessResult("positive"));
			}
		} else {
			callback.handleException(new RuntimeException("输入字符串为null对象"));
		}

	}
}
