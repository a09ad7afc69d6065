package cn.com.drabevia.ab.a4.client.gui.adore.picture.exception;

/**
 * A text longer than its picture allows.
 */
public class OverLengthException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	public OverLengthException(String message) {
		super(message);
	}
}
