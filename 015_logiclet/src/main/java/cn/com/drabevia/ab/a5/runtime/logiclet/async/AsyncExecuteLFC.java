/*
 * Starts a logic flow (LFC) asynchronously and continues without waiting for it. It reads the LFC
 * path, the argument map for that LFC, a timeout and a result key from its inputs.
 * AsyncTaskExecUtil builds a FutureTask from these, and the same utility runs it. The same
 * futureKey is the input that GetAsyncTaskResult uses to look up the outcome later.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.async;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.async.AsyncTaskExecUtil;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * 创建异步执行任务
 */
@Logiclet(caption = "异步执行lfc", 
	  group = "异步执行类/异步执行lfc", 
	  name = "AsyncExecuteLFC", 
	  inArgs = {
			  @Parameter(caption = "逻辑lfc路径", name = "lfcPath"), 
			  @Parameter(caption = "lfc入参", name = "inArgMap"), 
			  @Parameter(caption = "超时时间（单位毫秒）", name = "timeoutMillisecond"), 
			  @Parameter(caption = "异步返回结果key，从future中获取值使用", name = "futureKey") 
	  }, 
	  outArgs = {},
	  out = {@End(caption = "成功")})
public class AsyncExecuteLFC implements ILogiclet {
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String lfcPath = null;
		Long timeoutMillisecond = null;
		String futureKey = null;
		Map<String, Object> inArgMap_ = null;
		try {
			lfcPath = (String) inArgMap.get("lfcPath");
			// The timeout is parsed from the value's toString, so Integer 5000 and text "5000"
			// both give 5000L. A missing value throws NullPointerException and non-numeric text
			// throws NumberFormatException; both go to handleException.
			timeoutMillisecond = Long.parseLong((inArgMap.get("timeoutMillisecond")).toString());
			futureKey = (String) inArgMap.get("futureKey");
			inArgMap_ = (Map<String, Object>) inArgMap.get("inArgMap");
		} catch (Exception e) {
			callback.handleException(e);
			return;
		}
		FutureTask<Map<String, Object>> futureTask = AsyncTaskExecUtil.initFutureTask(futureKey, lfcPath, inArgMap_,
				timeoutMillisecond);
		AsyncTaskExecUtil.executeFutureTask(futureTask);
		// Success is reported as soon as the task is handed off, so the flow moves on while the
		// LFC may still be running.
		callback.call(new ProcessResult("success"));
	}
}
