package cn.com.drabevia.ab.a5.runtime.data;

import org.eclipse.core.databinding.observable.IObservablesListener;

/**
 * 数据模型发生变化事件接口
 */
@Deprecated
public interface IDataModelChangeListener extends IObservablesListener {
	/**
	 * handle change
	 * 
	 * @param event
	 */
	public void handleDataModelChange(DataModelChangeEvent event);
}
