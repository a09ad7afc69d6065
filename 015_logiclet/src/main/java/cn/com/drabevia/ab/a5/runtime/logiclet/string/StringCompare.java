/*
 * Compares two string arguments for exact, case-sensitive equality and signals the answer through
 * the true or false exit, setting no output arguments. Two nulls count as equal, and one null
 * against a string counts as unequal. An argument that is not a String is passed to the callback
 * as the ClassCastException.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;

/**
 * StringCompare
 */
@Logiclet(caption = "判断字符串是否相等", group = "字符串处理类组件/jdk功能及扩展/判断字符串是否相等", name = "StringCompare", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "字符串1", name = "str1", required = false, description = "类型:String"),
		@Parameter(caption = "字符串2", name = "str2", required = false, description = "类型:String") }, outArgs = {}, out = {
				@End(name = End.EndType.TRUE, caption = "相等"),
				@End(name = End.EndType.FALSE, caption = "不等") })
public class StringCompare implements ILogiclet {

	// These constants hold the map keys, which must match the parameter names declared in the
	// annotation.
	private static final String PARAMKEY_STR1 = "str1";
	private static final String PARAMKEY_STR2 = "str2";

	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		String str1 = null;
		String str2 = null;
		try {
			
			str1 = (String) inputParams.get(PARAMKEY_STR1);
			str2 = (String) inputParams.get(PARAMKEY_STR2);
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		boolean equal = false;
		// Sample cases: "a" vs "a" gives true, "a" vs "A" gives false, null vs null gives true,
		// and null vs "" gives false.
		if (str1 != null && str2 != null) {
			equal = str1.equals(str2);
		} else if (str1 == null && str2 == null) {
			equal = true;
		} else {
			equal = false;
		}
		if (equal) {
			callback.call(new ProcessResult("true"));
		} else {
			callback.call(new ProcessResult("false"));
		}
	}
}
