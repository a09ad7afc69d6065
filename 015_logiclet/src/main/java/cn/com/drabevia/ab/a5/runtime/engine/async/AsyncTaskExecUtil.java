package cn.com.drabevia.ab.a5.runtime.engine.async;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceFactory;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThreadSegment;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.utils.NamedThreadFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs LFCs asynchronously for the async logiclets. A task runs its LFC in a child of the calling
 * context (so the LFC gets a process instance of its own) and waits for it at most the given time.
 * Its result is the LFC's out arguments; a failure or timeout gives a map with "errorType"
 * ("exception" or "timeout") and "errorMsg". Tasks are kept by futureKey in the calling context,
 * so they live as long as the trade that started them.
 */
public class AsyncTaskExecUtil {

	public static final String ERROR_TYPE = "errorType";
	public static final String ERROR_MSG = "errorMsg";

	private static final String TASKS_KEY = AsyncTaskExecUtil.class.getName();

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new NamedThreadFactory("AsyncLFC", true));

	private static final AtomicLong SEQ = new AtomicLong();

	private AsyncTaskExecUtil() {
	}

	/**
	 * Creates the task for lfcPath and registers it under futureKey in the current context.
	 */
	public static FutureTask<Map<String, Object>> initFutureTask(final String futureKey, final String lfcPath,
			final Map<String, Object> inArgMap, final long timeoutMillisecond) {
		final Context parent = Context.getCurrent();
		ProcessInstanceFactory contextFactory = parent.get(ProcessInstanceFactory.class);
		final ProcessInstanceFactory factory = contextFactory != null ? contextFactory : new ProcessInstanceFactory();
		FutureTask<Map<String, Object>> task = new FutureTask<Map<String, Object>>(new Callable<Map<String, Object>>() {
			@Override
			public Map<String, Object> call() throws Exception {
				return runLfc(parent, factory, futureKey, lfcPath, inArgMap, timeoutMillisecond);
			}
		});
		tasks(parent, true).put(futureKey, task);
		return task;
	}

	public static void executeFutureTask(FutureTask<Map<String, Object>> futureTask) {
		EXECUTOR.execute(futureTask);
	}

	/**
	 * The result of the task registered under futureKey in the current context, waiting at most
	 * timeoutMillisecond (0: until the task ends); null when there is no such task.
	 */
	public static Map<String, Object> getAsyncExeLfcFutureResult(String futureKey, int timeoutMillisecond) {
		Map<String, FutureTask<Map<String, Object>>> tasks = tasks(Context.getCurrent(), false);
		FutureTask<Map<String, Object>> task = tasks == null ? null : tasks.get(futureKey);
		if (task == null) {
			return null;
		}
		return result(task, timeoutMillisecond);
	}

	/**
	 * The results of all tasks of the current context by futureKey, waiting at most
	 * timeoutMillisecond in all (0: until every task ends).
	 */
	public static Map<String, Map<String, Object>> getAllAsyncExeLfcFutureResult(int timeoutMillisecond) {
		Map<String, Map<String, Object>> all = new LinkedHashMap<String, Map<String, Object>>();
		Map<String, FutureTask<Map<String, Object>>> tasks = tasks(Context.getCurrent(), false);
		if (tasks == null) {
			return all;
		}
		long deadline = System.currentTimeMillis() + timeoutMillisecond;
		for (Map.Entry<String, FutureTask<Map<String, Object>>> entry : tasks.entrySet()) {
			long left = timeoutMillisecond == 0 ? 0 : Math.max(1, deadline - System.currentTimeMillis());
			all.put(entry.getKey(), result(entry.getValue(), left));
		}
		return all;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, FutureTask<Map<String, Object>>> tasks(Context context, boolean create) {
		synchronized (AsyncTaskExecUtil.class) {
			Map<String, FutureTask<Map<String, Object>>> tasks = (Map<String, FutureTask<Map<String, Object>>>) context
					.getLocal(TASKS_KEY);
			if (tasks == null && create) {
				tasks = new LinkedHashMap<String, FutureTask<Map<String, Object>>>();
				context.set(TASKS_KEY, tasks);
			}
			return tasks;
		}
	}

	private static Map<String, Object> result(FutureTask<Map<String, Object>> task, long timeoutMillisecond) {
		try {
			return timeoutMillisecond > 0 ? task.get(timeoutMillisecond, TimeUnit.MILLISECONDS) : task.get();
		} catch (TimeoutException e) {
			return error("timeout", "异步任务未在" + timeoutMillisecond + "毫秒内结束");
		} catch (ExecutionException e) {
			return error("exception", String.valueOf(e.getCause()));
		} catch (Exception e) {
			return error("exception", String.valueOf(e));
		}
	}

	private static Map<String, Object> runLfc(Context parent, final ProcessInstanceFactory factory, String futureKey,
			final String lfcPath, Map<String, Object> inArgMap, long timeoutMillisecond) throws Exception {
		final Context context = parent.createChild("async-" + futureKey + "-" + SEQ.incrementAndGet());
		final CompletableFuture<ProcessResult> done = new CompletableFuture<ProcessResult>();
		final Map<String, Object> args = inArgMap == null ? new HashMap<String, Object>() : inArgMap;
		Context.run(context, new Runnable() {
			@Override
			public void run() {
				try {
					ProcessInstanceThreadSegment pits = factory.pitsByCreatingPI(context, lfcPath);
					pits.start(args, new Callback<ProcessResult>(new IExceptionHandler() {
						@Override
						public void handleException(Throwable t) {
							done.completeExceptionally(t);
						}
					}) {
						@Override
						public void call(ProcessResult result) {
							done.complete(result);
						}
					});
				} catch (Throwable t) {
					done.completeExceptionally(t);
				}
			}
		});
		// the child context goes when the LFC has ended, also after a timeout
		done.whenComplete((r, t) -> context.dispose());
		try {
			ProcessResult result = timeoutMillisecond > 0 ? done.get(timeoutMillisecond, TimeUnit.MILLISECONDS) : done.get();
			if (result.getThrowable() != null) {
				return error("exception", String.valueOf(result.getThrowable()));
			}
			Map<String, Object> out = new HashMap<String, Object>();
			if (result.getOutArgMap() != null) {
				out.putAll(result.getOutArgMap());
			}
			return out;
		} catch (TimeoutException e) {
			return error("timeout", "lfc[" + lfcPath + "]未在" + timeoutMillisecond + "毫秒内结束");
		} catch (ExecutionException e) {
			return error("exception", String.valueOf(e.getCause()));
		}
	}

	private static Map<String, Object> error(String type, String message) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(ERROR_TYPE, type);
		map.put(ERROR_MSG, message);
		return map;
	}
}
