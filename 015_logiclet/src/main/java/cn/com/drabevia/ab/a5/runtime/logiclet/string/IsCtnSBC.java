/*
 * Scans a string for full-width characters and reports the answer through the true or false end,
 * with no output arguments. A missing or non-String input goes to the callback's exception handler
 * instead.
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
import java.util.Map;

@Logiclet(name = "IsCtnSBC", caption = "字符串是否含全角字符",
		group = "字符串处理类组件/字符串判断/字符串是否含全角字符", 
		inArgs = { @Parameter(name = "inStr", caption = "带判断字符串", required = false, description = "类型:String") },
		outArgs = { },
		out = { @End(name = End.EndType.TRUE, caption = "含有全角字符"), @End(name = End.EndType.FALSE, caption = "不含有全角字符") }, 
		level = Level.PLATFORM)

/**
 * 判断字符串中是否包含全角字符
 * */
public class IsCtnSBC implements ILogiclet {

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String inStr = null;
		try {
			inStr = (String) inArgMap.get("inStr");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		if (inStr == null) {
			callback.handleException(new NullPointerException("输入字符串不能为空！"));
			return;
		}

		Boolean isHave = null;
		try {
			isHave = isCtnSBC(inStr);
		} catch (IOException e) {
			callback.handleException(e);
			return;
		}
		ProcessResult lr = new ProcessResult();
		// isHave is unboxed here; it is never null at this point, because it comes from a boolean
		// and every failure path has already returned.
		if (isHave) {
			lr.setEnd("true");
		} else {
			lr.setEnd("false");
		}
		callback.call(lr);
	}

	// Returns on the first match, so the scan stops early; an empty string yields false.
	public static boolean isCtnSBC(String inStr) throws IOException {
		boolean retValue = false;
		char[] c = inStr.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is U+3000 and 12290 is U+3002, both outside the range tested next.
			if (c[i] == 12288 || c[i] == 12290) {
				retValue = true;
				break;
			}
			// Both bounds are exclusive, so the matched chars run from 65281 to 65374, that is
			// U+FF01 to U+FF5E.
			if (c[i] > 65280 && c[i] < 65375) {
				retValue = true;
				break;
			}// Full-width ＠ A-Z a-z 0-9
		}
		return retValue;
	}

}
