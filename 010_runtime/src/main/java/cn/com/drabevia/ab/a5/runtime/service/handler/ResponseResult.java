package cn.com.drabevia.ab.a5.runtime.service.handler;

import java.util.HashMap;
import java.util.Map;

/**
 * The answer of one service call: the error code and message the flow set, extra entries for the
 * answer's OutArgs, and the serialized result that is written back to the caller.
 */
public class ResponseResult {

	private String errorCode;

	private String message;

	private Map<String, Object> other = new HashMap<String, Object>();

	private String result;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Map<String, Object> getOther() {
		return other;
	}

	/** Replaces the extra entries with those of other (none when null). */
	public void clearAndPutAll(Map<String, Object> other) {
		this.other.clear();
		if (other != null) {
			this.other.putAll(other);
		}
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
