/*
 * Fetches the result of one async LFC task by its futureKey through
 * AsyncTaskExecUtil.getAsyncExeLfcFutureResult, using a normalized timeout. A null result is
 * reported as an exception. Any other result is returned as output "result", and its "errorType"
 * entry decides whether the flow leaves by the success end or the fail end.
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
 * 获取异步任务的执行结果
 */
@Logiclet(caption = "获取异步任务的执行结果", 
	  group = "异步执行类/获取异步任务的执行结果", 
	  name = "GetAsyncTaskResult",
	  inArgs = {
			  @Parameter(caption = "异步返回结果key，从future中获取值使用", name = "futureKey"), 
			  @Parameter(caption = "超时时间（单位毫秒）", name = "timeoutMillisecond")
	  }, 
	  outArgs = {@Parameter(name = "result", caption = "执行结果")}, 
	  out = {
			  @End(caption = "成功"), 
			  @End(name = End.EndType.FAIL, caption = "失败") 
	  })
public class GetAsyncTaskResult implements ILogiclet {
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String futureKey = null;
		String timeoutMillisecondStr = null;
		try {
			// A futureKey that is not a String throws ClassCastException here, which the catch
			// below passes to handleException.
			futureKey = (String) inArgMap.get("futureKey");
			Object timeoutObj = inArgMap.get("timeoutMillisecond");
			if(timeoutObj!=null) {
				timeoutMillisecondStr = String.valueOf(timeoutObj);
			}
		} catch (Exception e) {
			callback.handleException(e);
			return;
		}

		// The timeout is read leniently: a missing or non-integer value means 0, and a negative
		// value such as "-1" is raised to 0.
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

		Map<String, Object> result = AsyncTaskExecUtil.getAsyncExeLfcFutureResult(futureKey, timeoutMillisecond);
		// A null result is treated as "no task for this key". It is reported through
		// handleException with the key in the message, so neither end is taken.
		if (result == null) {
			callback.handleException(new Exception(futureKey + "对应的异步任务不存在！"));
			return;
		}
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("result", result);
		ProcessResult lr = new ProcessResult();
		lr.setOutArgMap(outArgMap);
		// Any non-null "errorType" selects the fail end. The result map is still placed under
		// "result", so the flow can inspect the error there.
		if (result.get("errorType") == null) {
			lr.setEnd("success");
		} else {
			lr.setEnd("fail");
		}
		callback.call(lr);
	}
}
