/*
 * Stand-in for the ADPS data store client library (cn.com.drabevia.adps), which cannot be had:
 * the exception its calls throw.
 */
package cn.com.drabevia.adps;

public class AdpsException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdpsException(String message) {
		super(message);
	}
}
