/*
 * Unchecked service exception with an optional error code; only the message-and-code constructor
 * sets it, so getErrorCode returns null after either other constructor.
 */
package cn.com.drabevia.ab.a5.runtime.exception;

public class AbxServiceException  extends RuntimeException{
	
	private static final long serialVersionUID = 8908053060709359472L;
	
	private String errorCode ;
	
	public AbxServiceException(String errorMsg, String errorCode) {
		super(errorMsg);
		this.errorCode = errorCode;
	}

	public AbxServiceException(String errorMsg, Throwable cause) {
		super(errorMsg, cause);
	}
	
	public AbxServiceException() {
	}

	public String getErrorCode() {
		return errorCode;
	}
	
}
