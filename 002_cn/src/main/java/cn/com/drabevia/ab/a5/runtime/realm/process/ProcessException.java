package cn.com.drabevia.ab.a5.runtime.realm.process;

public class ProcessException extends RuntimeException {
	private String code;
	private String text;
	
	private static final long serialVersionUID = 7009030131846363749L;

	public ProcessException(String code, String message) {
		super(message);
		this.code = code;
		// The raw text is kept apart because getMessage returns a formatted string holding the
		// code.
		this.text = message;
	}

	public ProcessException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
		this.text = message;
	}

	// only the top three frames are kept
	@Override
	public StackTraceElement[] getStackTrace() {
		StackTraceElement[] ste = super.getStackTrace();
		int size = ste.length;
		// Example: a trace of 10 frames returns only frames 0 to 2.
		if(size > 3) {
			size = 3;
		}
		StackTraceElement[] newStackElement = new StackTraceElement[size];
		System.arraycopy(ste, 0, newStackElement, 0, size);
		return newStackElement;
	}
	
	@Override
	public String getMessage() {
	    return String.format("ErrorCode:%s，ErrorMsg:%s", this.getCode(),this.getText());
    }
	
	public String getText() {
		return text;
	}

	public String getCode() {
		return code;
	}

}
