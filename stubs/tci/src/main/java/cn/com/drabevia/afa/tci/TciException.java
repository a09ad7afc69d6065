/*
 * Stand-in for the TCI RPC library's exception (cn.com.drabevia.afa.tci.TciException), which is
 * not to be had: raised when an invoker cannot be created or a call cannot be sent.
 */
package cn.com.drabevia.afa.tci;

public class TciException extends Exception {

	private static final long serialVersionUID = 1L;

	public TciException(String message) {
		super(message);
	}

	public TciException(String message, Throwable cause) {
		super(message, cause);
	}
}
