package cn.com.drabevia.ab.a4.pub.prerequisite;

/**
 * Outcome of a prerequisite's start or stop.
 */
public class Status {

	public static final int OK = 0;

	public static final Status OK_STATUS = new Status(OK, "ok", null);

	private final int severity;
	private final String message;
	private final Throwable exception;

	public Status(int severity, String message, Throwable exception) {
		this.severity = severity;
		this.message = message;
		this.exception = exception;
	}

	public String getMessage() {
		return message;
	}

	public Throwable getException() {
		return exception;
	}

	public boolean isOK() {
		return severity == OK;
	}

	@Override
	public String toString() {
		return "Status [severity=" + severity + ", message=" + message + "]";
	}
}
