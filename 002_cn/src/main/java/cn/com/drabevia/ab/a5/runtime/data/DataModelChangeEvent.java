/*
 * Event carrying a DataModelDiff for a DataModel source, dispatched to IDataModelChangeListener
 * instances that are registered under this class's TYPE key.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import org.eclipse.core.databinding.observable.IObservablesListener;
import org.eclipse.core.databinding.observable.ObservableEvent;

@Deprecated
public class DataModelChangeEvent extends ObservableEvent {

	private static final long serialVersionUID = -348518281903541758L;
	/**
	 * A bare Object used only for its identity as the listener-type key that getListenerType
	 * returns.
	 */
	static final Object TYPE = new Object();
	public DataModelDiff diff;

	public DataModelChangeEvent(DataModel source, DataModelDiff diff) {
		super(source);
		this.diff = diff;
	}

	/**
	 * A listener registered under TYPE that is not an IDataModelChangeListener makes this cast
	 * throw ClassCastException.
	 */
	@Override
	protected void dispatch(IObservablesListener listener) {
		((IDataModelChangeListener) listener).handleDataModelChange(this);
	}

	public DataModel getDataModel() {
		return (DataModel) getSource();
	}

	@Override
	protected Object getListenerType() {
		return TYPE;
	}
}
