/*
 * Unchecked exception that carries only a detail message, with no cause.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command;

public class AssertionFailedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AssertionFailedException(String detail) {
		super(detail);
	}
}
