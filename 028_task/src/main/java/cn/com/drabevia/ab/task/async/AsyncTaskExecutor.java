package cn.com.drabevia.ab.task.async;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * 配置参数（默认值）
 * cn.com.drabevia.ab.task.EnabledTask=true
 * cn.com.drabevia.ab.task.TaskCorePoolSize=Runtime.getRuntime().availableProcessors() + 1
 * cn.com.drabevia.ab.task.TaskMaxPoolSize=Integer.MAX_VALUE
 * cn.com.drabevia.ab.task.TaskQueueSize=5
 * cn.com.drabevia.ab.task.TaskAliveTime=15
 * 线程名称：TaskExecutor1 之后TaskExecutor ++
 */
public interface AsyncTaskExecutor {
	/**
	 * 0
	 */
	long TIMEOUT_IMMEDIATE = 0;
	/**
	 * Long.MAX_VALUE
	 */
	long TIMEOUT_INDEFINITE = Long.MAX_VALUE;
	/**
	 * 提交任务
	 * @param task 任务
	 */
	void execute(Runnable task);
	/**
	 * 提交任务
	 * @param task 任务
	 * @param startTimeout 许可时间
	 */
	void execute(Runnable task, long startTimeout);
	/**
	 * 提交任务
	 * @param task 任务
	 * @return 未来
	 */
	Future<?> submit(Runnable task);
	/**
	 * 提交任务
	 * @param task 任务
	 * @return 未来
	 */
	<T> Future<T> submit(Callable<T> task);
}
