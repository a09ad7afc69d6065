/*
 * Converts full-width characters in a string to half-width ones as a platform logiclet. The engine
 * calls call with an argument map. call reads inStr, runs it through the static toDBC, and returns
 * the converted text to the callback under "result" with end "success". Each failure goes to
 * callback.handleException, and call then returns without building a result.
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

@Logiclet(group = "字符串处理类组件/字符串处理/字符串全角转为半角", name = "StringToDBC", caption = "字符串全角转为半角", //
		level = Level.PLATFORM, //
		inArgs = { //
				@Parameter(name = "inStr", caption = "待转换字符串", required = false, description = "类型:String") //
		}, outArgs = { //
				@Parameter(name = "result", caption = "转换为半角后的字符串", required = false, description = "类型:String") //
		}, out = { //
				@End(name = End.EndType.SUCCESS, caption = "执行成功") //
		})
/**
 * 已支持参数和结果
 */
public class StringToDBC implements ILogiclet {

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

		String inStr = null;

		try {
			// A value that is not a String makes this cast throw ClassCastException, which is
			// passed to the callback instead of escaping call.
			inStr = (String) inArgMap.get("inStr");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		// A missing key and an explicit null are both rejected here, so toDBC never receives null.
		if (inStr == null) {
			callback.handleException(new NullPointerException("待处理字符串不能为空"));
			return;
		}

		String result = null;
		try {
			result = toDBC(inStr);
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

	// 全角转半角
	public static String toDBC(String inStr) throws IOException {
		// toCharArray gives a fresh array, so the loop can rewrite chars in place. An empty string
		// comes back empty, and chars outside the mapped values come back unchanged.
		char[] c = inStr.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] == 12290) {
				c[i] = (char) 46;
			} else if (c[i] > 65280 && c[i] < 65375) {
				// The range is exclusive, so only 65281 to 65374 shift down by 65248 into 33 to
				// 126. For example, 65281 - 65248 = 33. The values 65280 and 65375 themselves are
				// left alone.
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

}
