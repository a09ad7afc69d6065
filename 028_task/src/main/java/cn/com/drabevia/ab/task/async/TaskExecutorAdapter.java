package cn.com.drabevia.ab.task.async;

import cn.com.drabevia.ab.task.TaskRejectedException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * {@link AsyncTaskExecutor} over an ExecutorService; a refused task is
 * reported as {@link TaskRejectedException}. The start timeout is not used.
 */
public class TaskExecutorAdapter implements AsyncTaskExecutor {

	private final ExecutorService executor;

	public TaskExecutorAdapter(ExecutorService executor) {
		this.executor = executor;
	}

	public void execute(Runnable task) {
		try {
			executor.execute(task);
		} catch (RejectedExecutionException ex) {
			throw new TaskRejectedException("Executor [" + executor
					+ "] did not accept task: " + task, ex);
		}
	}

	public void execute(Runnable task, long startTimeout) {
		execute(task);
	}

	public Future<?> submit(Runnable task) {
		try {
			return executor.submit(task);
		} catch (RejectedExecutionException ex) {
			throw new TaskRejectedException("Executor [" + executor
					+ "] did not accept task: " + task, ex);
		}
	}

	public <T> Future<T> submit(Callable<T> task) {
		try {
			return executor.submit(task);
		} catch (RejectedExecutionException ex) {
			throw new TaskRejectedException("Executor [" + executor
					+ "] did not accept task: " + task, ex);
		}
	}
}
