package cn.com.drabevia.ab.a5.runtime.realm.process;

import java.util.Stack;

public class ProcessException extends RuntimeException {
	private String code;
	private String text;
	private Stack<ProcessStackTraceElement> stack;
	private ExceptionStack subExceptionStack;
	
	private static final long serialVersionUID = 7009030131846363749L;

	public ProcessException(String code, String message) {
		super(message);
		this.code = code;
		// The raw text is kept apart because getMessage returns a formatted string holding the
		// code.
		this.text = message;
	}

	public ProcessException(ILogSubject logSubject) {
		this(logSubject.getCode(), logSubject.getText());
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

	/** The process stack where the exception happened, outermost segment on top. */
	public void setStack(Stack<ProcessStackTraceElement> stack) {
		this.stack = stack;
	}

	public Stack<ProcessStackTraceElement> getStack() {
		return stack;
	}

	/** The exceptions of the sub-process that this exception reports. */
	public void setSubExceptionStack(ExceptionStack subExceptionStack) {
		this.subExceptionStack = subExceptionStack;
	}

	public ExceptionStack getSubExceptionStack() {
		return subExceptionStack;
	}

	/** The message, then one "\tat " line per process stack element from the top. */
	public String getStackTraceString() {
		StringBuilder sb = new StringBuilder(getMessage());
		if (stack != null) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				sb.append("\n\tat ").append(stack.get(i));
			}
		}
		return sb.toString();
	}

}
