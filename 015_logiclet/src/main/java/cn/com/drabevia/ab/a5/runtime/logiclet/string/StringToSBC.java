/*
 * Converts half-width characters in a string to full-width ones as a platform logiclet, mirroring
 * StringToDBC. call reads inStr from the argument map, rejects a wrong type or null through
 * callback.handleException, and runs the text through the static toSBC. It then hands the result
 * to the callback under "result" with end "success". Chars below 32 and from 127 upward pass
 * through unchanged.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@Logiclet(group = "字符串处理类组件/字符串处理/字符串半角转为全角", name = "StringToSBC", caption = "字符串半角转为全角", //
		level = Level.PLATFORM, //
		inArgs = { //
				@Parameter(name = "inStr", caption = "待转换字符串", required = false, description = "类型:String") //
		}, outArgs = { //
				@Parameter(name = "result", caption = "转换为全角后的字符串", required = false, description = "类型:String") //
		}, out = { //
				@End(name = End.EndType.SUCCESS, caption = "执行成功") //
		})
/**
 * 已支持参数和结果
 */
public class StringToSBC implements ILogiclet {

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

		String inStr = null;

		try {
			// A non-String value fails the cast, and the ClassCastException goes to the callback.
			inStr = (String) inArgMap.get("inStr");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		// This null check guarantees that toSBC is never called with null.
		if (inStr == null) {
			callback.handleException(new NullPointerException("待处理字符串不能为空"));
			return;
		}

		String result = null;
		try {
			result = toSBC(inStr);
		} catch (IOException e) {
			callback.handleException(e);
			return;
		}

		ProcessResult lr = new ProcessResult();
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("result", result); // 执行完的结果

		lr.setOutArgMap(outArgMap);
		lr.setEnd("success");
		callback.call(lr);
	}

	// 半角转全角
	public static String toSBC(String inStr) throws IOException {
		char[] c = inStr.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 32) {
				c[i] = (char) 12288;
			} else if (c[i] == 46) {
				c[i] = (char) 12290;
			} else if (c[i] > 32 && c[i] < 127) {
				// Chars 33 to 126 other than 46 move up by 65248. For example, 65 + 65248 = 65313,
				// which StringToDBC.toDBC maps back to 65. 32 and 46 also round-trip, through
				// 12288 and 12290.
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

}
