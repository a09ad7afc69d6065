package cn.com.drabevia.ab.a4.pub.runtime.realm;

import org.eclipse.core.databinding.observable.Realm;

/**
 * The realm of the client's UI bindings: work runs at once on the calling thread, the same way
 * the runtime's DataModelRealm runs data-model work, so bindings between views and data models
 * update in step.
 */
public class BindingRealm extends Realm {

	private volatile boolean disposed;

	@Override
	public boolean isCurrent() {
		return !disposed;
	}

	@Override
	protected void syncExec(Runnable runnable) {
		runnable.run();
	}

	@Override
	public void asyncExec(Runnable runnable) {
		runnable.run();
	}

	public void dispose() {
		disposed = true;
	}
}
