/*
 * Decides whether the obj argument counts as empty and reports the answer twice, as the boolean
 * result output and as the true or false end. Null, String, List, Map and Object[] each get their
 * own test. The tests run one after another rather than as an else chain, and a last test covers
 * every other type.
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
import java.util.List;
import java.util.Map;

/**
 * Non-null types not checked below, such as an Integer, count as not empty.
 */
@Logiclet(name = "P_IsEmpty", caption = "判断组件是否为空", group = "字符串处理类组件", description = "", level = Level.PLATFORM,
inArgs = {@Parameter(name = "obj", caption = "判断的对象", editorArgs = "Object")},
outArgs = {},
out = {@End(name = End.EndType.TRUE, caption = "为空"),@End(name = End.EndType.FALSE, caption = "不为空")})
/**
 * 判断组件是否为空
 */
public class P_IsEmpty implements ILogiclet {
	
	private static final String OBJ = "obj";
	private static final String RESULT = "result";
	
	@Override
	public void call(Map<String, Object> inArgMap,
			final Callback<ProcessResult> callback) {
		Object obj = inArgMap.get(OBJ);
		// Starts as true so that a null input, whose branch only sets the end, still reports
		// result true.
		boolean isEmpty = true;
		Map<String, Object> outMap = new HashMap<String, Object>();
		ProcessResult pr = new ProcessResult();
		if(obj == null) {
			pr.setEnd("true");
		}
		if(obj instanceof String) {
			// A string counts as empty when it trims to nothing, so "   " gives true and " a "
			// gives false.
			if("".equals(obj) || "".equals((obj + "").trim())){
				pr.setEnd("true");
			}else{
				isEmpty = false;
				pr.setEnd("false");
			}
		}
		if(obj instanceof List<?>) {
			if(((List<?>) obj).isEmpty()) {
				pr.setEnd("true");
			}else {
				isEmpty = false;
				pr.setEnd("false");
			}
		}
		 if(obj instanceof Map<?, ?>) {
			 if(((Map<?, ?>)obj).isEmpty()) {
				 pr.setEnd("true");
			 }else {
				 isEmpty = false;
				 pr.setEnd("false");
			 }
		 }
		 // Only arrays of reference types match here; an int[] is not an Object[], so it falls
		 // through to the last test and counts as not empty.
		 if(obj instanceof Object[]) {
			 if(((Object[])obj).length == 0) {
				 pr.setEnd("true");
			 }else {
				 isEmpty = false;
				 pr.setEnd("false");
			 }
		 }
		 if(!(obj == null || obj instanceof String || obj instanceof List<?>
				 || obj instanceof Map<?, ?> || obj instanceof Object[])) {
			 isEmpty = false;
			 pr.setEnd("false");
		 }
		outMap.put(RESULT, isEmpty);
		pr.setOutArgMap(outMap);
		callback.call(pr);
	}

}
