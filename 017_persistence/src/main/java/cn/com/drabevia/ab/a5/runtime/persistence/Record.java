/*
 * Holds one table row as ordered column-to-string values, plus the list of key columns. Each set
 * also records the column under its lower-cased name, so get can fall back to a case-insensitive
 * lookup when the exact spelling misses. The key accessors build on get and set.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Record implements Cloneable, Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Insertion-ordered, so getColumnList and getValueList keep the order in which columns were
	 * first set.
	 */
	private Map<String, String> data;
	/**
	 * Maps each lower-cased name to the last exact spelling set. If one name is set with two
	 * spellings, data keeps both values but this map keeps only the later spelling.
	 */
	private Map<String, String> dataColumnsMap;
	private List<String> keyColumns;
	private String tableName;

	public Record(String tableName) {
		this.data = new LinkedHashMap<String, String>();
		// 用于解决有些查询条件无法区分字段大小写的问题，如ORACLE，MYSQL下通过sql查询
		this.dataColumnsMap = new HashMap<String, String>();
		this.keyColumns = new ArrayList<String>();
		this.tableName = tableName;
	}

	/**
	 * Copies all three collections, so the clone's columns and keys can change independently of
	 * the original.
	 */
	public Record clone() throws CloneNotSupportedException {
		Record another = new Record(tableName);
		another.data = new LinkedHashMap<String, String>(data);
		another.dataColumnsMap = new HashMap<String, String>(dataColumnsMap);
		another.keyColumns = new ArrayList<String>(keyColumns);
		return another;
	}
	
	public String get(String column) {
		String result = data.get(column);

		// 用于解决有些查询条件无法区分字段大小写的问题，如ORACLE，MYSQL下通过sql查询
		if (result == null) {
			// For example, after set("USER_ID", "7"), get("user_id") misses in data, finds
			// "USER_ID" through the lower-cased map and returns "7".
			result = data.get(dataColumnsMap.get(column.toLowerCase()));
		}
		return result;
	}

	public List<String> getColumnList() {
		return new ArrayList<String>(data.keySet());
	}

	/**
	 * getKey, getKeyColumn and setKey throw IllegalStateException unless exactly one key column is
	 * set.
	 */
	public String getKey() {
		if (keyColumns.size() != 1) {
			throw new IllegalStateException("主键列数不为1");
		} else {
			return get(keyColumns.get(0));
		}
	}

	public String getKeyColumn() {
		if (keyColumns.size() != 1) {
			throw new IllegalStateException("主键列数不为1");
		} else {
			return keyColumns.get(0);
		}
	}

	/**
	 * Returns the live list, so changes made by the caller alter this record's keys.
	 */
	public List<String> getKeyColumns() {
		return keyColumns;
	}

	public List<String> getKeys() {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < keyColumns.size(); i++) {
			result.add(get(keyColumns.get(i)));
		}
		return result;
	}

	public String getTableName() {
		return tableName;
	}

	public List<String> getValueList() {
		return new ArrayList<String>(data.values());
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	public void set(String column, String value) {
		// 用于解决有些查询条件无法区分字段大小写的问题，如ORACLE，MYSQL下通过sql查询
		this.dataColumnsMap.put(column.toLowerCase(), column);
		data.put(column, value);
	}

	public void setKey(String key) {
		if (keyColumns.size() != 1) {
			throw new IllegalStateException("主键列数不为1");
		} else {
			set(keyColumns.get(0), key);
		}
	}

	public void setKeyColumn(String keyColumn) {
		List<String> list = new ArrayList<String>();
		list.add(keyColumn);
		this.keyColumns = list;
	}

	/**
	 * Stores the caller's list without copying it.
	 */
	public void setKeyColumns(List<String> keyColumns) {
		this.keyColumns = keyColumns;
	}

	/**
	 * keys must match keyColumns in count and order. Each element is cast to String, so a
	 * non-String key throws ClassCastException.
	 */
	public void setKeys(List<?> keys) {
		if (keys == null || keys.size() != keyColumns.size()) {
			throw new IllegalArgumentException("主键列数不一致");
		} else {
			for (int i = 0; i < keys.size(); i++) {
				set(keyColumns.get(i), (String)keys.get(i));
			}
		}
	}

	public int size() {
		return data.size();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(tableName).append(data.toString());
		return sb.toString();
	}
}
