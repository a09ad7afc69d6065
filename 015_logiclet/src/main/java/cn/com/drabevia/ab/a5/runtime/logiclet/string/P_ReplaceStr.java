/*
 * Replaces occurrences of one non-empty substring with another in a non-empty input and returns
 * the new text as outStr on the success end. A count of -1 replaces every occurrence through
 * String.replace. A positive count limits replacement to that many occurrences from the left
 * through the private replace helper. Zero or any other negative count is reported as an error
 * through the callback.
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

@Logiclet(name = "P_ReplaceStr", caption = "字符串替换", group = "字符串处理类组件", description = "将指定的子串替换为指定的另外子串", level = Level.PLATFORM,
inArgs = {@Parameter(name = "inStr", caption = "输入字符串", editorArgs = "String"),
          @Parameter(name = "waitReStr", caption = "待替换字符串", editorArgs = "String"),
          @Parameter(name = "reStr", caption = "替换字符串", editorArgs = "String"),
          @Parameter(name = "count", caption = "替换最大次数(全部则是-1)", editorArgs = "int")
},outArgs = {@Parameter(name = "outStr", caption = "替换后的字符串", editorArgs = "String")},out = {@End(name = End.EndType.SUCCESS, caption = "成功"),@End(name = End.EndType.FAIL, caption = "失败")})
public class P_ReplaceStr implements ILogiclet{

	private static final int INDEX_NOT_FOUND = -1;
	private static final String INSTR = "inStr";
	private static final String WAITRESTR = "waitReStr";
	private static final String RESTR = "reStr";
	private static final String COUNT = "count";
	private static final String OUTSTR = "outStr";

	@Override
	public void call(Map<String, Object> inArgMap,
			final Callback<ProcessResult> callback) {
		final String inStr = (String)inArgMap.get(INSTR);
		final String waitReStr = (String)inArgMap.get(WAITRESTR);
		final String reStr = (String)inArgMap.get(RESTR);
		final int count = (int)inArgMap.get(COUNT);
		Map<String, Object> outMap = new HashMap<String, Object>();
		if (inStr == null || "".equals(inStr)) {
			callback.handleException(new IllegalArgumentException("入参inStr不能为空！"));
			return;
		}
		if (waitReStr == null || "".equals(waitReStr)) {
			callback.handleException(new IllegalArgumentException("入参waitReStr不能为空！"));
			return;
		}
		if (reStr == null || "".equals(reStr)) {
			callback.handleException(new IllegalArgumentException("入参reStr不能为空！"));
			return;
		}
		// -1 is the only accepted non-positive count; 0 or -2 produce the size error and no
		// result.
		if (count <= 0) {
			if (count == -1) {
				outMap.put(OUTSTR, inStr.replace(waitReStr, reStr));
				ProcessResult lr = new ProcessResult();
				lr.setEnd("success");
				lr.setOutArgMap(outMap);
				callback.call(lr);
			}else {
				callback.handleException(new IllegalArgumentException("最大替换次数参数大小错误:" + count));
			}
			return;
		}
		outMap.put(OUTSTR, replace(inStr, waitReStr, reStr, count));
		ProcessResult lr = new ProcessResult();
		lr.setEnd("success");
		lr.setOutArgMap(outMap);
		callback.call(lr);
	}
	
	// Builds the result from left to right, copying the text between matches and appending the
	// replacement until max reaches zero or no match remains. With source "aXbXcX", search "X",
	// replacement "YY" and max 2, the result is "aYYbYYcX".
	private static String replace(final String source, final String searchString, final String replacement, int max) {
	    if (isEmpty(source) || isEmpty(searchString) || replacement == null || max == 0) {
	        return source;
	    }
	    int start = 0;
	    int end = source.indexOf(searchString, start);
	    if (end == INDEX_NOT_FOUND) {
	        return source;
	    }
	    final int replLength = searchString.length();
	    int increase = replacement.length() - replLength;
	    increase = increase < 0 ? 0 : increase;
	    // The capacity estimate allows for up to max growths, capped at 64, or 16 when max is
	    // negative. In the example above the increase is (2 - 1) * 2 = 2, so the buffer starts at
	    // 8. This only sizes the builder and does not limit the number of replacements.
	    increase *= max < 0 ? 16 : max > 64 ? 64 : max;
	    final StringBuilder buf = new StringBuilder(source.length() + increase);
	    while (end != INDEX_NOT_FOUND) {
	        buf.append(source.substring(start, end)).append(replacement);
	        // Searching resumes after the replaced text, so matches never overlap: "aaa" with
	        // search "aa" gets one replacement, not two.
	        start = end + replLength;
	        if (--max == 0) {
	            break;
	        }
	        end = source.indexOf(searchString, start);
	    }
	    buf.append(source.substring(start));
	    return buf.toString();
	}

	static boolean isEmpty(String text) {
		if (text == null || text.length() == 0) {
			return true;
		}
		return false;
	}
}
