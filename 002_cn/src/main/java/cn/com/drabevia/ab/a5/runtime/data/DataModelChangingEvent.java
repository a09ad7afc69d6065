/*
 * Event carrying a DataModelDiff for a DataModel source before a change, dispatched to
 * IDataModelChangingListener instances registered under this class's TYPE key.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import org.eclipse.core.databinding.observable.IObservablesListener;
import org.eclipse.core.databinding.observable.ObservableEvent;

@Deprecated
public class DataModelChangingEvent extends ObservableEvent {

	private static final long serialVersionUID = 1678900064802893794L;
	static final Object TYPE = new Object();
	public DataModelDiff diff;
	/**
	 * Starts false; it is a public field, so a listener handling the event can set it on the event
	 * object it receives.
	 */
	public boolean veto = false;

	public DataModelChangingEvent(DataModel source, DataModelDiff diff) {
		super(source);
		this.diff = diff;
	}

	/**
	 * A listener registered under TYPE that is not an IDataModelChangingListener makes this cast
	 * throw ClassCastException.
	 */
	@Override
	protected void dispatch(IObservablesListener listener) {
		((IDataModelChangingListener) listener).handleDataModelChanging(this);
	}

	public DataModel getDataModel() {
		return (DataModel) getSource();
	}

	@Override
	protected Object getListenerType() {
		return TYPE;
	}

}
