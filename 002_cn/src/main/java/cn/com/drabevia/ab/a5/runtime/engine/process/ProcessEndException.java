package cn.com.drabevia.ab.a5.runtime.engine.process;

import cn.com.drabevia.ab.a5.runtime.realm.ProcessControlException;

/** Flow control: ends the segment's current task with the given end value. */
public class ProcessEndException extends ProcessControlException {

	private static final long serialVersionUID = 1L;

	private final String endValue;

	public ProcessEndException(String endValue) {
		this.endValue = endValue;
	}

	public String getEndValue() {
		return endValue;
	}
}
