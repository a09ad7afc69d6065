/*
 * Checks whether the slice of inStr that begins at start and runs for length characters equals
 * compareStr. Both strings must be present and non-empty. A failing cast or a slice outside the
 * string is reported through the callback's exception path. Otherwise the match is returned as the
 * result output and as the true or false end.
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
 * 判断从起始位置截取指定长度的子串是否与对比子串相同，
 * 比如字符串，“1112222”，比如截取"1122"，如果开始位置为1，最后位置为4，则为true，否则为false
 *
 */
@Logiclet(name = "P_IsIncSubstring", caption = "字符串截取子串是否存在", group = "字符串处理类组件", description = "字符串截取子串是否存在，比如字符串，“1112222”，比如截取\"1122\"，"
	+ "如果开始位置为1，最后位置为4，则为true，否则为false", level = Level.PLATFORM,
inArgs = {@Parameter(name = "inStr", caption = "输入的字符串", editorArgs = "String"),
		  @Parameter(name = "compareStr", caption = "要对比的子串", editorArgs = "String"),
		  @Parameter(name = "start", caption = "要截取的起始位，第一位为0，以此类推", editorArgs = "int"),
		  @Parameter(name = "length", caption = "要截取的长度", editorArgs = "int")
},outArgs = {},out = {@End(name = End.EndType.TRUE, caption = "存在"),@End(name = End.EndType.FALSE, caption = "不存在")})
public class P_IsIncSubstring implements ILogiclet{
	
	private static final String INSTR = "inStr";
	private static final String COMPARESTR = "compareStr";
	private static final String START = "start";
	private static final String LENGTH = "length";
	private static final String RESULT = "result";

	@Override
	public void call(Map<String, Object> inArgMap,
			final Callback<ProcessResult> callback) {
		String inStr = "";
		String compareStr = "";
		int start = 0;
		int length = 0;
		try {
			inStr = (String)inArgMap.get(INSTR);
			compareStr = (String)inArgMap.get(COMPARESTR);
		}catch(ClassCastException e) {
			callback.handleException(e);
			return;
		}
		// start and length are unboxed outside the cast guard, so they must be supplied as
		// integers.
		start = (int)inArgMap.get(START);
		length = (int)inArgMap.get(LENGTH);
		if (inStr == null || "".equals(inStr)) {
			callback.handleException(new IllegalArgumentException("入参inStr不能为空！"));
			return;
		}
		if (compareStr == null || "".equals(compareStr)) {
			callback.handleException(new IllegalArgumentException("入参compareStr不能为空！"));
			return;
		}
		boolean isInclude = false;
		try {
			// The second bound is start plus length, not an end index. For "1112222" with start 1
			// and length 4, the slice is characters 1 to 4, "1122", so a compareStr of "1122"
			// gives true. A negative value, or a slice running past the end, throws and is caught
			// below.
			String subString = inStr.substring(start, start + length);
			if (subString.equals(compareStr)) {
				isInclude = true;
			}
		}catch(IndexOutOfBoundsException e) {
			// The index error's message is kept in the wrapped exception, so the bad bounds stay
			// visible to the handler.
			callback.handleException(new IllegalArgumentException("截取子串失败！" + e.getMessage()));
			return;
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
