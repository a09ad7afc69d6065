/*
 * Compares an old and a new DataModel and records which keys were added, changed and removed, with
 * the same three lists for the enum map and a map of new values. The comparing constructor fills
 * the lists and then calls saveStore, which packs them into a nested store map keyed by section.
 * loadStore does the reverse, turning nested maps back into dotted keys. Every getter calls sync
 * first, so an instance whose transient lists are unfilled rebuilds them from store on first use.
 * Old values are not kept, so the old-value getters return null.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * 记录数据模型的差异信息
 */

@Deprecated
public class DataModelDelta extends DataModelDiff {
	/*
	 * key是否相等的比较
	 * true相等
	 */
    private static final boolean equals(final Object left,final Object right) {
        // Two nulls are equal, null against non-null is not, and otherwise left.equals(right)
        // decides.
        return left == null?right==null:right!=null?left.equals(right):false;
    }
    
	/*
	 * 新环境中存在而老环境中不存在的key，统计为新增的key
	 */
	private transient List<String> addedKeys = new ArrayList<String>();
	/*
	 * 变化的key
	 */
	private transient List<String> changedKeys = new ArrayList<String>();
	
	/*
	 * 枚举项中新增key 
	 */
	private transient List<String> addedEnumKeys = new ArrayList<String>();
	/*
	 *枚举项中变化的key 
	 */
	private transient List<String> changedEnumKeys = new ArrayList<String>();
	/*
	 * 枚举项中删除的key
	 */
	private transient List<String> removedEnumKeys = new ArrayList<String>();
	/*
	 * key变化后的值
	 */
	private transient Map<String, Object> newValues = new HashMap<String, Object>();
	/*
	 * 枚举项中新增和变化的key变化后的值
	 */
	private transient Map<String, Object> newEnumValues = new HashMap<String, Object>();
	/*
	 * 新环境数据模型的版本
	 */
	private int newVersion;
	/*
	 * 老环境数据模型的版本
	 */
	private int oldVersion;
	/*
	 * 删除的key
	 */
	private transient List<String> removedKeys = new ArrayList<String>();
	/**
	 * 序列化内容
	 */
	private Map<String, Object> store;
	/*
	 * 是否已经进行了序列化
	 * true 已序列化
	 */
	private transient boolean synced = false;
	/**
	 * This field is static and shared by all instances. It must be set before the comparing
	 * constructor runs, because that constructor reads the agree.runtime.deltaUIModel property
	 * from it.
	 */
	private static ApplicationContext applicationContext;

	public static void setApplicationContext(ApplicationContext applicationContext) {
		DataModelDelta.applicationContext = applicationContext;
	}
	
	/**
	 * 还原
	 */
	private void sync() {
		// Both saveStore and loadStore set synced to true. The lists are only ever appended to, so
		// loading store a second time would add every key twice.
		if (synced) {
			return; // 已经sync过
		}
		loadStore();
	}
	
	/**
	 * This leaves store null and synced false, so the first getter call goes through loadStore,
	 * which reads store.
	 */
	public DataModelDelta() {
	}
	
	/**
	 * 比较两个数据模型，生成差异信息
	 * @param oldDataModel 老环境的数据模型
	 * @param newDataModel 新环境的数据模型
	 */
	DataModelDelta(DataModel oldDataModel, DataModel newDataModel) {
		oldVersion = oldDataModel.getVersion();
		newVersion = newDataModel.getVersion();
		List<String> newAllMemberNames = newDataModel.getAllMemberNames();
		List<String> oldAllMemberNames = oldDataModel.getAllMemberNames();
		/*
		 * 判断是否对UI插件的数据模型进行比较
		 */
    	Boolean deltaUIModel = applicationContext.getEnvironment().getProperty("agree.runtime.deltaUIModel", Boolean.class);
    	// A missing property counts as false, so META.UI. keys are filtered out unless the
    	// property is set to true.
    	deltaUIModel = CommonUtils.isNull(deltaUIModel)?false:deltaUIModel;
		if(!deltaUIModel){
			String prefix = "META.UI.";
			// Both name lists are filtered before the comparison, so META.UI. keys stay out of all
			// three result lists.
			doFilter(newAllMemberNames, prefix);
			doFilter(oldAllMemberNames, prefix);
		}
		/*
		 * 新环境中全部的key
		 */
		addedKeys.addAll(newAllMemberNames);
		/*
		 * 遍历老环境中全部的key
		 */
		for (String oldKey : oldAllMemberNames) {
			// List.remove drops the first match and reports whether it found one. After this loop,
			// addedKeys keeps only the names unique to the new model. For example, old [a, b] and
			// new [b, c] give b compared, a removed and c added.
			if (addedKeys.remove(oldKey)) {
				/*
				 * 老环境中和新环境中都有的key
				 */
				Object oldValue = oldDataModel.get(oldKey);
				Object newValue = newDataModel.get(oldKey);
				if (!equals(oldValue, newValue)) {
					/*
					 * 老环境中和新环境中不相等  为变化的key
					 */
					changedKeys.add(oldKey);
					newValues.put(oldKey, newValue);
				}
			} else {
				/*
				 * 老环境中存在，新环境中不存在  为删除的key
				 */
				removedKeys.add(oldKey);
			}
		}
		/*
		 * 遍历新增的key
		 */
		for (String newKey : addedKeys) {
			newValues.put(newKey, newDataModel.get(newKey));
		}
		/*
		 * 比较枚举项
		 */
		EnumMap oldMap = oldDataModel.getEnumMap();
		EnumMap newMap = newDataModel.getEnumMap();
		// This is the same pass as for plain keys: the names left in addedEnumKeys afterwards are
		// the enum keys that only the new map has.
		addedEnumKeys.addAll(newMap.keySet());
		for (Iterator<Map.Entry<String, Object>> iterator = oldMap.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, Object> entry = iterator.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			if (addedEnumKeys.remove(key)) {
				if (!equalEnumMap(value,newMap.get(key))) {
					changedEnumKeys.add(key);
					newEnumValues.put(key, newMap.get(key));
				}
			} else {
				removedEnumKeys.add(key);
			}
		}
		
		for (String newKey : addedEnumKeys) {
			newEnumValues.put(newKey, newMap.get(newKey));
		}
		// Packs the result into store and marks the instance synced, so later getters read the
		// lists directly.
		saveStore();
	}
	
	 /**
     * 过滤掉以指定前缀开头的key
     * @param list 数据模型中的key
     * @param prefix 要过滤的前缀
     */
    private void doFilter(List<String> list,String prefix){
    	// Removes through the iterator, which avoids a ConcurrentModificationException. The list
    	// passed in is changed in place.
    	Iterator<String> it = list.iterator();
    	while (it.hasNext()) {
        	String str = it.next();
			if(str.startsWith(prefix)){
				it.remove();
			}
		}
    }
    
    /**
     * 比较枚举项map
     * @param leftObj 老环境中的枚举项中的值 可能为String 可能为EnumMap
     * @param rightObj 新环境中的枚举项中的值
     * @return true 相等
     */
    private boolean equalEnumMap(Object leftObj,Object rightObj){
    	if(leftObj == null){
    		return rightObj == null;
    	}
    	if(rightObj == null){
    		return false;
    	}
    	// When both values are EnumMaps, they are compared one level deep, first by size and then
    	// entry by entry. Plain values such as Strings fall back to equals.
    	if(leftObj instanceof EnumMap && rightObj instanceof EnumMap){
    		EnumMap leftMap = (EnumMap)leftObj;
    		EnumMap rightMap = (EnumMap)rightObj;
    		if(leftMap.size() != rightMap.size()){
    			return false;
    		}
    		for (Iterator<Map.Entry<String, Object>> iterator = leftMap.entrySet().iterator(); iterator.hasNext();) {
    			Map.Entry<String, Object> entry = iterator.next();
    			String key = entry.getKey();
    			Object leftValue = entry.getValue();
    			if(!rightMap.contains(key) || !leftValue.equals(rightMap.get(key))){
    				return false;
    			}
    		}
    		return true;
    	}
    	if (leftObj.equals(rightObj)) {
			return true;
		} else {
			return false;
		}
    }

	/**
	 * Builds an empty delta at a single version. All lists stay empty, so store gets no sections
	 * and isEmpty returns true.
	 */
	DataModelDelta(int version) {
		newVersion = version;
		oldVersion = version;
		saveStore();
	}

	/*
	 * (non-Javadoc)
	 * @see cn.com.drabevia.ab.a5.runtime.data.DataModelDiff#getAddedKeys()
	 */
	@Override
	public List<String> getAddedKeys() {
		sync();
		return addedKeys;
	}

	/*
	 * (non-Javadoc)
	 * @see cn.com.drabevia.ab.a5.runtime.data.DataModelDiff#getChangedKeys()
	 */
	@Override
	public List<String> getChangedKeys() {
		sync();
		return changedKeys;
	}

	/*
	 * (non-Javadoc)
	 * @see cn.com.drabevia.ab.a5.runtime.data.DataModelDiff#getNewValue(java.lang.String)
	 */
	@Override
	public Object getNewValue(String key) {
		sync();
		return newValues.get(key);
	}

	/*
	 * (non-Javadoc)
	 * @see cn.com.drabevia.ab.a5.runtime.data.DataModelDiff#getOldValue(java.lang.String)
	 */
	@Override
	public Object getOldValue(String key) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see cn.com.drabevia.ab.a5.runtime.data.DataModelDiff#getRemovedKeys()
	 */
	@Override
	public List<String> getRemovedKeys() {
		sync();
		return removedKeys;
	}

	/**
	 * This is the inverse of saveToMap. A sub map holding "." mapped to null marks a nesting
	 * level, so its entries are walked with the key plus a dot as prefix, and the marker itself is
	 * skipped. For example, {a: {".": null, b: 1}} yields key a.b with value 1. Any other value,
	 * including a Map without the marker, becomes the value of fullKey.
	 */
	private void loadFromMap(String prefix, Map<String, Object> map,
							List<String> keys) {
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			if (".".equals(key)) {
				continue;
			}
			Object value = entry.getValue();
			String fullKey = prefix == null ? key : prefix + key;
			if (value instanceof Map) {
				Map<String, Object> sub = (Map<String, Object>) value;
				if (sub.containsKey(".") && sub.get(".") == null) {
					// 子关键字Map，需遍历
					loadFromMap(fullKey + ".", sub, keys);
					continue;
				}
			}
			keys.add(fullKey);
			newValues.put(fullKey, value);
		}
	}

	/**
	 * Sections that saveStore left out because they were empty come back as null here and are
	 * skipped.
	 */
	private void loadStore() {
		Map<String, Object> add = (Map<String, Object>) store.get("add");
		if (add != null) {
			loadFromMap(null, add, addedKeys);
		}
		Map<String, Object> change = (Map<String, Object>) store.get("change");
		if (change != null) {
			loadFromMap(null, change, changedKeys);
		}
		List<String> remove = (List<String>) store.get("remove");
		if (remove != null) {
			removedKeys.addAll(remove);
		}
		Map<String, Object> addedEnum = (Map<String, Object>) store.get("addEnum");
		if (addedEnum != null) {
			addedEnumKeys.addAll(addedEnum.keySet());
			// Each added or changed enum value is copied into a fresh EnumMap. A value that is not
			// a Map becomes an empty EnumMap.
			for (String key : addedEnumKeys) {
				Object o = addedEnum.get(key);
				EnumMap subMap = new EnumMap();
				newEnumValues.put(key, subMap);
				if (o instanceof Map) {
					Map<String, Object> map = (Map<String, Object>) o;
					subMap.putAll(map);
				}
			}
		}
		Map<String, Object> changedEnum = (Map<String, Object>) store
				.get("changeEnum");
		if (changedEnum != null) {
			changedEnumKeys.addAll(changedEnum.keySet());
			for (String key : changedEnumKeys) {
				Object o = changedEnum.get(key);
				EnumMap subMap = new EnumMap();
				newEnumValues.put(key, subMap);
				if (o instanceof Map) {
					Map<String, Object> map = (Map<String, Object>) o;
					subMap.putAll(map);
				}
			}
		}
		List<String> removedEnum = (List<String>) store.get("removeEnum");
		if (removedEnum != null) {
			removedEnumKeys.addAll(removedEnum);
		}
		synced = true;
	}
	
	/**
	 * 将key的计算结果封装到store内容中
	 */
	private void saveStore() {
		// A new LinkedHashMap is built on each call, so sections keep the order add, change,
		// remove, addEnum, changeEnum, removeEnum, and empty sections are left out.
		store = new LinkedHashMap<String, Object>();
		if (!addedKeys.isEmpty()) {
			Map<String, Object> add = new LinkedHashMap<String, Object>();
			store.put("add", add);
			for (String key : addedKeys) {
				saveToMap(add, key, newValues.get(key));
			}
		}
		if (!changedKeys.isEmpty()) {
			Map<String, Object> change = new LinkedHashMap<String, Object>();
			store.put("change", change);
			for (String key : changedKeys) {
				saveToMap(change, key, newValues.get(key));
			}
		}
		if (!removedKeys.isEmpty()) {
			// The removed-key list itself is put into store, not a copy.
			store.put("remove", removedKeys);
		}
		if (!addedEnumKeys.isEmpty()) {
			EnumMap addedEnumMap = new EnumMap();
			store.put("addEnum", addedEnumMap);
			for (String key : addedEnumKeys) {
				addedEnumMap.put(key, newEnumValues.get(key));
			}
		}
		if (!changedEnumKeys.isEmpty()) {
			EnumMap changedEnumMap = new EnumMap();
			store.put("changeEnum", changedEnumMap);
			for (String key : changedEnumKeys) {
				changedEnumMap.put(key, newEnumValues.get(key));
			}
		}
		if (!removedEnumKeys.isEmpty()) {
			store.put("removeEnum", removedEnumKeys);
		}
		synced = true;
	}
	
	/**
	 * @return the newVersion
	 */
	public int getNewVersion() {
		return newVersion;
	}

	/**
	 * @return the oldVersion
	 */
	public int getOldVersion() {
		return oldVersion;
	}

	/**
	 * Splits the key at each dot and walks into, or creates, one nested map per segment. Each new
	 * map is marked with "." mapped to null so loadFromMap can tell it from a value. For example,
	 * a.b.c with 5 in an empty map gives {a: {".": null, b: {".": null, c: 5}}}. A key starting
	 * with a dot is stored whole.
	 */
	private void saveToMap(Map<String, Object> map, String key, Object object) {
		Map<String, Object> walker = map;
		int dotIndex = -1;
		while ((dotIndex = key.indexOf('.')) > 0) {
			String prefix = key.substring(0, dotIndex);
			key = key.substring(dotIndex + 1);
			if (walker.containsKey(prefix)) {
				walker = (Map<String, Object>) walker.get(prefix);
			} else {
				Map<String, Object> sub = new LinkedHashMap<String, Object>();
				sub.put(".", null);
				walker.put(prefix, sub);
				walker = sub;
			}
		}
		walker.put(key, object);
	}

	/*
	 * (non-Javadoc)
	 * @see cn.com.drabevia.ab.a5.runtime.data.DataModelDiff#getAddedEnumKeys()
	 */
	@Override
	public List<String> getAddedEnumKeys() {
		sync();
		return addedEnumKeys;
	}

	/* (non-Javadoc)
	 * @see cn.com.drabevia.ab.a5.runtime.data.DataModelDiff#getChangedEnumKeys()
	 */
	@Override
	public List<String> getChangedEnumKeys() {
		sync();
		return changedEnumKeys;
	}

	/* (non-Javadoc)
	 * @see cn.com.drabevia.ab.a5.runtime.data.DataModelDiff#getRemovedEnumKeys()
	 */
	@Override
	public List<String> getRemovedEnumKeys() {
		sync();
		return removedEnumKeys;
	}

	/* (non-Javadoc)
	 * @see cn.com.drabevia.ab.a5.runtime.data.DataModelDiff#getNewEnumValue(java.lang.String)
	 */
	@Override
	public Object getNewEnumValue(String key) {
		sync();
		return newEnumValues.get(key);
	}

	/* (non-Javadoc)
	 * @see cn.com.drabevia.ab.a5.runtime.data.DataModelDiff#getOldEnumValue(java.lang.String)
	 */
	@Override
	public Object getOldEnumValue(String key) {
		return null;
	}

	@Override
	public String toString() {
		// Reads the fields without calling sync, so an unsynced instance prints empty lists.
		return "DataModelDelta [oldVersion=" + oldVersion + ", newVersion="
				+ newVersion + ", addedKeys=" + addedKeys + ", changedKeys="
				+ changedKeys + ", removedKeys=" + removedKeys
				+ ", newValues=" + newValues + ",addedEnumKeys=" + addedEnumKeys
				+ ",changedEnumKeys=" + changedEnumKeys + ",removedEnumKeys="
				+removedEnumKeys +",newEnumValues= "+newEnumValues+ "]";
	}

    public void setNewVersion(int newVersion) {
        this.newVersion = newVersion;
    }

    public void setOldVersion(int oldVersion) {
        this.oldVersion = oldVersion;
    }

}
