/*
 * Converts between annotated context objects and Record/Where values, field by field. Each method
 * scans the object's declared fields and keeps those with a MappingInfo in the requested category.
 * A null category adopts the category of the first mapped field encountered. For each kept field
 * it looks up an Accesslet by field type in a shared registry filled through addAccesslet. It then
 * moves the field's per-column strings into or out of Records, or into Where conditions. An
 * Accesslet that supports multiple records turns one field into several records.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mapping中上下文对象和Record中两者间的数据转换管理类.
 * 
 * 
 */
@SuppressWarnings("unchecked")
public class MappingAccessor {

    /**
     * Mapping中上下文对象和Record中两者间的转换器.
     */
    public interface Accesslet {
        /**
         * 是否支持对多条记录的计算.
         * 
         * @return 是否支持对多条记录的计算.
         */
        boolean supportMultipleRecords();


        /**
         * 获取field字段对应表column中的所有数据.
         * 
         * @param context 上下文对象
         * @param field 对应的field字段
         * @param checkRequisite 是否验证字段必须性
         * @return 指定field字段对应的columns数据
         */
        String[] getValues(Object context, Field field, boolean checkRequisite) throws Exception;


        /**
         * 替换field字段对应表column中的所有数据.
         * 
         * @param context 上下文对象
         * @param field 对应的field字段
         * @param values 指定field字段对应的columns数据
         */
        void setValues(Object context, Field field, String[] values) throws Exception;


        /**
         * 获取field字段对应表column中的所有多组数据.
         * 
         * @param context 上下文对象
         * @param field 对应的field字段
         * @param checkRequisite
         * @return 指定field字段对应的多组columns数据
         */
        String[][] getMultipleRecordsValues(Object context, Field field, boolean checkRequisite) throws Exception;


        /**
         * 替换field字段对应表column中的所有多组数据.
         * 
         * @param context 上下文对象
         * @param field 对应的field字段
         * @param recordsValues 指定field字段对应的多组columns数据
         */
        void setMultipleRecordsValues(Object context, Field field, String recordsValues[][]) throws Exception;

    }

    /**
     * Eagerly created singleton. Its registry is a plain HashMap, so registration is expected to
     * finish before conversions run concurrently.
     */
    private static MappingAccessor instance = new MappingAccessor();


    /**
     * MappingAccessor实例获取
     * 
     * @return MappingAccessor实例
     */
    public static MappingAccessor getInstance() {
        return instance;
    }

    /**
     * Keyed by exact field class. Lookups fall back to superclasses, and in parseRecords also to
     * directly declared interfaces.
     */
    private Map<Class<?>, Accesslet> accessletMap = new HashMap<Class<?>, Accesslet>();


    private MappingAccessor() {

    }


    /**
     * 指定field字段类型的对应的数据获取与设置.
     * 
     * @param fieldClass 指定field字段
     * @param accessor 指定的转换器用于一个field对应多个column的数据转换
     */
    public void addAccesslet(Class<?> fieldClass, Accesslet accessor) {
        // Registering the same class again replaces the earlier Accesslet.
        accessletMap.put(fieldClass, accessor);
    }


    /**
     * 将Record中的数据填充到到上下文对象中相应的field字段.
     * 
     * @param context 上下文对象
     * @param category 映射分类
     * @param r 指定的Record
     * @exception IllegalArgumentException 字段转换时类型不匹配
     */
    public void fillRecord(Object context, String category, Record r) throws IllegalArgumentException {
        // Wraps the single record so that both paths share fillRecords.
        List<Record> list = new ArrayList<Record>(1);
        list.add(r);
        fillRecords(context, category, list);
    }


    /**
     * 将records中的数据填充到到上下文对象中相应的field字段.
     * 
     * @param context 上下文对象
     * @param category 映射分类
     * @param records 用于数据填充的Record列表
     * @exception IllegalArgumentException 字段转换时类型不匹配
     */
    public void fillRecords(Object context, String category, List<Record> records) throws IllegalArgumentException {
        // With no records to fill from, the context object is left untouched.
        if (records == null || records.isEmpty()) {

            return;
        }
        String tableName = null;
        for (Field f : context.getClass().getDeclaredFields()) {
            MappingInfo m = MappingInfo.getMappingInfo(f);
            if (m == null) {
                continue;
            }

            // The first mapped field fixes the category, so later fields of other categories are
            // skipped.
            if (category == null) {
                category = m.getCategory();
            }

            if (!category.equals(m.getCategory())) {
                continue;
            }

            if (tableName == null) {
                tableName = m.getTable();
            }

            f.setAccessible(true);

            Class<?> type = f.getType();
            Accesslet accessor = null;
            // Walks from the declared type up through superclasses. Reaching Object without a
            // match throws. For a field of a subclass of a registered type, the subclass misses
            // and its parent matches.
            while (accessor == null) {
                accessor = accessletMap.get(type);
                if (accessor == null && type == Object.class) {
                    throw new IllegalArgumentException("无法找到类型为" + f.getType() + "的访问器.");
                }
                type = type.getSuperclass();
            }

            String[] columns = m.getColumns();
            // Single-value accesslets read only the first record; any further records are ignored
            // for this field.
            if (!accessor.supportMultipleRecords()) {
                Record r = records.get(0);
                String[] values = new String[columns.length];
                for (int j = 0; j < columns.length; j++) {
                    values[j] = r.get(columns[j]);
                }

                try {
                    accessor.setValues(context, f, values);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalArgumentException(e.getMessage());
                }
                continue;
            }

            // Builds one row per record, each holding that record's values for this field's
            // columns in mapping order.
            String[][] recordsValues = new String[records.size()][];
            for (int i = 0; i < records.size(); i++) {
                Record r = records.get(i);
                String[] values = new String[columns.length];
                for (int j = 0; j < columns.length; j++) {
                    values[j] = r.get(columns[j]);
                }
                recordsValues[i] = values;

            }

            try {
                accessor.setMultipleRecordsValues(context, f, recordsValues);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage());
            }

        }
    }


    /**
     * 将上下文对象中的数据转化为Record.
     * 
     * @param context 上下文对象
     * @param category 映射分类
     * @param ignoreEmpty 是否忽略空字符串字段
     * @param checkRequisite 是否检查字段必要性
     * @return 转换得到的Record
     * @exception IllegalArgumentException 字段转换时类型不匹配
     */
    public Record parseRecord(Object context, String category, boolean ignoreEmpty, boolean checkRequisite)
                    throws IllegalArgumentException {
        // Fails instead of returning null, although parseRecords already throws when it produces
        // no usable record.
        List<Record> list = parseRecords(context, category, ignoreEmpty, checkRequisite);
        if (list.size() > 0) {
            return list.get(0);
        }
        throw new IllegalArgumentException("不存在记录数据");
    }


    /**
     * 将上下文对象中的数据转化为Record列表.
     * 
     * @param context 上下文对象
     * @param category 映射分类
     * @param ignoreEmpty 是否忽略空字符串字段
     * @param checkRequisite 是否检查字段必要性
     * @return 转换得到的Record列表
     * @exception IllegalArgumentException 字段转换时类型不匹配
     */
    public List<Record> parseRecords(Object context, String category, boolean ignoreEmpty, boolean checkRequisite)
                    throws IllegalArgumentException {
        List<Record> recordList = new ArrayList<Record>();
        String tableName = null;
        // Gathers the key columns of every primary-key field in the category. The combined list is
        // assigned to all produced records at the end.
        List<String> keyColumns = new ArrayList<String>();

        for (Field f : context.getClass().getDeclaredFields()) {
            MappingInfo m = MappingInfo.getMappingInfo(f);
            if (m == null) {
                continue;
            }

            if (category == null) {
                category = m.getCategory();
            }

            if (!category.equals(m.getCategory())) {
                continue;
            }

            // Key columns are collected after the category filter, so only primary keys of this
            // category are set on the Records.
            if (m.isPrimaryKey()) {
                for (String column : m.getColumns()) {
                    keyColumns.add(column);
                }
            }

            if (tableName == null) {
                tableName = m.getTable();
            }
            // Record 0 is created for the first field that passes the filters. Later multi-record
            // fields clone it to grow the list.
            if (recordList.isEmpty()) {
                Record record = new Record(tableName);
                recordList.add(record);
            }

            f.setAccessible(true);

            Class<?> type = f.getType();
            Accesslet accesslet = accessletMap.get(type);

            // Before walking superclasses, the field type's directly declared interfaces are
            // tried. A field declared as HashMap therefore finds the Map accesslet.
            for (int i = 0; accesslet == null && i < type.getInterfaces().length; i++) {
                accesslet = accessletMap.get(type.getInterfaces()[i]);
            }

            // Fallback walk up the superclass chain. Its first pass re-checks the declared type,
            // and reaching Object without a match throws.
            while (accesslet == null) {
                accesslet = accessletMap.get(type);
                if (accesslet == null && type == Object.class) {
                    throw new IllegalArgumentException("无法找到类型为" + f.getType() + "的访问器.");
                }
                type = type.getSuperclass();
            }
            if (accesslet.supportMultipleRecords()) {
                try {
                    // Here the raw checkRequisite flag is passed, whereas the single-value path
                    // below combines it with the field's requisite setting.
                    String[][] recordsValues = accesslet.getMultipleRecordsValues(context, f, checkRequisite);
                    for (int j = 0; j < recordsValues.length; j++) {
                        String[] rValues = recordsValues[j];
                        if (rValues.length != m.getColumns().length) {
                            throw new IllegalArgumentException("字段'" + f.getName() + "'映射列数与其获取的数组尺寸不一致");
                        }

                        Record record;
                        // Rows beyond the current list size clone record 0. Each clone therefore
                        // starts with whatever record 0 holds at that moment, including this
                        // field's row-0 values, and then gets row j written over it.
                        if (j < recordList.size()) {
                            record = recordList.get(j);
                        } else {
                            record = recordList.get(0).clone();
                            recordList.add(record);
                        }

                        for (int x = 0; x < rValues.length; x++) {
                            String value = rValues[x];
                            // With ignoreEmpty, an empty string is not written; null values are
                            // still written.
                            if (value != null && value.length() == 0 && ignoreEmpty) {
                                continue;
                            }
                            record.set(m.getColumns()[x], value);
                        }
                    }
                    // If the field yielded nothing and record 0 is still empty, its columns are
                    // set to "" so the record carries them. This does not happen when ignoreEmpty
                    // is set.
                    if (recordList.size() == 1 && recordList.get(0).isEmpty() && !ignoreEmpty) {
                        for (String column : m.getColumns()) {
                            recordList.get(0).set(column, "");
                        }   
                    }
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
                continue;
            }
            String[] values;
            try {
                // The requisite check applies only when the caller asks for it and the mapping
                // marks the field as requisite.
                values = accesslet.getValues(context, f, checkRequisite && m.isRequisite());
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }

            if (values.length != m.getColumns().length) {
                throw new IllegalArgumentException("字段'" + f.getName() + "'映射列数与其获取的数组尺寸不一致");
            }

            // Each value is written to every record gathered so far. A single-value field after a
            // multi-record field thus repeats its value in all rows. One placed earlier reaches
            // later rows only through the cloning of record 0.
            for (int i = 0; i < values.length; i++) {
                if ((values[i] != null && values[i].length() != 0) || !ignoreEmpty) {
                    for (Record r : recordList) {
                        r.set(m.getColumns()[i], values[i]);
                    }
                }
            }
        }

        // A category with no mapped fields, or one whose values were all skipped, is rejected
        // instead of producing an empty record.
        if (recordList.isEmpty() || recordList.get(0).isEmpty()) {
            throw new IllegalArgumentException("上下文对象没有可用数据");
        }

        // Each record gets the same key column list.
        for (Record r : recordList) {
            r.setKeyColumns(keyColumns);
        }

        return recordList;
    }


    /**
     * 将上下文对象转化为Where.
     * 
     * @param context 上下文对象
     * @param category 映射分类
     * @return 转换得到的Where
     * @exception IllegalArgumentException 字段转换时类型不匹配
     */
    public Where parseWhere(Object context, String category) throws IllegalArgumentException {
        // Two conditions are built side by side: one from primary-key fields only, one from every
        // mapped field with a value.
        Where whereOfPrimaryKey = null;
        Where whereOfAllColumns = null;

        String tableName = null;
        for (Field f : context.getClass().getDeclaredFields()) {
            MappingInfo m = MappingInfo.getMappingInfo(f);
            if (m == null) {
                continue;
            }

            if (category == null) {
                category = m.getCategory();
            }

            if (!category.equals(m.getCategory())) {
                continue;
            }

            if (tableName == null) {
                tableName = m.getTable();
            }

            // Both Where objects are created together on the first field in the category and use
            // its table name.
            if (whereOfPrimaryKey == null || whereOfAllColumns == null) {
                whereOfPrimaryKey = new Where(tableName);
                whereOfAllColumns = new Where(tableName);
            }
            f.setAccessible(true);

            Class<?> type = f.getType();
            Accesslet accessor = null;
            while (accessor == null) {
                accessor = accessletMap.get(type);
                if (accessor == null && type == Object.class) {
                    throw new IllegalArgumentException("无法找到类型为" + f.getType() + "的访问器.");
                }
                type = type.getSuperclass();
            }

            String[] values;
            try {
                // Requisite checks are always off here, since a Where only uses the values that
                // are present.
                values = accessor.getValues(context, f, false);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            if (values.length != m.getColumns().length) {
                throw new IllegalArgumentException("字段'" + f.getName() + "'映射列数与其获取的数组尺寸不一致");
            }

            for (int i = 0; i < values.length; i++) {
                // Null or empty values add no condition, so unset fields do not restrict the
                // match.
                if (values[i] == null || values[i].length() == 0) {
                    continue;
                }
                
                // likeSearch is read per column, falling back to its first element when shorter.
                // With likeSearch {true} and columns {a, b}, both columns use LIKE; an empty array
                // means EQUAL.
                boolean like = false;
                if (m.getLikeSearch().length > i) {
                    like = m.getLikeSearch()[i];
                } else if (m.getLikeSearch().length > 0) {
                    like = m.getLikeSearch()[0];
                }

                Where.Condition condition = like ? Where.Condition.LIKE : Where.Condition.EQUAL;
                whereOfAllColumns.addEntry(m.getColumns()[i], condition, values[i]);
                if (m.isPrimaryKey()) {
                    whereOfPrimaryKey.addEntry(m.getColumns()[i], condition, values[i]);
                }
            }

        }

        // When any primary-key value was present, only those key conditions are returned;
        // otherwise every non-empty mapped column is used.
        if (!whereOfPrimaryKey.isEmpty()) {
            return whereOfPrimaryKey;
        }

        return whereOfAllColumns;
    }

}
