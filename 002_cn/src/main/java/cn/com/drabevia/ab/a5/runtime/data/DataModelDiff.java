/*
 * Declares the read side of a data model difference and builds applyTo and isEmpty on the abstract
 * getters alone. applyTo writes the new values, deletes removed keys, and then does the same on
 * the enum map.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import java.util.List;

import org.eclipse.core.databinding.observable.IDiff;

/**
 * 数据模型差异信息
 */
@Deprecated
public abstract class DataModelDiff implements IDiff {

	public abstract List<String> getAddedKeys();

	public abstract List<String> getChangedKeys();

	public abstract List<String> getRemovedKeys();
	
	/**
	 * 添加的枚举项的key
	 * @return
	 */
	public abstract List<String> getAddedEnumKeys();

	/**
	 * 改变的枚举项的key
	 * @return
	 */
	public abstract List<String> getChangedEnumKeys();

	/**
	 * 删除的枚举项的key
	 * @return
	 */
	public abstract List<String> getRemovedEnumKeys();

	/**
	 * 枚举项变化后的值
	 * @return
	 */
	public abstract Object getNewEnumValue(String key);

	/**
	 * 枚举项变化前的值
	 * @return
	 */
	public abstract Object getOldEnumValue(String key);

	/**
	 * key变化前的值
	 * @param key
	 * @return
	 */
	public abstract Object getOldValue(String key);

	/**
	 * key变化后的值
	 * @param key
	 * @return
	 */
	public abstract Object getNewValue(String key);

	/**
	 * 将差异信息应用到数据模型上
	 * @param dataModel
	 */
	public void applyTo(DataModel dataModel) {
		// Added and changed keys are both written with getNewValue; only the removed keys are
		// deleted.
		for (String key : getAddedKeys()) {
			dataModel.set(key, getNewValue(key));
		}

		for (String key : getChangedKeys()) {
			dataModel.set(key, getNewValue(key));
		}

		for (String key : getRemovedKeys()) {
			dataModel.remove(key);
		}
		
		// Enum keys follow the same pattern against getEnumMap.
		for (String key : getAddedEnumKeys()) {
			dataModel.getEnumMap().put(key, getNewEnumValue(key));
		}
		
		for (String key : getChangedEnumKeys()) {
			dataModel.getEnumMap().put(key, getNewEnumValue(key));;
		}
		
		for (String key : getRemovedEnumKeys()) {
			dataModel.getEnumMap().remove(key);
		}
	}

	/**
	 * Returns true only when all six lists are empty; the versions play no part.
	 */
	public boolean isEmpty() {
		return getAddedKeys().isEmpty() && getRemovedKeys().isEmpty()
				&& getChangedKeys().isEmpty() && getAddedEnumKeys().isEmpty()
				&& getRemovedEnumKeys().isEmpty() && getChangedEnumKeys().isEmpty();
	}

}
