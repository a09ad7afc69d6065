/*
 * Builds the persistence mapping of one reflected field and holds its table, column list,
 * category, key flag, per-column like-search flags and required flag. getMappingInfo first rules
 * out static and transient fields. It then prefers a class-level PojoMapping, whose table and
 * column names are derived from the class and field names. Only without one does it read a
 * field-level Mapping annotation, and a field with neither yields null.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class MappingInfo {
	
	private String category;
	private String[] columns;
	private boolean[] likeSearch;
	private boolean primaryKey;
	private boolean requisite;
	private String table;
	
	public static MappingInfo getMappingInfo(Field f) {
		// Static and transient fields are never mapped, even when annotated.
		if (Modifier.isTransient(f.getModifiers()) || Modifier.isStatic(f.getModifiers())) {
			return null;
		}
		// The class annotation wins over any Mapping placed on the field itself.
		PojoMapping mb = f.getDeclaringClass().getAnnotation(PojoMapping.class);
		if (mb != null) {
			String table = mb.table();
			// An empty table name is derived from the simple class name: each letter is uppercased
			// and an underscore goes before an uppercase letter that follows a lowercase one, so
			// UserInfo becomes TABLE_USER_INFO while URLPath becomes TABLE_URLPATH.
			if (table.length() == 0) {
				String typeName = f.getDeclaringClass().getSimpleName();
				StringBuffer sb = new StringBuffer("TABLE_");
				boolean lowerCaseEnding = false;
				for (char c: typeName.toCharArray()) {
					if (Character.isUpperCase(c)) {
						if (lowerCaseEnding) {
							sb.append('_');
						}
						sb.append(c);
						lowerCaseEnding = false;
					} else {
						sb.append(Character.toUpperCase(c));
						lowerCaseEnding = true;
					}
				}
				table = sb.toString();
			}
			String fieldName = f.getName();
			String columnName = null;
			// The column uses the same rule, so userName becomes COL_USER_NAME.
			StringBuffer sb = new StringBuffer("COL_");
			boolean lowerCaseEnding = false;
			for (char c: fieldName.toCharArray()) {
				if (Character.isUpperCase(c)) {
					if (lowerCaseEnding) {
						sb.append('_');
					}
					sb.append(c);
					lowerCaseEnding = false;
				} else {
					sb.append(Character.toUpperCase(c));
					lowerCaseEnding = true;
				}
			}
			columnName = sb.toString();
			
			boolean primayKey = false;
			// primaryKey lists Java field names, so matching is against the field name, not the
			// derived column.
			for (String pk: mb.primaryKey()) {
				if (fieldName.equals(pk)) {
					primayKey = true;
					break;
				}
			}
			
			// Derived mappings always have one column, an empty category, a single false
			// like-search flag and requisite false.
			return new MappingInfo(table, new String[] { columnName }, "", primayKey, new boolean[1], false);
		}
		Mapping m = f.getAnnotation(Mapping.class);
		if (m != null) {
			return new MappingInfo(m);
		}
		return null;
	}
	
	public MappingInfo(Mapping m) {
		table = m.table();
		columns = m.columns();
		category = m.category();
		primaryKey = m.primaryKey();
		likeSearch = m.likeSearch();
		requisite = m.requisite();
	}
	
	public MappingInfo(String table, String[] columns, String category, boolean primaryKey, boolean[] likeSearch, boolean requisite) {
		this.table = table;
		this.columns = columns;
		this.category = category;
		this.primaryKey = primaryKey;
		this.likeSearch = likeSearch;
		this.requisite = requisite;
	}
	
	public String getCategory() {
		return category;
	}
	
	public String[] getColumns() {
		return columns;
	}
	
	public boolean[] getLikeSearch() {
		return likeSearch;
	}
	
	public String getTable() {
		return table;
	}
	
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public boolean isRequisite() {
		return requisite;
	}
	
}
