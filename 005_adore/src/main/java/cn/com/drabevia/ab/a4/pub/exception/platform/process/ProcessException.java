package cn.com.drabevia.ab.a4.pub.exception.platform.process;

import cn.com.drabevia.ab.a5.runtime.realm.process.RuntimeLogSubject;

/**
 * A failure of a client process, classed by its runtime log subject; it is the runtime's
 * ProcessException with the subject's code and text.
 */
public class ProcessException extends cn.com.drabevia.ab.a5.runtime.realm.process.ProcessException {

	private static final long serialVersionUID = 1L;

	private final RuntimeLogSubject subject;

	public ProcessException(RuntimeLogSubject subject, Throwable cause) {
		super(subject.getCode(), subject.getText(), cause);
		this.subject = subject;
	}
}
