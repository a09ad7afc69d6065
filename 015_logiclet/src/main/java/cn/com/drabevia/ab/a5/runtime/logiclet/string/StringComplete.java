/*
 * Builds a string of a given length from a repeated fill string, then overwrites part of it with a
 * source string at a chosen offset. The result goes out in "result" under the success end.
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
 * StringComplete
 */
@Logiclet(caption = "字符串补足", group = "字符串处理类组件/字符串处理/字符串补足", name = "StringComplete", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "源字符串", name = "sourceString", required = false, description = "类型:String"),
		@Parameter(caption = "补足后字符串长度", name = "length", required = false, description = "类型:Int"),
		@Parameter(caption = "源字符串在补足后字符串中的起始位置", name = "location", required = false, description = "类型:Int"),
		@Parameter(caption = "补位字符", name = "adds", required = false, description = "类型:String") }, outArgs = {
				@Parameter(caption = "补足后的字符串", name = "result", required = false, description = "类型:String") }, out = {
						@End(name = End.EndType.SUCCESS, caption = "正常") })
public class StringComplete implements ILogiclet {

	// These keys, together with "sourceString" and "length" written inline, must equal the
	// parameter names declared in the annotation.
	public static final String LOCATION = "location";
	public static final String ADDS = "adds";

	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		String source = "";// 源字符串
		int length = 0; // 补完后长度
		int location = 0; // 字符串在补完后的位置
		String adds = "";// 补位字符

		try {
			source = (String) inputParams.get("sourceString");
			length = (Integer) inputParams.get("length");
			location = (Integer) inputParams.get(LOCATION);
			adds = (String) inputParams.get(ADDS);
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		StringBuffer result = new StringBuffer();
		// The fill is appended length times, so the base holds length times adds.length()
		// characters: length 3 with adds "xy" gives "xyxyxy".
		for (int i = 0; i < length; i++) {
			result.append(adds);
		}

		// StringBuffer.replace swaps the range for the source and clamps the end at the buffer
		// length. Base "00000" with location 1 and source "ab" gives "0ab00"; base "0000" with
		// location 3 gives "000ab", one character longer than the base. A location beyond the
		// buffer length throws StringIndexOutOfBoundsException.
		result.replace(location, location + source.length(), source);
		Map<String, Object> outMap = new HashMap<String, Object>();
		outMap.put("result", result.toString());
		ProcessResult processResult = new ProcessResult();
		processResult.setOutArgMap(outMap);
		processResult.setEnd("success");
		callback.call(processResult);
	}
}
