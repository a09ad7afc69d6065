package cn.com.drabevia.ab.a5.runtime.engine.annotation.control.domain;

/** What the controls run around one step gave: the throwable of the first that failed, or none. */
public class ControlResult {

	private Throwable throwable;

	public ControlResult(Throwable throwable) {
		this.throwable = throwable;
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
