package cn.com.drabevia.ab.task;

import java.util.concurrent.RejectedExecutionException;

/**
 * Thrown when the task pool does not take a task (no pool, pool shut down, or
 * the pool refused it).
 */
public class TaskRejectedException extends RejectedExecutionException {

	private static final long serialVersionUID = 1L;

	public TaskRejectedException(String msg) {
		super(msg);
	}

	public TaskRejectedException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
