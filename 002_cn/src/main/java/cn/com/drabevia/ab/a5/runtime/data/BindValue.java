/*
 * Observable value that can fall back to a parent BindValue: while its own value is null, reads
 * return the parent's value and the parent's change and stale events are passed on as its own. The
 * listeners on the parent follow the listeners on this value: the first listener added here hooks
 * the parent, removing the last one unhooks it, and setParent and dispose move or drop those
 * hooks. A non-null value set here hides the parent until it is set back to null.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.DisposeEvent;
import org.eclipse.core.databinding.observable.IDisposeListener;
import org.eclipse.core.databinding.observable.IObservablesListener;
import org.eclipse.core.databinding.observable.IStaleListener;
import org.eclipse.core.databinding.observable.ObservableTracker;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.StaleEvent;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;

public class BindValue<T> extends AbstractObservableValue {

	private BindValue<T> parent;

	private IDisposeListener parentDisposeListener = new IDisposeListener() {
		@Override
		public void handleDispose(DisposeEvent event) {
			// Once the parent is disposed it is dropped, so reads stop falling back to it and the
			// hooks on it are removed.
			setParent(null);
		}
	};

	private IStaleListener parentStaleListener = new IStaleListener() {
		@Override
		public void handleStale(StaleEvent staleEvent) {
			// The parent only decides what this value shows while its own value is null, so only
			// then is staleness passed on.
			if (value == null) {
				fireStale();
			}
		}
	};

	private IValueChangeListener parentValueChangeListener = new IValueChangeListener() {
		@Override
		public void handleValueChange(ValueChangeEvent event) {
			if (value == null) {
				fireValueChange(event.diff);
			}
		}
	};

	private volatile T value;

	public BindValue(Realm realm) {
		super(realm);
	}

	public BindValue(Realm realm, BindValue<T> parent) {
		super(realm);
		setParent(parent);
	}

	public BindValue(Realm realm, BindValue<T> parent, T newValue) {
		super(realm);
		assign(newValue);
		setParent(parent);
	}

	public BindValue(Realm realm, T newValue) {
		super(realm);
		assign(newValue);
	}

	private void assign(T newValue) {
		value = newValue;
	}

	@Override
	protected void addListener(Object listenerType, IObservablesListener listener) {
		boolean had = hasListeners();
		super.addListener(listenerType, listener);
		// The parent is hooked only when the count goes from none to some, so it never gets the
		// same three listeners twice.
		if (!had && hasListeners() && parent != null) {
			hook();
		}
	}

	@Override
	public synchronized void dispose() {
		setParent(null);
		super.dispose();
	}

	@Override
	public Object doGetValue() {
		Object result = value;
		if (result == null && parent != null) {
			// Suspends dependency tracking so that a tracked read of this value is not also
			// recorded as a read of the parent.
			ObservableTracker.setIgnore(true);
			try {
				result = parent.get();
			} finally {
				ObservableTracker.setIgnore(false);
			}
		}
		return result;
	}

	@Override
	public void doSetValue(Object value) {
		// Compares with the stored value, not the shown one: with own value null and parent "a",
		// setting "a" still stores it and fires a diff from "a" to "a".
		if (!equal(this.value, value)) {
			// The old side of the diff is the shown value, which may come from the parent, and so
			// matches what readers saw before.
			Object old = doGetValue();
			assign((T) value);
			fireValueChange(Diffs.createValueDiff(old, doGetValue()));
		}
	}

	private boolean equal(Object first, Object second) {
		if (first == null)
			return second == null;
		return first.equals(second);
	}

	public T get() {
		return (T) getValue();
	}

	@Override
	public Object getValueType() {
		// Null means the value carries no declared type.
		return null;
	}

	private void hook() {
		parent.addDisposeListener(parentDisposeListener);
		parent.addStaleListener(parentStaleListener);
		parent.addValueChangeListener(parentValueChangeListener);
	}

	@Override
	protected void removeListener(Object listenerType, IObservablesListener listener) {
		boolean had = hasListeners();
		super.removeListener(listenerType, listener);
		if (had && !hasListeners() && parent != null) {
			unhook();
		}
	}

	public void set(T t) {
		setValue(t);
	}

	public void setParent(BindValue<T> parent) {
		// Setting the same parent again returns early, so the hooks are not redone.
		if (this.parent == parent)
			return;
		// Hooks exist only while there are listeners, so only then does the old parent need
		// unhooking.
		if (this.parent != null && hasListeners()) {
			unhook();
		}
		this.parent = parent;
		if (this.parent != null && hasListeners()) {
			hook();
		}
	}

	@Override
	public String toString() {
		return String.valueOf(get());
	}

	private void unhook() {
		parent.removeDisposeListener(parentDisposeListener);
		parent.removeStaleListener(parentStaleListener);
		parent.removeValueChangeListener(parentValueChangeListener);
	}

}
