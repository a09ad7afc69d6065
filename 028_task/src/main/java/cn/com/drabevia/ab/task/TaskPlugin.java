/*
 * Starts a shared thread pool when the bundle starts, with its settings read from the task
 * preferences. It runs tasks handed to it through execute and submit, each wrapped in a
 * TaskExecutorAdapter. The constructor stores the instance in a static field so callers reach it
 * through getDefault(), and stop clears it. If EnabledTask is false, or once stop has run, there
 * is no pool and the three entry points throw TaskRejectedException.
 */
package cn.com.drabevia.ab.task;

import cn.com.drabevia.ab.task.async.TaskExecutorAdapter;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskPlugin extends Plugin {

	private static final Logger logger = LoggerFactory.getLogger(TaskPlugin.class);
	
	private static TaskPlugin plugin;
	public static TaskPlugin getDefault()
	{
		return plugin;
	}
	
	public TaskPlugin()
	{
		plugin = this;
	}
	
	private ThreadPoolExecutor executor = null;
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		if(Platform.getPreferencesService().getBoolean("cn.com.drabevia.ab.task", "EnabledTask", true, null)) {
			// The pool adds threads beyond the core size only once the queue is full. With the
			// defaults on 4 processors there are 5 core threads and 5 queued tasks; the 11th
			// concurrent task gets an extra thread. Extra threads end after TaskAliveTime idle
			// seconds.
			executor = new ThreadPoolExecutor(Platform.getPreferencesService().getInt("cn.com.drabevia.ab.task","TaskCorePoolSize",Runtime.getRuntime().availableProcessors() + 1, null),
					Platform.getPreferencesService().getInt("cn.com.drabevia.ab.task","TaskMaxPoolSize",Integer.MAX_VALUE, null),
					Platform.getPreferencesService().getInt("cn.com.drabevia.ab.task","TaskAliveTime",15, null),
					TimeUnit.SECONDS,	
					new ArrayBlockingQueue<Runnable>(Platform.getPreferencesService().getInt("cn.com.drabevia.ab.task","TaskQueueSize",5, null)),
					new ThreadFactory() {
						// Each pool gets its own counter starting at 1, so threads are named
						// TaskExecutor1, TaskExecutor2 and so on.
						private AtomicInteger threadNumber = new AtomicInteger(1);
						public Thread newThread(Runnable runnable) {
							Thread thread = new Thread(runnable,new StringBuilder("TaskExecutor").append(threadNumber.getAndIncrement()).toString());
							if(logger.isDebugEnabled()) {
								logger.debug(new StringBuilder("create thread : id=")
										.append(thread.getId()).append("\tname=")
										.append(thread.getName()).toString());
							}
							return thread;
						}
			});
			// When the maximum pool size and the queue are both full, the submitting thread runs
			// the task itself instead of having it rejected.
			executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		// shutdown lets queued tasks finish but does not wait for them. Setting the field to null
		// makes later calls throw TaskRejectedException.
		if(null != executor && !executor.isShutdown()) {
			executor.shutdown();
			executor = null;
		}
		super.stop(context);
	}
	
	public void execute(Runnable task) {
		if(null == executor || executor.isShutdown()) {
			throw new TaskRejectedException("Task Executor is null or is shutdown");
		}
		new TaskExecutorAdapter(executor).execute(task);
	}
	
	public Future<?> submit(Runnable task) {
		if(null == executor || executor.isShutdown()) {
			throw new TaskRejectedException("Task Executor is null or is shutdown");
		}
		return new TaskExecutorAdapter(executor).submit(task);
	}
		
	public <T> Future<T> submit(Callable<T> task) {
		if(null == executor || executor.isShutdown()) {
			throw new TaskRejectedException("Task Executor is null or is shutdown");
		}
		return new TaskExecutorAdapter(executor).submit(task);
	}
}
