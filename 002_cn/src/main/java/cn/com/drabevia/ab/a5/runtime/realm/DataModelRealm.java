/*
 * Realm that runs work synchronously on the caller's thread. exec runs the runnable at once,
 * isCurrent always reports true, and asyncExec and timerExec throw UnsupportedOperationException.
 * The name is a fixed prefix followed by the session context's name or the given name.
 */
package cn.com.drabevia.ab.a5.runtime.realm;

import cn.com.drabevia.ab.a5.runtime.context.Context;

import org.eclipse.core.databinding.observable.Realm;

public class DataModelRealm extends Realm {

	private static final String RUNNING_THERAD_NAME = "DataModelRealm@SCTX";

	private String name;

	public DataModelRealm(final Context sessionContext) {
		this.name = RUNNING_THERAD_NAME + sessionContext.getName();
	}

	public DataModelRealm(final String name) {
		this.name = RUNNING_THERAD_NAME + name;
	}

	public String getName() {
		return name;
	}

	public void asyncExec(Runnable runnable) {
		throw new UnsupportedOperationException("asyncExec");
	}

	@Override
	public void exec(final Runnable runnable) {
		runnable.run();
	}

	public boolean isCurrent() {
		return true;
	}

	public void timerExec(int milliseconds, Runnable runnable) {
		throw new UnsupportedOperationException("timerExec");
	}

	public void dispose() {
	}
}
