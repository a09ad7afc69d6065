package cn.com.drabevia.ab.a5.runtime.model;

/**
 * The answer of the message push service (JSON): a status code (200 = sent), its message and
 * data.
 */
public class Result {

	private int code;

	private String message;

	private Object data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
