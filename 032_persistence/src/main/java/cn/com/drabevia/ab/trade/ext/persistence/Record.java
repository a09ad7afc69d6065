/*
 * Holds one table row as an insertion-ordered column-to-value map, with its table name, primary
 * key column names and attached relations. set also records a lower-cased alias for each column so
 * get can find it in any case, and the key helpers read and write through get and set, so key
 * columns share that lookup.
 */
package cn.com.drabevia.ab.trade.ext.persistence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 描述：持久化记录实体类，表示数据库表的一条记录。
 * 
 */
public class Record implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 数据
	 */
	private Map<String, Object> data = new LinkedHashMap<String, Object>();

	/**
	 * data的字段-数据库表真实列名Mapping
	 */
	private Map<String, String> dataColumnsMap = new HashMap<String, String>();

	/**
	 * 主键字段
	 */
	private List<String> keyColumns = new ArrayList<String>();

	/**
	 * 表名
	 */
	private String tableName;

	/**
	 * 关联对象信息
	 */
	private Set<ReferenceInfo> referenceInfos = new HashSet<ReferenceInfo>();

	public Record(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public Record clone() throws CloneNotSupportedException {
		Record another = new Record(tableName);
		another.data = new LinkedHashMap<String, Object>(data);
		another.keyColumns = new ArrayList<String>(keyColumns);
		return another;
	}

	/**
	 * 
	 * 先按列名精确获取，取不到时再忽略大小写按已设置的列名获取
	 * 
	 */
	public Object get(String column) {

		// Exact-name lookup comes first, and a column stored with a null value falls through to
		// the case-insensitive lookup just like an absent one. Example: after set("UserId", 5),
		// get("USERID") misses here, then "userid" maps to "UserId" and 5 is returned; a name
		// never set maps to nothing and yields null.
		Object result = data.get(column);
		if (result == null) {
			result = data.get(dataColumnsMap.get(column.toLowerCase()));
		}
		return result;
	}

	public List<String> getColumnList() {
		// Built from the same insertion-ordered map as getValueList, so index i of both lists
		// refers to the same column.
		return new ArrayList<String>(data.keySet());
	}

	public Object getKey() {
		if (keyColumns.size() != 1) {
			throw new IllegalStateException("主键列数不为1");
		}
		return get(keyColumns.get(0));
	}

	public String getKeyColumn() {
		if (keyColumns.size() != 1) {
			throw new IllegalStateException("主键列数不为1");
		}
		return keyColumns.get(0);
	}

	public List<String> getKeyColumns() {
		return keyColumns;
	}

	public List<Object> getKeys() {
		List<Object> result = new ArrayList<Object>();
		for (int i = 0; i < keyColumns.size(); i++) {
			result.add(get(keyColumns.get(i)));
		}
		return result;
	}

	public String getTableName() {
		return tableName;
	}

	public List<Object> getValueList() {
		return new ArrayList<Object>(data.values());
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	public void set(String column, Object value) {
		// When two names differ only in case, the alias keeps the last one set: after set("Name",
		// 1) and set("NAME", 2), get("name") returns 2.
		dataColumnsMap.put(column.toLowerCase(), column);
		data.put(column, value);
	}

	public void setKey(Object key) {
		if (keyColumns.size() != 1) {
			throw new IllegalStateException("主键列数不为1");
		}
		set(keyColumns.get(0), key);
	}

	public void setKeyColumn(String keyColumn) {
		List<String> list = new ArrayList<String>();
		list.add(keyColumn);
		this.keyColumns = list;
	}

	public void setKeyColumns(List<String> keyColumns) {
		// Stores the caller's list itself, so later changes to that list change this record's key
		// columns.
		this.keyColumns = keyColumns;
	}

	public void setKeys(List<?> keys) {
		// Keys are matched to keyColumns by position; a null list or a count mismatch throws
		// before any value is written.
		if (keys == null || keys.size() != keyColumns.size()) {
			throw new IllegalArgumentException("主键列数不一致");
		}
		for (int i = 0; i < keys.size(); i++) {
			set(keyColumns.get(i), keys.get(i));
		}
	}

	public int size() {
		return data.size();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(tableName).append(data.toString());
		return sb.toString();
	}

	public void setReferenceInfo(ReferenceInfo referenceInfo) {
		// ReferenceInfo does not override equals or hashCode, so the set drops only the same
		// instance added twice.
		this.referenceInfos.add(referenceInfo);
	}

	public Set<ReferenceInfo> getReferenceInfo() {
		return referenceInfos;
	}
}
