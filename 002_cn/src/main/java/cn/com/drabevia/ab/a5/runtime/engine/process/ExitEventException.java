package cn.com.drabevia.ab.a5.runtime.engine.process;

import cn.com.drabevia.ab.a5.runtime.realm.ProcessControlException;

/** Flow control: Ends the current event's flow. */
public class ExitEventException extends ProcessControlException {

	private static final long serialVersionUID = 1L;

	public ExitEventException() {
	}
}
