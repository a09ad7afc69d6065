/*
 * Splits a source string with String.split and returns the pieces as a String array under "result"
 * with the success end. The limit may arrive as an Integer or as numeric text. The source and the
 * delimiter must both pass StringConstants.isEmpty before splitting, or the call ends in
 * handleException.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述: 字符串分割
 */

@Logiclet(caption = "字符串分割", group = "字符串处理类组件/jdk功能及扩展/字符串分割", name = "StringSplit", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "源字符串", name = "sourceString", required = false, description = "类型:String"),
		@Parameter(caption = "分割标识符", name = "delimiter", required = false, description = "类型:String"),
		@Parameter(caption = "次数限制，大于0表示切分limit次，等于0表示尽可能切分且忽略尾部的空字符串，小于0表示尽可能切分且不忽略尾部空字符串", name = "limit", required = false) }, outArgs = {
				@Parameter(caption = "拆分后的字符串", name = "result", required = false, description = "类型:String") }, out = {
						@End(name = End.EndType.SUCCESS, caption = "正常") })

public class StringSplit implements ILogiclet {
	// Input keys for the delimiter and the limit; the source key is written inline below.
	public static final String DELIMITER = "delimiter";
	public static final String LIMIT = "limit";

	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		String input = "";
		String delimiter = "";
		int limit = 0;

		try {
			input = (String) inputParams.get("sourceString");
			delimiter = (String) inputParams.get(DELIMITER);

			// A value that is neither an Integer nor a String, including an absent one, leaves
			// limit at 0.
			Object limitObj = inputParams.get(LIMIT);
			if (limitObj instanceof Integer) {
				limit = (int) limitObj;
			} else if (limitObj instanceof String) {
				// The outer catch handles only ClassCastException, so a parse failure needs this
				// inner catch to reach handleException; text such as "abc" ends up here.
				try {
					limit = Integer.parseInt((String) limitObj);
				} catch (NumberFormatException e) {
					callback.handleException(e);
					return;
				}
			}

		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		if (StringConstants.isEmpty(input)) {
			callback.handleException(new NullPointerException("源字符串为空"));
			return;
		} else if (StringConstants.isEmpty(delimiter)) {
			callback.handleException(new NullPointerException("分割标识符为空"));
			return;
		} else {
			// The delimiter is a regular expression, so characters such as . or | keep their regex
			// meaning. Example for "a,b,," and ",": limit 0 gives [a, b], -1 gives [a, b, "", ""],
			// and 2 gives [a, "b,,"].
			String[] list = input.split(delimiter, limit);
			Map<String, Object> outMap = new HashMap<String, Object>();
			// The stored value is a String[] array, not a single String.
			outMap.put("result", list);

			ProcessResult lr = new ProcessResult();
			lr.setOutArgMap(outMap);
			lr.setEnd("success");
			callback.call(lr);
		}
	}
}
