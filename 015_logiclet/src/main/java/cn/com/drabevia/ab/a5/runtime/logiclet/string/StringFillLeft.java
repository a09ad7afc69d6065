/*
 * Pads a string on the left with a fill string until it reaches an expected length, and writes the
 * outcome to "result" under the success end. A string that is already long enough is returned
 * unchanged. A null target, or an expectLength that is not an Integer, is passed to the callback
 * as an exception.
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
 * StringFillLeft
 */
@Logiclet(caption = "字符串左补齐", group = "字符串处理类组件/字符串处理/字符串左补齐", name = "StringFillLeft", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "待补齐的字符串", name = "target", required = false, description = "类型:String"),
		@Parameter(caption = "期望补齐后字符串的长度", name = "expectLength", required = false, description = "类型:Int"),
		@Parameter(caption = "用于填充的字符串", name = "fillChar", required = false, description = "类型:String") }, outArgs = {
				@Parameter(caption = "执行完毕后的结果字符串", name = "result", required = false, description = "类型:String") }, out = {
						@End(name = End.EndType.SUCCESS, caption = "执行成功") })
public class StringFillLeft implements ILogiclet {

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String target = null;
		Integer expectLength = null;
		String fillChar = null;

		try {
			target = (String) inArgMap.get("target");
			// A missing expectLength throws NullPointerException on intValue, which is caught too.
			expectLength = ((Integer) inArgMap.get("expectLength")).intValue();
			fillChar = (String) inArgMap.get("fillChar");
		} catch (RuntimeException e) {
			callback.handleException(e);
			return;
		}
		if (target == null) {
			callback.handleException(new NullPointerException("待补齐的字符串不能为空！"));
			return;
		}
		ProcessResult processResult = new ProcessResult();
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		// 如果字符串本身的长度大于期望长度，则原样返回；
		if (target.length() >= expectLength) {
			outArgMap.put("result", target);
		} else {
			// The loop runs expectLength minus the original length times, because i starts from
			// the length before any padding: target "7" with expectLength 3 and fillChar "0" gives
			// "007".
			for (int i = target.length(); i < expectLength; i++) {
				// The whole fill string is prepended on each pass, so a fill longer than one
				// character overshoots: "7" with fill "ab" and expectLength 3 gives "abab7", five
				// characters long.
				target = fillChar + target;
			}
			outArgMap.put("result", target);
		}
		processResult.setOutArgMap(outArgMap);
		processResult.setEnd("success");
		callback.call(processResult);
	}
}
