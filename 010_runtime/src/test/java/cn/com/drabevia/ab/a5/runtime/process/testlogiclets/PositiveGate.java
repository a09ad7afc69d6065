package cn.com.drabevia.ab.a5.runtime.process.testlogiclets;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;

@Logiclet(group = "test", name = "TestPositiveGate", caption = "gate", inArgs = {
		@Parameter(name = "amount", caption = "amount") }, out = { @End(name = End.EndType.TRUE, caption = "yes"),
				@End(name = End.EndType.FALSE, caption = "no") })
public class PositiveGate implements ILogiclet {
	@Override
	public void call(Map<String, Object> argMap, Callback<ProcessResult> cb) {
		boolean positive = ((Number) argMap.get("amount")).doubleValue() > 0;
		cb.call(new ProcessResult(positive ? ProcessResult.END_TRUE : ProcessResult.END_FALSE));
	}
}
