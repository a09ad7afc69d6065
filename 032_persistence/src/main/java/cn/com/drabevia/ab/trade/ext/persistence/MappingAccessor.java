/*
 * Converts between annotated application objects and Record or Where objects through reflection,
 * using a singleton registry of Accesslet converters keyed by field type. fillRecords writes query
 * rows into an object's mapped fields, parseRecords turns the fields into one or more Records, and
 * parseWhere turns the non-empty fields into an AND condition. Each of them walks the declared
 * fields, takes each field's MappingInfo, fixes the category and table from the first matching
 * field, picks an accessor by type, and then chooses single-record or multi-record handling.
 * Accessors must be registered through addAccesslet beforehand, otherwise the lookup throws
 * IllegalArgumentException.
 */
package cn.com.drabevia.ab.trade.ext.persistence;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VO映射对象字段读写接口、以及访问器的管理器
 *
 */
public class MappingAccessor {
    /**
     * 映射对象字段访问器管理器单例
     */
    private static MappingAccessor instance = new MappingAccessor();

    /**
     * 得到映射对象字段访问器管理器单例
     *
     * @return
     */
    public static MappingAccessor getInstance() {
        return instance;
    }

    /**
     * 访问器列表
     */
    private Map<Class<?>, Accesslet<?, ?>> accessletMap = new HashMap<Class<?>, Accesslet<?, ?>>();

    /**
     * 私有构造器
     */
    private MappingAccessor() {
    }

    /**
     * 新增一个字段访问器，覆盖同类型的字段访问器。注：扩展器必须在程序启动时完成注册，并且期间不得发生变化。这个过程必须是单线程进行的。
     *
     * @param targetType
     * @param accessor
     */
    public void addAccesslet(Class<?> targetType, Accesslet<?, ?> accessor) {
        // Keys are matched by exact Class here and in every lookup below, so an entry registered
        // for a supertype does not serve its subclasses. PojoMapping.class and List.class act as
        // special keys for PojoMapping-typed fields and for array fields.
        accessletMap.put(targetType, accessor);
    }

    /**
     * 获取一个与对象字段类型对应的字段访问器
     *
     * @param targetType
     * @return
     */
    public Accesslet<?, ?> getAccesslet(Class<?> targetType) {
        // Returns null when nothing is registered for exactly this class.
        return accessletMap.get(targetType);
    }

    /**
     * 把SQL映射数据填充至应用对象中
     *
     * @param context
     * @param category
     * @param record
     * @throws IllegalArgumentException
     */
    public void fillRecord(Object context, String category, Record record) throws IllegalArgumentException {
        // Wraps the single record in a list of one so that fillRecords does all the work.
        List<Record> list = new ArrayList<Record>(1);
        list.add(record);
        this.fillRecords(context, category, list);
    }

    /**
     * 把SQL映射数据填充至应用对象中
     *
     * @param context
     * @param category
     * @param records
     * @throws IllegalArgumentException
     */
    public void fillRecords(Object context, String category, List<Record> records) throws IllegalArgumentException {
        // 无数据填充，则直接返回。
        if (records == null || records.isEmpty()) {
            // A null or empty list leaves the context untouched, and no accessor is looked up.
            return;
        }

        // 遍历应用对象字段，把相应数据填入。
        for (Field f : context.getClass().getDeclaredFields()) {
            // getDeclaredFields covers only the fields of the object's own class, not inherited
            // ones. Static, transient and unmapped fields get a null MappingInfo and are skipped.
            MappingInfo m = MappingInfo.getMappingInfo(f);
            if (m != null) {
                // 只处理当前类别
                if (category == null) {
                    // With a null category, the first mapped field's category is adopted and then
                    // applies to every later field in this call.
                    category = m.getCategory();
                }
                // All records are taken to share the first record's table, so a field mapped to
                // another table or another category is left untouched.
                if (!category.equals(m.getCategory()) || !m.getTable().equals(records.get(0).getTableName())) {
                    continue;
                }
                // 获取当前字段访问器
                @SuppressWarnings("unchecked")
                Class<Object> type = (Class<Object>) f.getType();
                // Accessor choice: a field whose type carries PojoMapping uses the entry stored
                // under PojoMapping.class. Any array uses the List.class entry and overrides the
                // previous choice. Otherwise the exact field type is looked up, so for example a
                // String[] field resolves to the List.class entry.
                Accesslet<?, ?> accessor = null;
                if (f.getType().getAnnotation(PojoMapping.class) != null) {
                    accessor = accessletMap.get(PojoMapping.class);
                }
                if (type.isArray()) {
                    accessor = accessletMap.get(List.class);
                }

                if (accessor == null) {
                    accessor = accessletMap.get(type);
                }
                if (accessor == null) {
                    throw new IllegalArgumentException("无法找到类型为"+type+"的访问器.");
                }
                // Lets the accessor read and write private fields.
                f.setAccessible(true);

                // 决定是以多记录模式进行设置，还是以单记录模式设置
                boolean realMultiple = true;

                // A field declared as List (or a supertype of List) or as an array counts as
                // multi-record only when its element type is an array, carries PojoMapping, or is
                // Map or a supertype of Map. For example, List<String> and String[] fall back to
                // single-record mode, while String[][] stays multi-record. Any other field type
                // stays true, so only supportMultipleRecords decides for it.
                if (type.isAssignableFrom(List.class) || type.isArray()) {
                    Class<?> genricType = null;
                    if (type.isArray()) {
                        genricType = type.getComponentType();
                    } else {
                        ParameterizedType pt = (ParameterizedType) f.getGenericType();
                        // The cast needs the declared type argument to be a plain class such as
                        // List<Item>; a wildcard or a nested generic argument throws
                        // ClassCastException.
                        genricType = (Class<?>) pt.getActualTypeArguments()[0];
                    }
                    if (!genricType.isArray() && !genricType.isAnnotationPresent(PojoMapping.class) && !genricType.isAssignableFrom(Map.class)) {
                        realMultiple = false;
                    }
                }
                // 获取字段映射的列名
                String[] columns = m.getColumns();

                // 以单记录或多记录模式设置字段值
                if (accessor.supportMultipleRecords() && realMultiple) {
                    // 多记录模式
                    List<Object[]> recordsValues = new ArrayList<Object[]>();
                    // List and array fields receive each whole record wrapped in a one-element
                    // Record[] and leave the conversion to the accessor; other fields receive only
                    // their mapped column values.
                    if (type.isAssignableFrom(List.class) || type.isArray()) {
                        for (int idx = 0; idx < records.size(); idx++) {
                            Object[] values = new Record[] {
                                    records.get(idx)
                            };
                            recordsValues.add(values);
                        }
                    } else {
                        for (int idx = 0; idx < records.size(); idx++) {
                            Record r = records.get(idx);
                            // Example: columns {"ID","NAME"} with two records give [[r0.ID,
                            // r0.NAME], [r1.ID, r1.NAME]].
                            Object[] values = new Object[columns.length];
                            for (int col = 0; col < columns.length; col++) {
                                values[col] = r.get(columns[col]);
                            }
                            recordsValues.add(values);
                        }
                    }
                    // Runtime exceptions from the accessor pass through unchanged, while checked
                    // ones become an IllegalArgumentException that keeps only the message.
                    try {
                        accessor.setMultipleRecordsValues(context, f, recordsValues);
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new IllegalArgumentException(e.getMessage());
                    }
                } else {
                    // 单记录模式
                    Record r = records.get(0);
                    Object[] values = null;
                    // Single-record mode reads only the first record for a plain mapping, so a
                    // String field filled from three rows takes the first row's value. A
                    // PojoMapping field instead receives every record as a Record[].
                    if (!(m instanceof MappingInfo.PojoMappingInfo)) {
                        values = new Object[columns.length];
                        for (int col = 0; col < columns.length; col++) {
                            values[col] = r.get(columns[col]);
                        }
                    } else {
                        // PojoMapping映射需要存入Record[]
                        values = records.toArray(new Record[records.size()]);
                    }

                    try {
                        accessor.setValues(context, f, values);
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new IllegalArgumentException(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 从应用对象中转化并填充出SQL映射记录对象
     *
     * @param context
     * @param category
     * @param ignoreEmpty
     * @param checkRequisite
     * @return
     * @throws IllegalArgumentException
     */
    public Record parseRecord(Object context, String category, boolean ignoreEmpty, boolean checkRequisite) throws IllegalArgumentException {
        // Builds every record and returns the first one, which holds all single-value fields plus
        // row zero of any multi-record field. parseRecords already throws when nothing was
        // collected.
        List<Record> list = this.parseRecords(context, category, ignoreEmpty, checkRequisite);
        if (list.size() > 0) {
            return list.get(0);
        }
        throw new IllegalArgumentException("不存在记录数据");
    }

    /**
     * 从应用对象中转化并填充出SQL映射记录对象数组
     *
     * @param context
     * @param category
     * @param ignoreEmpty
     * @param checkRequisite
     * @return
     * @throws IllegalArgumentException
     */
    public List<Record> parseRecords(Object context, String category, boolean ignoreEmpty, boolean checkRequisite) throws IllegalArgumentException {
        // 待构造的SQL对象
        List<Record> recordList = new ArrayList<Record>();
        // 当前映射对象中表名
        String tableName = null;
        // 当前映射对象中主键列名
        List<String> keyColumns = new ArrayList<String>();
        // PojoMapping注解的主键名称数组
        String[] pojoKeys = null;

        // A class-level PojoMapping fixes the table up front and supplies the key list that is
        // checked at the end. Without it, the table comes from the first mapped field of the
        // category.
        PojoMapping mb = context.getClass().getAnnotation(PojoMapping.class);
        if (mb != null) {
            tableName = mb.table();
            pojoKeys = mb.primaryKey();
        }

        // 遍历VO对象字段以获取映射信息
        for (Field f : context.getClass().getDeclaredFields()) {
            Class<?> type = f.getType();

            // A ReferenceInfo field is attached to every record built so far and is not mapped as
            // a column; records added after this point do not get it here.
            ReferenceInfo r = ReferenceInfo.getReferenceInfo(f);
            if (r != null) {
                for (Record record : recordList) {
                    record.setReferenceInfo(r);
                }
                continue;
            }
            MappingInfo m = MappingInfo.getMappingInfo(f);

            if (m != null) {
                // 只处理当前类别
                if (category == null) {
                    // Same rule as in fillRecords: a null category adopts the first mapped field's
                    // category.
                    category = m.getCategory();
                }

                if (!category.equals(m.getCategory())) {
                    continue;
                }

                // Primary-key columns are collected after the category filter, so only key fields
                // of the current category end up in keyColumns.
                if (m.isPrimaryKey()) {
                    // Key columns are gathered before the table check below, so a key field of
                    // this category that maps to another table is still counted.
                    for (String column : m.getColumns()) {
                        keyColumns.add(column);
                    }
                }

                // 初始化表名,未设置PojoMapping注解时使用
                if (tableName == null) {
                    tableName = m.getTable();
                }

                // 当前字段需要填充的Record
                if (recordList.isEmpty()) {
                    // The first record is created lazily at the first mapped field of the
                    // category, so a context without such a field ends with an empty list and the
                    // final check throws.
                    Record record = new Record(tableName);
                    recordList.add(record);
                }

                // 只处理当前映射表字段
                if (!tableName.equals(m.getTable())) {
                    continue;
                }

                // 获取当前字段访问器
                Accesslet<?, ?> accessor = null;
                // Same accessor precedence as in fillRecords.
                if (f.getType().getAnnotation(PojoMapping.class) != null) {
                    accessor = accessletMap.get(PojoMapping.class);
                }
                if (type.isArray()) {
                    accessor = accessletMap.get(List.class);
                }
                if (accessor == null) {
                    accessor = accessletMap.get(type);
                }
                if (accessor == null) {
                    throw new IllegalArgumentException("无法找到类型为"+type+"的访问器.");
                }
                f.setAccessible(true);

                // 决定是以多记录模式进行读取，还是以单记录模式读取
                boolean realMultiple = true;

                // Same single/multi decision as in fillRecords; for example, a List<String> field
                // is read in single-record mode even if its accessor supports multiple records.
                if (type.isAssignableFrom(List.class) || type.isArray()) {
                    Class<?> genricType = null;
                    if (type.isArray()) {
                        genricType = type.getComponentType();
                    } else {
                        ParameterizedType pt = (ParameterizedType) f.getGenericType();
                        genricType = (Class<?>) pt.getActualTypeArguments()[0];
                    }
                    if (!genricType.isArray() && !genricType.isAnnotationPresent(PojoMapping.class) && !genricType.isAssignableFrom(Map.class)) {
                        realMultiple = false;
                    }
                }

                // 多记录模式
                if (accessor.supportMultipleRecords() && realMultiple) {
                    try {
                        // Row idx of the accessor's result is written into record idx, and each
                        // row must hold exactly one value per mapped column.
                        List<?> recordsValues = accessor.getMultipleRecordsValues(context, f, checkRequisite);
                        for (int idx = 0; idx < recordsValues.size(); idx++) {
                            Object[] rValues = (Object[]) recordsValues.get(idx);
                            if (rValues.length != m.getColumns().length) {
                                throw new IllegalArgumentException("字段'" + f.getName() + "'映射列数与其获取的数组尺寸不一致");
                            }

                            Record record;
                            if (idx < recordList.size()) {
                                record = recordList.get(idx);
                            } else {
                                // Rows beyond the existing records get a clone of the first
                                // record, so later single-value fields, which write to every
                                // record, reach these rows too.
                                record = recordList.get(0).clone();
                                recordList.add(record);
                            }

                            for (int col = 0; col < rValues.length; col++) {
                                Object value = rValues[col];
                                // With ignoreEmpty, a null or zero-length string leaves that
                                // column unset for the row instead of writing it.
                                if ((value == null && ignoreEmpty) || (value != null && value instanceof String && ((String) value).length() == 0 && ignoreEmpty)) {
                                    continue;
                                }
                                record.set(m.getColumns()[col], value);
                            }

                        }
                        // 记录集数据为空，则添加映射字段的空串
                        if (recordList.size() == 1 && recordList.get(0).isEmpty() && !ignoreEmpty) {
                            for (String column : m.getColumns()) {
                                recordList.get(0).set(column, "");
                            }
                        }
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        // Unlike in fillRecords, the original exception is kept as the cause.
                        throw new IllegalArgumentException(e.getMessage(), e);
                    }

                } else {
                    // 单记录模式
                    Object[] values;
                    try {
                        // The accessor is asked for a required value only when checkRequisite and
                        // the field's requisite flag are both true.
                        values = accessor.getValues(context, f, checkRequisite && m.isRequisite());
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new IllegalArgumentException(e.getMessage(), e);
                    }
                    if (values != null) {
                        if (values.length != m.getColumns().length) {
                            throw new IllegalArgumentException("字段'" + f.getName() + "'映射列数与其获取的数组尺寸不一致");
                        }
                        for (int idx = 0; idx < values.length; idx++) {
                            if ((values[idx] == null && ignoreEmpty) || (values[idx] != null && values[idx] instanceof String && ((String) values[idx]).length() == 0 && ignoreEmpty)) {
                                continue;
                            }
                            // A single-value field is written to every record, so it appears in
                            // each row produced by multi-record fields.
                            for (Record record : recordList) {
                                record.set(m.getColumns()[idx], values[idx]);
                            }
                        }

                    } else {
                        // A null array stands for no value. With ignoreEmpty the columns are left
                        // out; otherwise each column is written as an empty string to every
                        // record.
                        for (int idx = 0; idx < m.getColumns().length; idx++) {
                            if ((values == null && ignoreEmpty) || (values != null && values[idx] instanceof String && ((String) values[idx]).length() == 0 && ignoreEmpty)) {
                                continue;
                            }
                            for (Record record : recordList) {
                                record.set(m.getColumns()[idx], "");
                            }
                        }
                    }
                }

            }
        }

        // 如果没有任何的映射取值，则根本无所谓构造SQL对象
        if (recordList.isEmpty() || recordList.get(0).isEmpty()) {
            // At least one record with at least one column is required; otherwise an
            // IllegalArgumentException reports that the context has no usable data.
            throw new IllegalArgumentException("上下文对象没有可用数据");
        }

        // 若有PojoMapping信息，检查主键
        if (pojoKeys != null) {
            // The PojoMapping keys must match the collected key columns in both count and order.
            // For example, primaryKey {"ID","SEQ"} needs key fields that yield "ID" and then "SEQ"
            // in declared-field order.
            if (pojoKeys.length != keyColumns.size()) {
                throw new IllegalArgumentException("PojoMapping和Mapping里主键不一致");
            }
            for (int i = 0; i < pojoKeys.length; i++) {
                if (!pojoKeys[i].equals(keyColumns.get(i))) {
                    throw new IllegalArgumentException("PojoMapping和Mapping里主键不一致");
                }
            }
        }

        // 设置主键列名
        for (Record r : recordList) {
            // Every record gets the same key column list instance.
            r.setKeyColumns(keyColumns);
        }
        return recordList;
    }

    /**
     * 把应用对象中的映射字段转换为查询语句的<code>WHERE</code>部分.
     *
     * @param context
     *            应用对象上下文
     * @param category
     *            请求的类别
     * @return
     * @throws IllegalArgumentException
     *             存在异常字段会抛出异常
     */
    public Where parseWhere(Object context, String category) throws IllegalArgumentException {
        // Conditions are collected twice: one list for every non-empty column and one for
        // primary-key columns only. The key list wins when it is not empty.
        List<Where.WhereSegment> whereOfPrimaryKey = new ArrayList<Where.WhereSegment>();
        List<Where.WhereSegment> whereOfAllColumns = new ArrayList<Where.WhereSegment>();
        String tableName = null;

        // The table comes from a class-level PojoMapping if present, otherwise from the first
        // mapped field of the category; fields of other tables add no condition.
        PojoMapping mb = context.getClass().getAnnotation(PojoMapping.class);
        if (mb != null) {
            tableName = mb.table();
        }

        // 遍历VO对象字段以获取映射信息
        for (Field f : context.getClass().getDeclaredFields()) {

            MappingInfo m = MappingInfo.getMappingInfo(f);
            if (m != null) {
                // 只处理当前类别
                if (category == null) {
                    category = m.getCategory();
                }
                if (!category.equals(m.getCategory())) {
                    continue;
                }
                // 初始化表名,未设置PojoMapping注解时使用
                if (tableName == null) {
                    tableName = m.getTable();
                }

                // 只处理当前映射表字段
                if (!tableName.equals(m.getTable())) {
                    continue;
                }

                // 获取当前字段访问器
                Class<?> type = f.getType();
                Accesslet<?, ?> accessor = null;
                if (f.getType().getAnnotation(PojoMapping.class) != null) {
                    accessor = accessletMap.get(PojoMapping.class);
                }
                if (type.isArray()) {
                    accessor = accessletMap.get(List.class);
                }
                if (accessor == null) {
                    accessor = accessletMap.get(type);
                }
                if (accessor == null) {
                    throw new IllegalArgumentException("无法找到类型为"+type+"的访问器.");
                }
                f.setAccessible(true);

                if (accessor.supportMultipleRecords()) {
                    boolean realMultiple = true;
                    if (type.isAssignableFrom(List.class) || type.isArray()) {
                        Class<?> genricType = null;
                        if (type.isArray()) {
                            genricType = type.getComponentType();
                        } else {
                            ParameterizedType pt = (ParameterizedType) f.getGenericType();
                            genricType = (Class<?>) pt.getActualTypeArguments()[0];
                        }
                        if (!genricType.isArray() && !genricType.isAnnotationPresent(PojoMapping.class) && !genricType.isAssignableFrom(Map.class)) {
                            realMultiple = false;
                        }
                    }
                    // Fields that would be handled in multi-record mode add no condition at all;
                    // only single-value fields become conditions.
                    if (realMultiple) {
                        continue;
                    }
                }

                // 单记录模式
                Object[] values;
                try {
                    // Values are read with nullValuable false, and null or empty entries below add
                    // no condition.
                    values = accessor.getValues(context, f, false);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }

                // A null array from getValues means the field is unset, so it is skipped.
                if (values == null) {
                    continue;
                }
                // The accessor must return one value per mapped column, and a mismatch is reported
                // with the field name.
                if (values.length != m.getColumns().length) {
                    throw new IllegalArgumentException("字段'" + f.getName() + "'映射列数与其获取的数组尺寸不一致");
                }
                for (int idx = 0; idx < values.length; idx++) {
                    Object value = values[idx];
                    // Null values and zero-length strings are left out of the WHERE part, so blank
                    // fields do not narrow the query.
                    if (value == null || (value instanceof String && ((String) value).length() == 0)) {
                        continue;
                    }
                    boolean like = false;
                    // likeSearch is matched to columns by position, and columns past its end reuse
                    // its first flag. For example, columns {"A","B"} with likeSearch {true} make
                    // both LIKE, while an empty array leaves both EQUAL.
                    if (m.getLikeSearch().length > idx) {
                        like = m.getLikeSearch()[idx];
                    } else if (m.getLikeSearch().length > 0) {
                        like = m.getLikeSearch()[0];
                    }
                    Where.ConditionOperator condition = like ? Where.ConditionOperator.LIKE : Where.ConditionOperator.EQUAL;
                    whereOfAllColumns.add(Where.get(m.getColumns()[idx], condition, values[idx]));

                    // 如果当前字段是主键，则加载到主键进行更新的查询对象中。
                    if (m.isPrimaryKey()) {
                        // Key segments reuse the same operator, so a key column marked for like
                        // search is matched with LIKE here too.
                        whereOfPrimaryKey.add(Where.get(m.getColumns()[idx], condition, values[idx]));
                    }

                }

            }
        }
        // All segments are joined with AND, and any key segments replace the full list. For
        // example, a context with key ID=5 and NAME="x" yields only ID=5.
        Where where = new Where(tableName, Where.and(whereOfAllColumns.toArray(new Where.WhereSegment[whereOfAllColumns.size()])));

        if (!whereOfPrimaryKey.isEmpty()) {
            where = new Where(tableName, Where.and(whereOfPrimaryKey.toArray(new Where.WhereSegment[whereOfPrimaryKey.size()])));
        }
        return where;
    }

    /**
     * 应用对象字段访问器接口。<br/>
     * 用于转换应用对象的字段和SQL表字段数据映射模型。<br/>
     * 例如：实现一个<code>Date</code>到<code>char(10)</code>类型的字段访问器，并在{@link MappingAccessor}中注册：
     * <code>
     * get(field):
     * Object[]-->[
     *   String
     * ]
     * set(field,values):
     * values-->[
     *   String
     * ]-->Date
     * </code>
     *
     */
    public interface Accesslet<T, K> {
        /**
         * 当前字段访问器是否支持多记录值的获取 当前字段访问器将获取被标注字段的多行记录数据，请设计相应的类型。
         *
         * @return
         */
        public boolean supportMultipleRecords();

        /**
         * 获取被标注字段的运行时值列表 如果当前值为空对象，则填充空串。如果当前字段访问器不支持多记录值的获取，则对于本次读取的字段值不存入SQL对象。
         *
         * @param object
         * @param field
         * @param nullValuable
         *            确定字段值为空时，是否返回空串。当访问字段强制要求时，需要返回空串。非强制的情况，均可返回<code>null</code>值
         * @return Record构造数组。与被标注字段映射的数据库表字段和字段类别有关。
         * @throws Exception
         */
        public List<T[]> getMultipleRecordsValues(Object object, Field field, boolean nullValuable) throws Exception;

        /**
         * 获取被标注字段的运行时值
         *
         * @param object
         * @param field
         * @param nullValuable
         * @return
         * @throws Exception
         */
        public T[] getValues(Object object, Field field, boolean nullValuable) throws Exception;

        /**
         * 设置被标注字段的值
         *
         * @param object
         * @param field
         * @param rses
         *            记录集
         * @throws Exception
         */
        public void setMultipleRecordsValues(Object object, Field field, List<Object[]> rses) throws Exception;

        /**
         * 设置被标注字段的值
         *
         * @param object
         * @param field
         * @param values
         * @throws Exception
         */
        public void setValues(Object object, Field field, Object[] values) throws Exception;

        /**
         * 将应用对象字段类型值转换为数据库字段类型值
         *
         * @param fieldValue
         *            字段值
         * @return 数据库字段值
         */
        public T fieldTypeConventToDBType(K fieldValue);

        /**
         * 将数据库字段类型值转换为应用对象字段类型值
         *
         * @param dbValue
         *            数据库字段值
         * @return 字段值
         */
        public K DBTypeConventTofieldType(Object dbValue);
    }

}
