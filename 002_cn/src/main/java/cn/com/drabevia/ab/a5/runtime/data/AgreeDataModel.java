package cn.com.drabevia.ab.a5.runtime.data;

import java.util.HashMap;

/**
 * @Description 通用键值数据模型，用于存放交易内部数据
 */
public class AgreeDataModel<K,V> extends HashMap<K, V> {

    /**
     * Adds no behaviour to HashMap; it only names the map type used for trade data.
     */
    private static final long serialVersionUID = 5249883879153684928L;

}
