/*
 * Reports whether a non-empty string holds at least one printable ASCII character. The string
 * comes from inStr, and a non-String, null or empty value goes to the callback's exception path.
 * Otherwise the flag is returned both as the result output and as the true or false end.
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

@Logiclet(name = "P_HaveHalfStr", caption = "判断字符串是否有半角字符", group = "字符串处理类组件", description = "判断输入的字符串里面是否有半角字符串", level = Level.PLATFORM,
inArgs = {@Parameter(name = "inStr", caption = "源字符串", editorArgs = "String")},
outArgs = {},
out = {@End(name = End.EndType.TRUE, caption = "包含"),@End(name = End.EndType.FALSE, caption = "不包含")})
public class P_HaveHalfStr implements ILogiclet{
	
	private static final String INSTR = "inStr";
	private static final String RESULT = "result";

	@Override
	public void call(Map<String, Object> inArgMap,
			final Callback<ProcessResult> callback) {
		String inStr = "";
		try {
			inStr = (String)inArgMap.get(INSTR);
		}catch(ClassCastException e) {
			callback.handleException(e);
			return;
		}
		if (inStr == null || "".equals(inStr)) {
			callback.handleException(new IllegalArgumentException("入参inStr不能为空！"));
			return;
		}
		boolean isInclude = false;
		int size = inStr.length();
		// Every character is scanned and the flag is only ever switched on, so one printable ASCII
		// character anywhere is enough: "ＡB" gives true, while "ＡＢ", made of full-width letters
		// whose values lie above 126, gives false.
		for (int i = 0; i < size; i++) {
			int charValue = (int) inStr.charAt(i);
			// ASCALL码值在32-126的才是半角，(将半角字符进行判断)
			if (charValue >= 32 && charValue <= 126) {
				isInclude = true;
			}
		}
		Map<String, Object> outMap = new HashMap<String, Object>();
		outMap.put(RESULT, isInclude);
		ProcessResult lr = new ProcessResult();
		lr.setOutArgMap(outMap);
		if (isInclude) {
			lr.setEnd("true");
		}else {
			lr.setEnd("false");
		}
		callback.call(lr);
	}

}
