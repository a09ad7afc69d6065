package cn.com.drabevia.ab.a5.runtime.data;

import org.eclipse.core.databinding.observable.IObservablesListener;
import org.eclipse.core.databinding.observable.value.ValueChangingEvent;

/**
 * 值变更监听器接口
 */
@Deprecated
public interface IValueChangingListener extends IObservablesListener {
	/**
	 * handle change
	 * 
	 * @param event
	 */
	public void handleValueChanging(ValueChangingEvent event);
}
