/*
 * Collects the results of async LFC tasks through AsyncTaskExecUtil.getAllAsyncExeLfcFutureResult
 * and returns them as the single output "result". The only input is an optional timeout. It is
 * normalized before the call, and a missing or unreadable timeout does not stop the lookup. The
 * logiclet always leaves by the success end, whatever the individual results contain.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.async;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.async.AsyncTaskExecUtil;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取所有异步执行任务的结果
 */
@Logiclet(caption = "获取所有异步执行任务的结果", 
	  group = "异步执行类/获取所有异步执行任务的结果", 
	  name = "GetAllAsyncTaskResult",
	  inArgs = {@Parameter(caption = "超时时间（单位毫秒）", name = "timeoutMillisecond")}, 
	  outArgs = {@Parameter(name = "result", caption = "执行结果")}, 
	  out = {@End(caption = "成功") })
public class GetAllAsyncTaskResult implements ILogiclet {
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String timeoutMillisecondStr = null;
		try {
			Object timeoutObj = inArgMap.get("timeoutMillisecond");
			if(timeoutObj!=null) {
				timeoutMillisecondStr = String.valueOf(timeoutObj);
			}
		} catch (Exception e) {
			callback.handleException(e);
			return;
		}
		
		// The timeout defaults to 0. Text that Integer.parseInt rejects is ignored and leaves 0,
		// and negative values are clamped to 0. For example, "300" gives 300, "-5" gives 0, "abc"
		// gives 0, and "300.0" also gives 0.
		int timeoutMillisecond = 0;
		if (timeoutMillisecondStr!=null) {
			try {
				timeoutMillisecond = Integer.parseInt(timeoutMillisecondStr);
			} catch (NumberFormatException ex) {
			}
			if (timeoutMillisecond < 0) {
				timeoutMillisecond = 0;
			}
		}
		
		Map<String, Map<String, Object>> allAsyncExeLfcFutureResult = AsyncTaskExecUtil
				.getAllAsyncExeLfcFutureResult(timeoutMillisecond);
		// The whole map of results, keyed by string, goes under "result" unchanged.
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("result", allAsyncExeLfcFutureResult);
		ProcessResult lr = new ProcessResult();
		lr.setOutArgMap(outArgMap);
		lr.setEnd("success");
		callback.call(lr);
	}
}
