package cn.com.drabevia.ab.a5.runtime.sdk;

import cn.com.drabevia.ab.a5.runtime.engine.process.VarMap;
import cn.com.drabevia.ab.a5.runtime.service.AnnotatedLFCInvoker;

import java.util.Map;

/**
 * The result of a synchronous LFC call: its end state (AnnotatedLFCInvoker.NORMAL_END or
 * EXCEPTION_END), the LFC's out args and, for a failed call, the cause.
 */
public class LogicResult {

	private final int state;

	private Map<String, Object> outputParams;

	private Throwable throwable;

	public LogicResult(int state) {
		this.state = state;
	}

	/** A failed result (EXCEPTION_END) with the given out args and an IllegalStateException of message as cause. */
	public static LogicResult newFailureResult(Map<String, Object> outputParams, String message) {
		LogicResult result = new LogicResult(AnnotatedLFCInvoker.EXCEPTION_END);
		result.outputParams = outputParams;
		result.throwable = new IllegalStateException(message);
		return result;
	}

	public int getState() {
		return state;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}

	public void setLfcOutArgs(VarMap lfcOutArgs) {
		this.outputParams = lfcOutArgs;
	}

	public Map<String, Object> getOutputParams() {
		return outputParams;
	}
}
