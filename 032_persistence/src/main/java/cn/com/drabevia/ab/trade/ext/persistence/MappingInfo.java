/*
 * Holds one field's mapping data: table, columns, category, key flag, like-search flags and
 * requisite flag. These are either copied from a Mapping annotation or built for a field whose
 * type carries PojoMapping. getMappingInfo is the entry point MappingAccessor calls for each
 * field, and afterwards the data is only read through the getters.
 */
package cn.com.drabevia.ab.trade.ext.persistence;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 字段映射数据模型，由{@link Mapping 字段映射注解} 解析而来。构造后即为只读。
 *
 */
public class MappingInfo {
    /**
     * Marks mapping data derived from a PojoMapping type; MappingAccessor checks for this subclass
     * so that such a field receives all records as a Record[].
     */
    public static class PojoMappingInfo extends MappingInfo {
        public PojoMappingInfo(String table, String[] columns, String category, boolean primaryKey, boolean[] likeSearch, boolean requisite) {
            super(table, columns, category, primaryKey, likeSearch, requisite);
        }
    }

    /**
     * Returns null for static or transient fields and for fields with neither annotation. A field
     * whose type carries PojoMapping takes precedence over any Mapping on the field itself.
     */
    public static MappingInfo getMappingInfo(Field f) {
        if (Modifier.isTransient(f.getModifiers()) || Modifier.isStatic(f.getModifiers())) {
            return null;
        }
        PojoMapping mb = f.getType().getAnnotation(PojoMapping.class);
        if (mb != null) {
            String table = mb.table();
            List<String> columnName = new ArrayList<String>();
            // Columns come from the Mapping annotations on the nested type's own fields, in
            // getDeclaredFields order. For example, fields mapped to {"ID"} and {"CITY","ZIP"}
            // give {"ID","CITY","ZIP"}.
            for (Field filed : f.getType().getDeclaredFields()) {
                Mapping m = filed.getAnnotation(Mapping.class);
                if (m != null) {
                    for (String colum : m.columns()) {
                        columnName.add(colum);
                    }
                }
            }
            boolean primayKey = false;
            if (mb.primaryKey().length > 0) {
                primayKey = true;
            }
            // The category is fixed to "", so such a field matches only when the requested or
            // adopted category is the empty string. likeSearch is a single false flag and
            // requisite is false.
            return new PojoMappingInfo(table, columnName.toArray(new String[columnName.size()]), "", primayKey, new boolean[1], false);
        }
        Mapping m = f.getAnnotation(Mapping.class);
        if (m != null) {
            return new MappingInfo(m);
        }
        return null;
    }

    /**
     * 类别
     */
    private String category;

    /**
     * 列名
     */
    private String[] columns;

    /**
     * 查询时是否使用模糊查询
     */
    private boolean[] likeSearch;

    /**
     * 主键
     */
    private boolean primaryKey;

    /**
     * 插入时是否需要校验字段
     */
    private boolean requisite;
    /**
     * 表名
     */
    private String table;

    /**
     * 构造函数
     *
     * @param m
     */
    public MappingInfo(Mapping m) {
        super();
        this.table = m.table();
        this.columns = m.columns();
        this.category = m.category();
        this.primaryKey = m.primaryKey();
        this.likeSearch = m.likeSearch();
        this.requisite = m.requisite();
    }

    public MappingInfo(String table, String[] columns, String category, boolean primaryKey, boolean[] likeSearch, boolean requisite) {
        super();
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
        // Returns the stored array itself, not a copy.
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
