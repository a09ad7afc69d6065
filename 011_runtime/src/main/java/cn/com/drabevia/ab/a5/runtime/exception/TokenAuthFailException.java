package cn.com.drabevia.ab.a5.runtime.exception;

/** A request's token failed its check; carries the error code that is answered. */
public class TokenAuthFailException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String code;

	public TokenAuthFailException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
