/*
 * An unchecked exception for a failed license check. As a RuntimeException it needs no throws
 * clause, and it can carry a cause.
 */
package cn.com.drabevia.ab.a5.runtime.exception;

/**
 * 
* <p>Description:
* 授权校验异常     
* </p>
 */
public class LicenseValidateFailException extends RuntimeException{
	private static final long serialVersionUID = -6809601444601323297L;
	
	public LicenseValidateFailException(String msg) {
		super(msg);
	}
	
	public LicenseValidateFailException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
}
