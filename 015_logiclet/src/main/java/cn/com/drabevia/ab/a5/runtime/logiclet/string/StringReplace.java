/*
 * Replaces every occurrence of a substring that starts at or after a given offset and returns the
 * new text as "result" with the success end. Text before the offset is left as it is. All four
 * inputs are read first. A failed cast or unboxing, or a source that StringConstants.isEmpty
 * rejects, goes to handleException instead.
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
 * 功能描述: 替换指定位置的字符串
 */

@Logiclet(caption = "替换指定位置的字符串", group = "字符串处理类组件/jdk功能及扩展/替换指定位置的字符串", name = "StringReplace", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "源字符串", name = "sourceString", required = false, description = "类型:String"),
		@Parameter(caption = "替换起始位置", name = "offset", required = false, description = "类型:int"),
		@Parameter(caption = "被替换的字符串", name = "toBeReplaced", required = false, description = "类型:String"),
		@Parameter(caption = "替换为此字符串", name = "toReplace", required = false, description = "类型:String")}, outArgs = {
		@Parameter(caption = "替换后的字符串", name = "result", required = false, description = "类型:String")}, out = {
		@End(name = End.EndType.SUCCESS, caption = "正常")})

public class StringReplace implements ILogiclet {
	// Keys for the search offset, the text to find and its replacement; the source key is written
	// inline below.
	public static final String OFFSET = "offset";
	public static final String TO_BE_REPLACED = "toBeReplaced";
	public static final String TO_REPLACE = "toReplace";

	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		String source = "";
		int offset = 0;
		String toreplace = "";
		String replace = "";
		try {
			source = (String) inputParams.get("sourceString");
			// Unboxing a missing offset throws NullPointerException, which the RuntimeException
			// catch covers.
			offset = (int) inputParams.get(OFFSET);
			toreplace = (String) inputParams.get(TO_BE_REPLACED);
			replace = (String) inputParams.get(TO_REPLACE);
		} catch (RuntimeException e) {
			callback.handleException(e);
			return;
		}
		if (StringConstants.isEmpty(source)) {
			callback.handleException(new NullPointerException("源字符串为空"));
			return;
		} else {
			StringBuffer input = new StringBuffer(source);
			// An empty search string is treated as no match, so the source comes back unchanged.
			// indexOf treats a negative offset as 0 and returns -1 for an offset past the end.
			int startindex = toreplace.isEmpty() ? -1 : input.indexOf(toreplace, offset);
			// Example: "aXbXc", offset 2, "X" to "YY": the match at 3 gives "aXbYYc", and the next
			// search starts at 3+2=5 and finds nothing, so the X at 1 stays. Skipping past the
			// inserted text keeps a replacement that contains the target from being matched again.
			while (startindex >= 0) {
				input.replace(startindex, startindex + toreplace.length(), replace);
				// continue searching right after the inserted text
				startindex = input.indexOf(toreplace, startindex + replace.length());
			}
			Map<String, Object> outMap = new HashMap<String, Object>();
			outMap.put("result", input.toString());
			ProcessResult lr = new ProcessResult();
			lr.setOutArgMap(outMap);
			lr.setEnd("success");
			callback.call(lr);
		}
	}
}
