package cn.com.drabevia.ab.a5.runtime.exception;

/** A request body failed its validation (its check value does not match). */
public class DataValidateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DataValidateException(String message) {
		super(message);
	}
}
