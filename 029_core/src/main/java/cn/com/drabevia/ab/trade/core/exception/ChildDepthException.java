/*
 * Checked exception with the four standard constructors; each passes its optional message and
 * cause unchanged to Exception.
 */
package cn.com.drabevia.ab.trade.core.exception;

public class ChildDepthException extends Exception {
	private static final long serialVersionUID = 1L;

	public ChildDepthException() {
		super();
	}

	public ChildDepthException(String message) {
		super(message);
	}

	public ChildDepthException(String message, Throwable cause) {
		super(message, cause);
	}

	public ChildDepthException(Throwable cause) {
		super(cause);
	}

}
