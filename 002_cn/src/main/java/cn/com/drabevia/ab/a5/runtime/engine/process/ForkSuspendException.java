package cn.com.drabevia.ab.a5.runtime.engine.process;

import cn.com.drabevia.ab.a5.runtime.realm.ProcessControlException;

/** Flow control: Suspends the origin segment while its forked branches run. */
public class ForkSuspendException extends ProcessControlException {

	private static final long serialVersionUID = 1L;

	public ForkSuspendException() {
	}
}
