package cn.com.drabevia.ab.a5.runtime.process.testlogiclets;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;

@Logiclet(group = "test", name = "TestTwice", caption = "twice", inArgs = {
		@Parameter(name = "amount", caption = "amount") }, outArgs = { @Parameter(name = "result", caption = "result") }, out = {
				@End(caption = "ok") })
public class Twice implements ILogiclet {
	@Override
	public void call(Map<String, Object> argMap, Callback<ProcessResult> cb) {
		if (((Number) argMap.get("amount")).doubleValue() > 1000) {
			cb.handleException(new IllegalArgumentException("amount too large"));
			return;
		}
		cb.call(new ProcessResult(ProcessResult.END_SUCCESS).put("result", ((Number) argMap.get("amount")).intValue() * 2));
	}
}
