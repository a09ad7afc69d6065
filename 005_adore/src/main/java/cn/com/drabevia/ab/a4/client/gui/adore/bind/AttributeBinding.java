/*
 * Binds one key of a UIModel to one member of a DataModel through the DataBindingContext of its
 * owning ComponentBinding. Callers chain ui() and data(), optionally set converters and the
 * default flags, then call commit(). commit() first synchronizes the two values once, in an order
 * chosen by the override flag, and then registers a two-way binding. dispose() removes that
 * binding and detaches the UI observable's property listener.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.bind;

import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.ValueDiff;

public class AttributeBinding {
	private ComponentBinding componentBinding;
	private IObservableValue uiValue;
	private IObservableValue dataValue;
	private Binding realBinding;
	/**
	 * Reads the value inside its own realm, and the one-slot array carries the result out of the
	 * Runnable. targetToModel picks the converter: reading uiValue with true passes through
	 * targetToModelConverter, and without a converter the raw value is returned.
	 */
	private Object safeGetValue(final IObservableValue value,
			final boolean targetToModel) {
		final Object[] result = new Object[1];
		Realm.runWithDefault(value.getRealm(), new Runnable() {
			public void run() {
				if (targetToModel) {
					if(targetToModelConverter!=null){
						
						result[0] =  targetToModelConverter.convert(value.getValue());
					}
					else
					{
						result[0] = value.getValue();
					}
				} else {
					if(modelToTargetConverter!=null){
						
						result[0] =  modelToTargetConverter.convert(value.getValue());
					}
					else
					{
						result[0] = value.getValue();
					}
				}
			}

		});
		return result[0];

	}
	/**
	 * Writes inside the observable's realm, made the default realm for the call.
	 */
	private static void safeSetValue(final IObservableValue value,
			final Object o) {
		Realm.runWithDefault(value.getRealm(), new Runnable() {
			public void run() {
				value.setValue(o);
			}
		});

	}
	private String defaultStr="";
	private ValueConverter  targetToModelConverter;
	private ValueConverter modelToTargetConverter;
	/**
	 * When true, a data value that is still null after synchronization is set to defaultStr, which
	 * is the empty string.
	 */
	private boolean useDefault=false;
	/**
	 * When true, commit copies data to UI before UI to data, so the data model's value wins;
	 * otherwise the UI value wins.
	 */
	private boolean overrideControlDefaultValueWithDataModelValue = false;
	public AttributeBinding setUseDefault(boolean useDefault) {
		this.useDefault = useDefault;
		return this;
	}
	public AttributeBinding setOverrideControlDefaultValueWithDataModelValue(
			boolean overrideControlDefaultValueWithDataModelValue) {
		this.overrideControlDefaultValueWithDataModelValue = overrideControlDefaultValueWithDataModelValue;
		return this;
	}
	public AttributeBinding(ComponentBinding componentBinding) {
		this.componentBinding = componentBinding;
	}

	public void commit() {
		commit(null, null);
	}

	public void commit(UpdateValueStrategy targetToModel,
			UpdateValueStrategy modelToTarget) {
		// Without both ui() and data(), commit does nothing and no binding is registered.
		if(this.uiValue==null || this.dataValue== null)
		{
			return;
		}
		if (this.overrideControlDefaultValueWithDataModelValue) {
			Object tmp = safeGetValue(dataValue, false);
			if (tmp != null) {
				// Null values are never copied, and Object[] values are not written into the UI
				// value.
				if(!(tmp instanceof Object[])){
					
					safeSetValue(uiValue, tmp);
				}
			}
			// Reads the UI back through targetToModelConverter, so the data side receives the
			// converted form of whatever now sits in the UI.
			tmp = safeGetValue(uiValue, true);
			if (tmp != null) {
				safeSetValue(dataValue, tmp);
			}
		} else {
			Object tmp = safeGetValue(uiValue, true);
			if (tmp != null) {
				safeSetValue(dataValue, tmp);
			}
			tmp = safeGetValue(dataValue, false);
			if (tmp != null) {
				if(!(tmp instanceof Object[])){
				safeSetValue(uiValue, tmp);
				}
			}
		}
		// Read through modelToTargetConverter, so a converter that returns null also triggers the
		// default.
		if ((safeGetValue(dataValue, false)) == null) {
			if(useDefault){
					safeSetValue(dataValue, defaultStr);
			}
		}
		// The strategies are passed as given, so commit() with no arguments leaves both directions
		// to the library's defaults.
		realBinding = componentBinding.getDataBindingContext().bindValue(
				uiValue, dataValue, targetToModel, modelToTarget);
		// Every commit adds to the list and creates a new binding, so committing twice yields two
		// bindings.
		componentBinding.attributeBindingList.add(this);
	}

	public AttributeBinding data(final DataModel dataModel, final String dataKey) {
		Realm.runWithDefault(dataModel.getRealm(), new Runnable() {
			
				public void run() {
					// The member is looked up inside the data model's realm.
					dataValue = dataModel.getMember(dataKey,true);			
		}

	});
		return this;
	}
	
	public void dispose()
	{
		if(this.realBinding!=null)
		{
			this.componentBinding.getDataBindingContext().removeBinding(this.realBinding);
		}
		if(this.uiValue!=null)
		{
			this.uiValue.dispose();
		}
	}
	public AttributeBinding ui(final UIModel uiModel, final String uiKey) {		
		// Observable view of uiKey on uiModel; its listener is registered at construction and
		// removed in dispose().
		uiValue = new AbstractObservableValue() {
			PropertyChangeListener propListener;
			{
				propListener  = (new PropertyChangeListener() {						
					public void propertyChange(PropertyChangeEvent evt) {
						// Only changes to uiKey are forwarded; the diff is fired through the
						// observable's realm so listeners run there.
						if (uiKey.equals(evt.getPropertyName())) {
							uiFireChange(Diffs.createValueDiff(evt
									.getOldValue(), evt.getNewValue()));
						}
					}
				});
				uiModel.addPropertyChangeListener(propListener);
					}

			@Override
			public synchronized void dispose() {
				super.dispose();
				uiModel.removePropertyChangeListener(propListener);
			}

			protected Object doGetValue() {
				return uiModel.getValue(uiKey);
			}

			protected void doSetValue(Object value) {
				uiModel.setValue(uiKey, value);
			}

			// Null declares the value as untyped.
			public Object getValueType() {
				return null;
			}

			private void uiFireChange(final ValueDiff valueDiff) {
				this.getRealm().exec(new Runnable() {
					public void run() {
						fireValueChange(valueDiff);
					}
				});
			}
		};
		return this;
	}
	public IObservableValue getUIValue(){
		return this.uiValue;
	}
	public IObservableValue getDataValue(){
		return this.dataValue;
	}
	public ValueConverter getTargetToModelConverter() {
		return targetToModelConverter;
	}
	public void setTargetToModelConverter(ValueConverter targetToModelConverter) {
		this.targetToModelConverter = targetToModelConverter;
	}
	public ValueConverter getModelToTargetConverter() {
		return modelToTargetConverter;
	}
	public void setModelToTargetConverter(ValueConverter modelToTargetConverter) {
		this.modelToTargetConverter = modelToTargetConverter;
	}
}
