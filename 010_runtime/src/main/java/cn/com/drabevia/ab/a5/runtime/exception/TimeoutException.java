package cn.com.drabevia.ab.a5.runtime.exception;

/** A call that did not finish within its time limit. */
public class TimeoutException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TimeoutException(String message) {
		super(message);
	}
}
