package cn.com.drabevia.ab.a5.runtime.data;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 通用键值数据模型，用于存放交易内部数据
 */
public class AgreeDataModel<K,V> extends HashMap<K, V> {

    /**
     * A HashMap of trade data that also carries a second map, the duplicate, for temporary
     * values kept apart from the model itself (the "inner" view).
     */
    private static final long serialVersionUID = 5249883879153684928L;

    private final Map<K, V> admDuplicate = new HashMap<K, V>();

    public Map<K, V> getAdmDuplicate() {
        return admDuplicate;
    }

    /**
     * The value under key in the duplicate (the temporary variables, where 019's executers and
     * setAdmString/setAdmMap put theirs) when it holds one, else in the model itself.
     */
    @Override
    public V get(Object key) {
        V value = admDuplicate.get(key);
        return value != null ? value : super.get(key);
    }

    /**
     * With inner true the value under key in the model itself, else in the duplicate.
     */
    public V get(Object key, boolean inner) {
        return inner ? super.get(key) : admDuplicate.get(key);
    }

    /**
     * With inner true puts into the model itself, else into the duplicate; the previous value.
     */
    public V put(K key, V value, boolean inner) {
        return inner ? put(key, value) : admDuplicate.put(key, value);
    }

}
