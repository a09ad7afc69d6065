/*
 * Registers three value converters with the shared MappingAccessor: one for String fields, one for
 * primitive int fields and one for Map fields. Each converter turns a mapped field into a string
 * array with one slot per mapped column, and back. None of the three supports multiple records, so
 * MappingAccessor only ever calls their getValues and setValues. initAccessors must run before any
 * MappingAccessor conversion, or field lookup fails with "无法找到类型" for these types.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Accessor工厂类.
 * 
 * 
 */
public class AccessorFactory {
    /**
     * 初始化Accessor
     */
    public static void initAccessors() {
        // Maps one field to one column. A null field value becomes a single null element, and
        // setValues stores values[0] unchanged.
        MappingAccessor.getInstance().addAccesslet(String.class, new MappingAccessor.Accesslet() {

            public String[] getValues(Object context, Field field, boolean checkRequisite) throws Exception {
                return new String[] { (String) field.get(context) };
            }

            public void setValues(Object context, Field field, String[] values) throws Exception {
                field.set(context, values[0]);
            }

            public String[][] getMultipleRecordsValues(Object context, Field field, boolean checkRequisite)
                            throws Exception {
                return null;
            }

            public void setMultipleRecordsValues(Object context, Field field, String[][] recordsValues)
                            throws Exception {
            }

            public boolean supportMultipleRecords() {
                return false;
            }

        });
        // Keyed by int.class, so only fields declared as primitive int match; the value is boxed
        // by Field.get and rendered with toString.
        MappingAccessor.getInstance().addAccesslet(int.class, new MappingAccessor.Accesslet() {

            public String[] getValues(Object context, Field field, boolean checkRequisite) throws Exception {
                return new String[] { field.get(context).toString() };
            }

            public void setValues(Object context, Field field, String[] values) throws Exception {
                // A null or empty column value leaves the field at its current value instead of
                // failing to parse.
                if (values[0] == null || "".equals(values[0])) {
                    return;
                }
                // A non-numeric string throws NumberFormatException, a RuntimeException that
                // MappingAccessor rethrows unchanged.
                field.set(context, new Integer(values[0]));
            }

            public String[][] getMultipleRecordsValues(Object context, Field field, boolean checkRequisite)
                            throws Exception {
                return null;
            }

            public void setMultipleRecordsValues(Object context, Field field, String[][] recordsValues)
                            throws Exception {
            }

            public boolean supportMultipleRecords() {
                return false;
            }

        });
        // Maps one field to several columns through a Map keyed by column name.
        MappingAccessor.getInstance().addAccesslet(Map.class, new MappingAccessor.Accesslet() {

            public String[] getValues(Object context, Field field, boolean checkRequisite) throws Exception {
                Map<?, ?> map = (Map<?, ?>) field.get(context);
                MappingInfo mappingInfo = MappingInfo.getMappingInfo(field);
                String[] columns = mappingInfo.getColumns();
                String[] result = new String[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // A column missing from the map is reported as "", so for columns {a, b} and
                    // map {a=1} the result is {"1", ""}.
                    Object v = map.get(columns[i]);
                    if (v == null) {
                        v = "";
                    }
                    result[i] = v.toString();
                }
                return result;
            }

            public void setValues(Object context, Field field, String[] values) throws Exception {
                // A fresh HashMap replaces the field's existing map. values[i] is paired with
                // columns[i], so values needs at least as many entries as there are columns.
                Map<String, String> map = new HashMap<String, String>();
                MappingInfo mappingInfo = MappingInfo.getMappingInfo(field);
                String[] columns = mappingInfo.getColumns();
                for (int i = 0; i < columns.length; i++) {
                    map.put(columns[i], values[i]);
                }
                field.set(context, map);
            }

            public String[][] getMultipleRecordsValues(Object context, Field field, boolean checkRequisite)
                            throws Exception {
                return null;
            }

            public void setMultipleRecordsValues(Object context, Field field, String[][] recordsValues)
                            throws Exception {
            }

            public boolean supportMultipleRecords() {
                return false;
            }

        });

    }
}
