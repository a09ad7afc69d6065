/*
 * Joins a list of strings into one text, with a separator between neighbours, and passes it to the
 * callback as "result" with the success end. A missing separator counts as empty. A missing or
 * empty list is sent to handleException instead.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：字符串拼接
 */

@Logiclet(caption = "字符串拼接", group = "字符串处理类组件/字符串处理/字符串拼接", name = "StringJoint", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "待连接的字符串数组", name = "strList", required = false, description = "类型:Array，里面存放元素为字符串"),
		@Parameter(caption = "字符串连接符", name = "joint", required = false, description = "类型:String")}, outArgs = {
		@Parameter(caption = "连接后的字符串", name = "result", required = false, description = "类型:String")}, out = {
		@End(name = End.EndType.SUCCESS, caption = "正常")})
@SuppressWarnings(value = { "unchecked"})
public class StringJoint implements ILogiclet {
	public static final String STRING_LIST = "strList";
	public static final String JOINT = "joint";

	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		List<String> strList = null;
		String joint = "";

		try {
			// A value of the wrong type fails this cast or the next one and is reported through
			// handleException. The list's element type is not checked here.
			strList = (List<String>) inputParams.get(STRING_LIST);
			joint = (String) inputParams.get(JOINT);
			if (joint == null) {
				joint = "";
			}
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		if (strList != null && !strList.isEmpty()) {
			StringBuilder tmp = new StringBuilder("");
			// Each element is followed by the separator, which leaves one extra copy at the end; a
			// null element is appended as the text null.
			for (Iterator<String> iterator = strList.iterator(); iterator.hasNext();) {
				String string = iterator.next();
				tmp.append(string).append(joint);
			}
			// drop the trailing separator
			tmp.setLength(tmp.lastIndexOf(joint));

			// Example: ["a","b"] with "-" built "a-b-", and cutting at the last "-" left "a-b".
			// With an empty separator, lastIndexOf returns the full length, so nothing was cut.
			Map<String, Object> outMap = new HashMap<String, Object>();
			outMap.put("result", tmp.toString());
			ProcessResult lr = new ProcessResult();
			lr.setOutArgMap(outMap);
			lr.setEnd("success");
			callback.call(lr);
		} else {
			// A null list and an empty list both take this branch.
			callback.handleException(new NullPointerException("源字符串数组为空"));
		}
	}
}
