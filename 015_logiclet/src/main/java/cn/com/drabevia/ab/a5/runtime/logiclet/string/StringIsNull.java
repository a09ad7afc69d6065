/*
 * Decides whether a string argument counts as empty, signals the answer through the true or false
 * exit, and also places the same Boolean in "result".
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

/**
 * StringIsNull
 */
@Logiclet(caption = "判断字符串是否为空", group = "字符串处理类组件/字符串判断/判断字符串是否为空", name = "StringIsNull", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "源字符串", name = "sourceString", required = false, description = "类型:String") }, outArgs = {}, out = {
				@End(name = End.EndType.TRUE, caption = "为空"),
				@End(name = End.EndType.FALSE, caption = "不为空") })
public class StringIsNull implements ILogiclet {

	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		String input = "";
		try {
			input = (String) inputParams.get("sourceString");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		// Trimming first makes whitespace-only input count as empty: "   " becomes "" and " null "
		// becomes "null".
		if (input != null)
			input = input.trim();

		boolean isnull = false;
		// The literal text "null" is treated like a missing value; the comparison is
		// case-sensitive, so "NULL" and "Null" count as not empty.
		if (input == null || "".equals(input) || "null".equals(input)) {
			isnull = true;
		}
		// 输出到出口上下文
		Map<String, Object> outMap = new HashMap<String, Object>();
		// The value stored here is a boxed Boolean, not a string, while the exit name set below is
		// the text "true" or "false".
		outMap.put("result", isnull);
		// 输出到出口
		ProcessResult processResult = new ProcessResult();
		processResult.setOutArgMap(outMap);
		if (isnull) {
			processResult.setEnd("true");
		} else {
			processResult.setEnd("false");
		}
		callback.call(processResult);
	}
}
