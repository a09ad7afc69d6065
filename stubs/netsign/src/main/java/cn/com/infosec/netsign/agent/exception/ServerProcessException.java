/*
 * Stand-in for the NetSign signing SDK's cn.com.infosec.netsign.agent.exception.ServerProcessException
 * (the SDK is not served anywhere): a failure reported by the signing server, with its error code.
 */
package cn.com.infosec.netsign.agent.exception;

public class ServerProcessException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public ServerProcessException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
