/*
 * Stand-in for the NetSign signing SDK's cn.com.infosec.netsign.agent.exception.NetSignAgentException
 * (the SDK is not served anywhere): an agent-side failure carrying an error code.
 */
package cn.com.infosec.netsign.agent.exception;

public class NetSignAgentException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public NetSignAgentException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
