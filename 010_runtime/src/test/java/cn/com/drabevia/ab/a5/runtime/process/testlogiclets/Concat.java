package cn.com.drabevia.ab.a5.runtime.process.testlogiclets;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;

@Logiclet(group = "test", name = "TestConcat", caption = "concat", inArgs = { @Parameter(name = "a", caption = "a"),
		@Parameter(name = "b", caption = "b") }, outArgs = { @Parameter(name = "result", caption = "result") }, out = {
				@End(caption = "ok") })
public class Concat implements ILogiclet {
	@Override
	public void call(Map<String, Object> argMap, Callback<ProcessResult> cb) {
		cb.call(new ProcessResult(ProcessResult.END_SUCCESS).put("result", "" + argMap.get("a") + argMap.get("b")));
	}
}
