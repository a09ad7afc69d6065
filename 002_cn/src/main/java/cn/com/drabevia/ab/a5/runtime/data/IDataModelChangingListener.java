package cn.com.drabevia.ab.a5.runtime.data;

import org.eclipse.core.databinding.observable.IObservablesListener;

/**
 * 数据模型监听器接口
 */
@Deprecated
public interface IDataModelChangingListener extends IObservablesListener {
	/**
	 * handle change
	 * 
	 * @param event
	 */
	public void handleDataModelChanging(DataModelChangingEvent event);
}
