package cn.com.drabevia.ab.a5.runtime.engine.process;

import cn.com.drabevia.ab.a5.runtime.realm.ExceptionHandler;

/**
 * Ends a node with a process exception that is to be logged and stop the flow, rather than be
 * routed along the node's exception exit.
 */
public class ProcessExceptionHandler extends ExceptionHandler {

	private static final long serialVersionUID = 1L;

	private final Throwable throwable;

	public ProcessExceptionHandler(Throwable throwable) {
		this.throwable = throwable;
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
