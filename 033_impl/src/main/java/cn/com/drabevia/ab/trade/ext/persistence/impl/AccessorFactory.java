/*
 * Registers one Accesslet per supported field type with the MappingAccessor singleton, so that
 * reflected fields of mapped objects can be turned into column values and back. Each accesslet has
 * three pairs of methods: getValues/setValues for a field that maps onto the columns of one
 * record, getMultipleRecordsValues/setMultipleRecordsValues for a field that spans several
 * records, and fieldTypeConventToDBType/DBTypeConventTofieldType for converting a single element.
 * Scalar types wrap the field value in a one-element array. Map, PojoMapping and List spread the
 * value over the columns that MappingInfo names. The UI component types read and write widget
 * state instead of a plain field value. The List accesslet looks up the other accesslets by
 * element type when it is called, so they only need to be registered before it is used, in any
 * order.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl;

import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.TradeRequisiteException;
import cn.com.drabevia.ab.trade.core.component.ComboBox;
import cn.com.drabevia.ab.trade.core.component.Table;
import cn.com.drabevia.ab.trade.core.component.TextField;
import cn.com.drabevia.ab.trade.core.component.common.Component;
import cn.com.drabevia.ab.trade.ext.persistence.MappingAccessor;
import cn.com.drabevia.ab.trade.ext.persistence.MappingAccessor.Accesslet;
import cn.com.drabevia.ab.trade.ext.persistence.MappingInfo;
import cn.com.drabevia.ab.trade.ext.persistence.PojoMapping;
import cn.com.drabevia.ab.trade.ext.persistence.Record;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 静态方法，根据类型进行类型转换的策略类的填充
 */
public class AccessorFactory {
	/**
	 * Registers every accesslet in this file, keyed by the class that MappingAccessor uses to look
	 * them up; nothing is converted until those accesslets are called.
	 */
	public static void initAccessors(){
		MappingAccessor.getInstance().addAccesslet(String.class, new Accesslet<String, String>() {
			@Override
			public String[] getValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				// Returns null rather than an empty array when either the owning object or the
				// field value is null, so callers must null-check before indexing.
				if (object != null) {
					String s = (String)f.get(object);
					if (s != null) {
						return new String[] { s };
					}
				}
				return null;
			}

			@Override
			public void setValues(Object object, Field f,
					Object[] values) throws Exception {
				// Requires values to have at least one element, because index 0 is read without a
				// length check; a null or "" first value leaves the field untouched, so a blank
				// column never clears a value already set.
				if (values[0] != null && !"".equals(values[0])) {
					// String.valueOf accepts any column type; an Integer column value of 42 is
					// stored as the string "42".
					f.set(object, String.valueOf(values[0]));
				}
			}

			// Single-record type: the two multi-record methods below are inert and are not
			// expected to be called while this returns false.
			@Override
			public boolean supportMultipleRecords() {
				return false;
			}

			@Override
			public List<String[]> getMultipleRecordsValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				return null;
			}

			@Override
			public void setMultipleRecordsValues(Object object, Field f,
					List<Object[]> recordsValues) throws Exception {
				return;		
			}

			@Override
			public String fieldTypeConventToDBType(String k) {
				return k;
			}

			@Override
			public String DBTypeConventTofieldType(Object o) {
				// toString throws NullPointerException on a null argument; a callers that may pass
				// null must filter it first.
				return o.toString();
			}
		});


		MappingAccessor.getInstance().addAccesslet(Short.class, new Accesslet<Short, Short>() {
			@Override
			public Short[] getValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				// Same null-to-null rule as the String accesslet; a non-Short field value would
				// fail the cast with ClassCastException.
				if (object != null) {
					Short s = (Short)f.get(object);
					if (s != null) {
						return new Short[] { s };
					}
				}
				return null;
			}

			@Override
			public void setValues(Object object, Field f,
					Object[] values) throws Exception {
				if (values[0] != null && !"".equals(values[0])) {
					// Parses via toString, so both "12" and Integer 12 become Short 12; "70000" is
					// outside the short range and throws NumberFormatException, as does "1.5".
					f.set(object, Short.valueOf(values[0].toString()));
				}
			}
			
			@Override
			public boolean supportMultipleRecords() {
				return false;
			}

			@Override
			public List<Short[]> getMultipleRecordsValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				return null;
			}
			@Override
			public void setMultipleRecordsValues(Object object, Field f,
					List<Object[]> recordsValues) throws Exception {
				return;		
			}
			@Override
			public Short fieldTypeConventToDBType(Short k) {
				return k;
			}
			@Override
			public Short DBTypeConventTofieldType(Object o) {
				// Same parse as setValues, so out-of-range or fractional input throws
				// NumberFormatException here too.
				return Short.valueOf(o.toString());
			}
		});

		MappingAccessor.getInstance().addAccesslet(Integer.class, new Accesslet<Integer, Integer>() {
			@Override
			public Integer[] getValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				if (object != null) {
					Integer s = (Integer)f.get(object);
					if (s != null) {
						return new Integer[] { s };
					}
				}
				return null;
			}

			@Override
			public void setValues(Object object, Field f,
					Object[] values) throws Exception {
				if (values[0] != null && !"".equals(values[0])) {
					// Parsing goes through toString, so a BigDecimal column value of 3.0 becomes
					// "3.0" and Integer.valueOf throws NumberFormatException rather than
					// truncating.
					f.set(object, Integer.valueOf(values[0].toString()));
				}
			}
			
			@Override
			public boolean supportMultipleRecords() {
				return false;
			}

			@Override
			public List<Integer[]> getMultipleRecordsValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				return null;
			}

			@Override
			public void setMultipleRecordsValues(Object object, Field f,
					List<Object[]> recordsValues) throws Exception {
				return;		
			}

			@Override
			public Integer fieldTypeConventToDBType(Integer k) {
				return k;
			}
			@Override
			public Integer DBTypeConventTofieldType(Object o) {
				// Used by the List accesslet for Integer elements; a null element throws
				// NullPointerException from toString.
				return Integer.valueOf(o.toString());
			}
		});

		MappingAccessor.getInstance().addAccesslet(Long.class, new Accesslet<Long, Long>() {
			@Override
			public Long[] getValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				if (object != null) {
					Long s = (Long)f.get(object);
					if (s != null) {
						return new Long[] { s };
					}
				}
				return null;
			}

			@Override
			public void setValues(Object object, Field f,
					Object[] values) throws Exception {
				if (values[0] != null && !"".equals(values[0])) {
					// Same string parse as Integer; "12345678901" fits a long and is accepted, but
					// a decimal string throws.
					f.set(object, Long.valueOf(values[0].toString()));
				}
			}
			
			
			@Override
			public boolean supportMultipleRecords() {
				return false;
			}

			@Override
			public List<Long[]> getMultipleRecordsValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				return null;
			}

			@Override
			public void setMultipleRecordsValues(Object object, Field f,
					List<Object[]> recordsValues) throws Exception {
				return;		
			}

			@Override
			public Long fieldTypeConventToDBType(Long k) {
				return k;
			}

			@Override
			public Long DBTypeConventTofieldType(Object o) {
				return Long.valueOf(o.toString());
			}
		});

		MappingAccessor.getInstance().addAccesslet(Float.class, new Accesslet<Float, Float>() {
			@Override
			public Float[] getValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				if (object != null) {
					Float s = (Float)f.get(object);
					if (s != null) {
						return new Float[] { s };
					}
				}
				return null;
			}

			@Override
			public void setValues(Object object, Field f,
					Object[] values) throws Exception {
				if (values[0] != null && !"".equals(values[0])) {
					// Float.valueOf on the text form; a Double column value of 0.1 becomes the
					// nearest float, so precision beyond float range is lost.
					f.set(object, Float.valueOf(values[0].toString()));
				}
			}
			
			@Override
			public boolean supportMultipleRecords() {
				return false;
			}

			@Override
			public List<Float[]> getMultipleRecordsValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				return null;
			}

			@Override
			public void setMultipleRecordsValues(Object object, Field f,
					List<Object[]> recordsValues) throws Exception {
				return;		
			}

			@Override
			public Float fieldTypeConventToDBType(Float k) {
				return k;
			}

			@Override
			public Float DBTypeConventTofieldType(Object o) {
				return Float.valueOf(o.toString());
			}
		});

		MappingAccessor.getInstance().addAccesslet(Double.class, new Accesslet<Double, Double>() {
			@Override
			public Double[] getValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				if (object != null) {
					Double s = (Double)f.get(object);
					if (s != null) {
						return new Double[] { s };
					}
				}
				return null;
			}

			@Override
			public void setValues(Object object, Field f,
					Object[] values) throws Exception {
				if (values[0] != null && !"".equals(values[0])) {
					// Double.valueOf on the text form, so numeric strings and any Number whose
					// toString is a valid double literal are accepted.
					f.set(object, Double.valueOf(values[0].toString()));
				}
			}
			
			
			@Override
			public boolean supportMultipleRecords() {
				return false;
			}

			@Override
			public List<Double[]> getMultipleRecordsValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				return null;
			}

			@Override
			public void setMultipleRecordsValues(Object object, Field f,
					List<Object[]> recordsValues) throws Exception {
				return;		
			}

			@Override
			public Double fieldTypeConventToDBType(Double k) {
				return k;
			}

			@Override
			public Double DBTypeConventTofieldType(Object o) {
				return Double.valueOf(o.toString());
			}
		});

		MappingAccessor.getInstance().addAccesslet(BigDecimal.class, new Accesslet<BigDecimal, BigDecimal>() {
			@Override
			public BigDecimal[] getValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				if (object != null) {
					BigDecimal s = (BigDecimal)f.get(object);
					if (s != null) {
						return new BigDecimal[] { s };
					}
				}
				return null;
			}

			@Override
			public void setValues(Object object, Field f,
					Object[] values) throws Exception {
				if (values[0] != null && !"".equals(values[0])) {
					// Unlike the numeric parsers above, this casts instead of parsing: the column
					// value must already be a BigDecimal, and a String "1.5" throws
					// ClassCastException.
					f.set(object, (BigDecimal)values[0]);
				}
			}

			@Override
			public boolean supportMultipleRecords() {
				return false;
			}

			@Override
			public List<BigDecimal[]> getMultipleRecordsValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				return null;
			}

			@Override
			public void setMultipleRecordsValues(Object object, Field f,
					List<Object[]> recordsValues) throws Exception {
				return;		
			}

			
			@Override
			public BigDecimal fieldTypeConventToDBType(BigDecimal k) {
				return k;
			}

			@Override
			public BigDecimal DBTypeConventTofieldType(Object o) {
				// Same strict cast; a Double or String element in a BigDecimal list fails here.
				return (BigDecimal)o;
			}
		});

		// Field side is java.util.Date while the column side is Timestamp, so conversions go
		// through epoch milliseconds in both directions.
		MappingAccessor.getInstance().addAccesslet(Date.class, new Accesslet<Timestamp, Date>() {
			@Override
			public Timestamp[] getValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				if (object != null) {
					Date s = (Date)f.get(object);
					if (s != null) {
						// new Timestamp(getTime()) keeps the same instant; the field's Date object
						// itself is not handed to the caller.
						return new Timestamp[] { new Timestamp(s.getTime()) };
					}
				}
				return null;
			}

			@Override
			public void setValues(Object object, Field f,
					Object[] values) throws Exception {
				if (values[0] != null && !"".equals(values[0])) {
					// Column value must be a Timestamp or the cast throws; the field receives a
					// plain Date built from getTime, not the Timestamp instance.
					f.set(object, new Date(((Timestamp)values[0]).getTime()));
				}
			}

			
			@Override
			public boolean supportMultipleRecords() {
				return false;
			}

			@Override
			public List<Timestamp[]> getMultipleRecordsValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				return null;
			}

			@Override
			public void setMultipleRecordsValues(Object object, Field f,
					List<Object[]> recordsValues) throws Exception {
				return;		
			}

			@Override
			public Timestamp fieldTypeConventToDBType(Date k) {
				// No null guard: a null element in a Date list throws NullPointerException here.
				return new Timestamp(k.getTime());
			}

			@Override
			public Date DBTypeConventTofieldType(Object o) {
				return new Date(((Timestamp)o).getTime());
			}
		});

		MappingAccessor.getInstance().addAccesslet(Calendar.class, new Accesslet<Timestamp, Calendar>() {
			@Override
			public Timestamp[] getValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				if (object != null) {
					Calendar s = (Calendar)f.get(object);
					// Reads the instant through getTime().getTime(), so the Calendar's time zone
					// is not carried into the Timestamp.
					if (s != null&&s.getTime()!=null) {
						return new Timestamp[] { new Timestamp(s.getTime().getTime())};
					}
				}
				return null;
			}

			@Override
			public void setValues(Object object, Field f,
					Object[] values) throws Exception {
				if (values[0] != null && !"".equals(values[0])) {
					// Calendar.getInstance uses the JVM default time zone and locale, so the
					// instant round-trips but the field's original zone does not.
					Calendar calendar= Calendar.getInstance();  
		            calendar.setTime(new Date(((Timestamp)values[0]).getTime()));//Date转换成Calendar  
					f.set(object, calendar);
				}
			}

			
			@Override
			public boolean supportMultipleRecords() {
				return false;
			}

			@Override
			public List<Timestamp[]> getMultipleRecordsValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				return null;
			}

			@Override
			public void setMultipleRecordsValues(Object object, Field f,
					List<Object[]> recordsValues) throws Exception {
				return;		
			}

			@Override
			public Timestamp fieldTypeConventToDBType(Calendar k) {
				return new Timestamp(k.getTime().getTime());
			}

			@Override
			public Calendar DBTypeConventTofieldType(Object o) {
				Calendar calendar= Calendar.getInstance();  
	            // Same default-zone Calendar construction as setValues, used for Calendar elements
	            // of lists and arrays.
	            calendar.setTime(new Date(((Timestamp)o).getTime()));//Date转换成Calendar  
				return calendar;
			}
		});

		// A Map field is stored as several columns of one record, one map entry per column name
		// taken from the field's MappingInfo.
		MappingAccessor.getInstance().addAccesslet(Map.class, new Accesslet<Object, Object>() {
			@Override
			public Object[] getValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				if (object != null) {
					Map<?, ?> s = (Map<?, ?>)f.get(object);
					if (s != null) {
						// Values follow the column order of MappingInfo and are looked up by
						// column name; with columns {"a","b"} and map {a=1} the result is [1,
						// null].
						MappingInfo m = MappingInfo.getMappingInfo(f);
						String[] columns = m.getColumns();
						Object[] result = new Object[columns.length];
						for (int i = 0; i < columns.length; i++) {
							result[i] = s.get(columns[i]);
						}
						return result;
						
					}
				}
				return null;
			}

			@Override
			public void setValues(Object object, Field f,
					Object[] values) throws Exception {
				// Only the first column is tested, so a null first column leaves the map unset
				// even when later columns hold values; values needs at least as many entries as
				// there are columns.
				if (values[0] != null && !"".equals(values[0])) {
					// A fresh HashMap replaces any map already in the field instead of merging
					// into it.
					Map<String, Object> map = new HashMap<String, Object>();
					MappingInfo m = MappingInfo.getMappingInfo(f);
					String[] columns = m.getColumns();
					for (int i = 0; i < columns.length; i++) {
						map.put(columns[i], values[i]);
					}
					f.set(object, map);
				}
			}

			
			@Override
			public boolean supportMultipleRecords() {
				return false;
			}

			@Override
			public List<Object[]> getMultipleRecordsValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				return null;
			}

			@Override
			public void setMultipleRecordsValues(Object object, Field f,
					List<Object[]> recordsValues) throws Exception {
				return;		
			}

			
			@Override
			public Object fieldTypeConventToDBType(Object o) {
				// Expects a pair {map, MappingInfo}, because a bare map does not carry the column
				// names; the List accesslet builds this pair for each Map element.
				Object[] para = (Object[])o;
				Map<?,?> map=(Map<?,?>)para[0];
				MappingInfo m=(MappingInfo)para[1];
				String[] columns = m.getColumns();
				Object[] result = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					result[i] = map.get(columns[i]);
				}
				return result;
			}

			@Override
			public Object DBTypeConventTofieldType(Object o) {
				// Expects {Record, MappingInfo} and reads each column from the record by name, so
				// columns missing from the record come back as whatever Record.get returns for
				// them.
				Object[] objs = (Object[]) o;
				Record record = (Record) objs[0];
				MappingInfo m = (MappingInfo)objs[1];
				Map<String,Object> map=new HashMap<String, Object>();
				String[] columns = m.getColumns();
				for (int i = 0; i < columns.length; i++) {
					map.put(columns[i], record.get(columns[i]));
				}
				return map;
			}
		});

		// Registered under the PojoMapping annotation class, and handles a field that holds
		// another mapped bean by flattening it into that bean's own record.
		MappingAccessor.getInstance().addAccesslet(PojoMapping.class, new Accesslet<Object, Object>() {
			@Override
			public Object[] getValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				if (object!= null&&f.get(object)!=null) {
					Object pojoBean = f.get(object);
					if(pojoBean == null){
						return null;
					}
					// Flattens the nested bean with MappingAccessor.parseRecord, passing
					// checkRequisite through, and returns that record's values in list order as
					// this field's column values.
					Record pojoRecord = MappingAccessor.getInstance().parseRecord(pojoBean, null,true,checkRequisite);
					return pojoRecord.getValueList().toArray();
				}
				return null;
			}

			@Override
			public void setValues(Object object, Field f,
					Object[] values) throws Exception {
				if (values[0] != null && !"".equals(values[0])) {
					// Here values[0] must be a whole Record for the nested bean's table, not a
					// single column value.
					Record record=(Record)values[0];
					PojoMapping mb=f.getType().getAnnotation(PojoMapping.class);
					// The field's declared type must carry PojoMapping; a record from any other
					// table is silently ignored and the field is left as it was.
					if(!mb.table().equals(record.getTableName())){
						return ;
					}
					// newInstance needs an accessible no-argument constructor; the new bean
					// replaces whatever the field held.
					Object fieldO = f.getType().newInstance();
					MappingAccessor.getInstance().fillRecord(fieldO, null, record);
					f.set(object, fieldO);
				}
				
			}
			
			@Override
			public boolean supportMultipleRecords() {
				return false;
			}

			@Override
			public List<Object[]> getMultipleRecordsValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				return null;
			}

			@Override
			public void setMultipleRecordsValues(Object object, Field f,
					List<Object[]> recordsValues) throws Exception {
				return;		
			}

			@Override
			public Object fieldTypeConventToDBType(Object k) {
				// Unlike getValues, this always passes false for the requisite check, so list
				// elements never raise TradeRequisiteException.
				Record pojoRecord = MappingAccessor.getInstance().parseRecord(k, null,true,false);
				return pojoRecord.getValueList().toArray();
			}
			
			@Override
			public Object DBTypeConventTofieldType(Object o) {
				// Expects {Record, Class}; the Class is the element type to instantiate, and any
				// instantiation failure is wrapped in IllegalArgumentException because this
				// override declares no checked exceptions.
				Object[] para = (Object[])o;
				Record record=(Record)para[0];
				Class<?> type=(Class<?>)para[1];
				Object pojoBean ;
				try {
					pojoBean = type.newInstance();
				} catch (Exception e) {
					throw new IllegalArgumentException(e);
				}
				MappingAccessor.getInstance().fillRecord(pojoBean, null, record);
				return pojoBean;
			}
		});

		// Serves both List fields and array fields: in single-record mode element i maps to column
		// i, and in multi-record mode each element or inner array is one record.
		MappingAccessor.getInstance().addAccesslet(List.class, new Accesslet<Object, Object>() {
			@Override
			public Object[] getValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				if (object != null && f.get(object) != null) {
					Class<?> type = f.getType();
					MappingInfo m = MappingInfo.getMappingInfo(f);
					Class<?> genricType = null;
					// Arrays give their component type; for lists the first type argument is cast
					// to Class, so a raw List or a wildcard argument throws ClassCastException
					// here.
					if (type.isArray()) {
						genricType = type.getComponentType();
					} else {
						ParameterizedType pt = (ParameterizedType) f.getGenericType();
						genricType = (Class<?>) pt.getActualTypeArguments()[0];
					}
					// isAssignableFrom(Map.class) is true for Map and for its supertypes such as
					// Object, so List<Object> is rejected along with nested arrays, PojoMapping
					// and Map elements, which need one record each.
					if(genricType.isArray()||genricType.isAnnotationPresent(PojoMapping.class)||genricType.isAssignableFrom(Map.class)){
						throw new IllegalArgumentException("not support T[][] or List<T[]> or PojoMapping[] or List<PojoMapping> or Map[] or List<Map>");
					}
					// The element accesslet is looked up at call time and used raw, so its
					// conversion methods receive untyped elements.
					Accesslet accesslet = MappingAccessor.getInstance().getAccesslet(genricType);
					Object[] array = new Object[m.getColumns().length];
					// The loop runs over the column count, not the collection size: with columns
					// c1..c3 and list [5,6,7,8] the result is [5,6,7], and a list shorter than the
					// columns throws an index exception.
					for (int i = 0; i < m.getColumns().length; i++) {

						if (type.isArray()) {
							array[i] = accesslet.fieldTypeConventToDBType(Array.get(f.get(object), i));
						} else {
							array[i] = accesslet.fieldTypeConventToDBType(((List<?>)f.get(object)).get(i));
						}

					}
					return array;
				} else {
					return null;
				}
			}

			@Override
			public void setValues(Object object, Field f,
					Object[] value) throws Exception {
				// Only the first value is tested; a null first column leaves the whole array or
				// list unset.
				if (value[0] != null && !"".equals(value[0])) {
					Class<?> type = f.getType();
					MappingInfo m = MappingInfo.getMappingInfo(f);
					Class<?> genricType = null;
					if (type.isArray()) {
						genricType = type.getComponentType();
					} else {
						ParameterizedType pt = (ParameterizedType) f.getGenericType();
						genricType = (Class<?>) pt.getActualTypeArguments()[0];
					}
					if(genricType.isArray()||genricType.isAnnotationPresent(PojoMapping.class)||genricType.isAssignableFrom(Map.class)){
						throw new IllegalArgumentException("not support T[][] or List<T[]> or PojoMapping[] or List<PojoMapping> or Map[] or List<Map>");
					}
					Accesslet<?,?> accesslet = MappingAccessor.getInstance().getAccesslet(genricType);
					if (type.isArray()) {
						// Array.newInstance with the element type, so an Integer[] field receives
						// a real Integer[] of exactly one slot per column.
						Object array = Array.newInstance(genricType, m.getColumns().length);
						for (int i = 0; i < m.getColumns().length; i++) {
							Array.set(array, i, ((Accesslet)accesslet).DBTypeConventTofieldType(value[i]));
						}
						f.set(object, array);
					} else {
						// A new list replaces the field's old one; add(i, …) on a list filled in
						// order simply appends.
						List<Object> list = new ArrayList<Object>(m.getColumns().length);
						for (int i = 0; i < m.getColumns().length; i++) {
							list.add(i, ((Accesslet)accesslet).DBTypeConventTofieldType(value[i]));
						}
						f.set(object, list);
					}
				}				
			}

			
			// Returning true tells callers that this field may span several records, handled by
			// the two multi-record methods below.
			@Override
			public boolean supportMultipleRecords() {
				return true;
			}

			@Override
			public List<Object[]> getMultipleRecordsValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				if (object != null && f.get(object) != null) {
					Class<?> type = f.getType();
					MappingInfo m = MappingInfo.getMappingInfo(f);
					Class<?> genricType = null;
					if (type.isArray()) {
						genricType = type.getComponentType();
					} else {
						ParameterizedType pt = (ParameterizedType) f.getGenericType();
						genricType = (Class<?>) pt.getActualTypeArguments()[0];
					}
					List<Object[]> list = new ArrayList<Object[]>();
					// Two shapes are accepted: nested arrays (T[][] or List<T[]>) whose inner
					// array is one record of simple values, or T[]/List<T> whose elements are
					// PojoMapping beans or Maps, one record each.
					if (genricType.isArray()) {
						Class<?> _genricType_ = genricType.getComponentType();
						if (_genricType_.isAnnotationPresent(PojoMapping.class) || _genricType_.isAssignableFrom(Map.class)) {
							throw new IllegalArgumentException("(T[][] or List<T[]>) and T is not PojoMapping or Map");
						}
						Accesslet accesslet = MappingAccessor.getInstance().getAccesslet(_genricType_);
						if (type.isArray()) {
							Object array = f.get(object);
							for (int i = 0; i < Array.getLength(array); i++) {
								Object _array_ = Array.get(array, i);
								// Row width comes from each inner array's own length rather than
								// MappingInfo, so rows of different lengths produce column arrays
								// of different lengths.
								Object[] cols = new Object[Array.getLength(_array_)];
								for (int j = 0; j < Array.getLength(_array_); j++) {
									cols[j] = accesslet.fieldTypeConventToDBType(Array.get(_array_, j));
								}
								list.add(cols);
							}
						} else {
							List<?> _list_ = (List<?>) f.get(object);
							for (int i = 0; i < _list_.size(); i++) {
								Object _array_ = _list_.get(i);
								Object[] cols = new Object[Array.getLength(_array_)];
								for (int j = 0; j < Array.getLength(_array_); j++) {
									cols[j] = accesslet.fieldTypeConventToDBType(Array.get(_array_, j));
								}
								list.add(cols);
							}
						}
					} else {
						// Simple element types are refused here because they belong to the
						// single-record getValues path above.
						if (!genricType.isAnnotationPresent(PojoMapping.class) && !genricType.isAssignableFrom(Map.class)) {
							throw new IllegalArgumentException("(T[] or List<T>) and T is not PojoMapping or Map");
						}
						MappingAccessor.Accesslet accesslet = null;
						if (genricType.isAnnotationPresent(PojoMapping.class)) {
							accesslet = MappingAccessor.getInstance().getAccesslet(PojoMapping.class);
						} else {
							accesslet = MappingAccessor.getInstance().getAccesslet(Map.class);
						}
						if (type.isArray()) {
							Object array = f.get(object);
							for (int i = 0; i < Array.getLength(array); i++) {
								Object[] cols = null;
								if (genricType.isAnnotationPresent(PojoMapping.class)) {
									// A bean element is converted on its own, while a Map element
									// is paired with m because the Map accesslet needs the column
									// names.
									cols = (Object[]) accesslet.fieldTypeConventToDBType(Array.get(array, i));
								} else {
									cols = (Object[]) accesslet.fieldTypeConventToDBType(new Object[]{Array.get(array, i),m});
								}
								list.add(cols);
							}
						} else {
							List<?> _list_ = (List<?>) f.get(object);
							for (int i = 0; i < _list_.size(); i++) {
								Object[] cols = null;
								if (genricType.isAnnotationPresent(PojoMapping.class)) {
									cols = (Object[]) accesslet.fieldTypeConventToDBType(_list_.get(i));
								} else {   
									cols = (Object[]) accesslet.fieldTypeConventToDBType(new Object[]{_list_.get(i),m});
								}
								list.add(cols);
							}
						}
					}
					return list;
				} else {
					return null;
				}
			}

			@Override
			public void setMultipleRecordsValues(Object object, Field f,
					List<Object[]> recordsValues) throws Exception {
					// This method has no null guard: each entry of recordsValues must carry a
					// Record at index 0, and any other entries in it are ignored.
					Class<?> type = f.getType();
					MappingInfo m = MappingInfo.getMappingInfo(f);
					List<Record> records = new ArrayList<Record>(recordsValues.size());
					for (Object[] oa : recordsValues) {
						records.add((Record)oa[0]);
					}
					Class<?> genricType = null;
					if (type.isArray()) {
						genricType = type.getComponentType();
					} else {
						ParameterizedType pt = (ParameterizedType) f.getGenericType();
						genricType = (Class<?>) pt.getActualTypeArguments()[0];
					}
					if (genricType.isArray()) {
						Class<?> _genricType_ = genricType.getComponentType();
						if(_genricType_.isAnnotationPresent(PojoMapping.class)||_genricType_.isAssignableFrom(Map.class)){
							throw new IllegalArgumentException("(T[][] or List<T[]>) and T can not PojoMapping or Map");
						}
						Accesslet accesslet = MappingAccessor.getInstance().getAccesslet(_genricType_);
						List<Object[]> rows = new ArrayList<Object[]>(records.size());
						for(Record record:records){
							// Each row is a real array of the element type, with one slot per
							// MappingInfo column read from the record by name; the cast to
							// Object[] needs a reference element type.
							Object[] cols = (Object[]) Array.newInstance(_genricType_, m.getColumns().length);
							String columns[] = m.getColumns();
							for (int i = 0; i < columns.length; i++) {
								cols[i] = accesslet.DBTypeConventTofieldType(record.get(columns[i]));
							}
							rows.add(cols);
						}
						if (type.isArray()) {
							// the field is T[][], so the outer array must have the field's component type
							f.set(object, rows.toArray((Object[]) Array.newInstance(genricType, rows.size())));
						} else {
							// For List<T[]> the collected rows list itself becomes the field
							// value.
							f.set(object, rows);
						}
					} else {
						// As in getMultipleRecordsValues, only bean or Map elements are valid
						// without an inner array.
						if(!genricType.isAnnotationPresent(PojoMapping.class)&&!genricType.isAssignableFrom(Map.class)){
							throw new IllegalArgumentException("(T[] or List<T>) and T can not PojoMapping or Map");
						}
						Accesslet accesslet = null;
						if(genricType.isAnnotationPresent(PojoMapping.class)){
							accesslet = MappingAccessor.getInstance().getAccesslet(PojoMapping.class);
						}else{
							accesslet = MappingAccessor.getInstance().getAccesslet(Map.class);
						}
							
						if (type.isArray()) {
							// Bean elements get {record, element class} so the PojoMapping
							// accesslet can instantiate the class, and Map elements get {record,
							// m} so the Map accesslet knows the columns.
							Object array = Array.newInstance(genricType, records.size());
							for(int i = 0;i<records.size();i++){
								if (genricType.isAnnotationPresent(PojoMapping.class)) {
									Array.set(array,i, accesslet.DBTypeConventTofieldType(new Object[]{records.get(i),genricType}));
								} else {
									Array.set(array, i,accesslet.DBTypeConventTofieldType(new Object[]{records.get(i),m}));
								}
							}
							f.set(object, array);
						} else {
							List<Object> list = new ArrayList<Object>(records.size());
							for(int i = 0;i<records.size();i++){
								if (genricType.isAnnotationPresent(PojoMapping.class)) {
									list.add(accesslet.DBTypeConventTofieldType(new Object[]{records.get(i),genricType}));
								} else {
									list.add(accesslet.DBTypeConventTofieldType(new Object[]{records.get(i),m}));
								}
							}
							f.set(object, list);
						}
					}
				
			}

			// Returns null in both conversion directions, so a List element of another List has no
			// element-level conversion here.
			@Override
			public Object fieldTypeConventToDBType(Object k) {
				return null;
			}

			@Override
			public Object DBTypeConventTofieldType(Object o) {
				return null;
			}
		});

		// Generic component accesslet: the stored value is the component's text, and the component
		// object in the field is updated in place, never replaced.
		MappingAccessor.getInstance().addAccesslet(Component.class, new Accesslet<String, Component>() {
			@Override
			public String[] getValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				try {
					Component cb = (Component) f.get(object);
					String s = null;
					try {
						// Looks for a public getText on the field's declared type through
						// reflection; any failure, including a missing method, is swallowed so the
						// trade's "text" property can be used instead.
						Method getValue = f.getType().getMethod("getText");
						s = (String) getValue.invoke(cb);
					} catch (Exception e) {
					}
					
					if (s == null)
						s = (String) cb.getTrade().getProperty(cb.getName(), "text");
					// A missing text becomes "", so the requisite check below treats absent and
					// empty the same.
					if (s == null)
						s = "";
					if(checkRequisite && s.length() == 0){
						throw new TradeRequisiteException(cb.getName());
					}
					return new String[] { s };
				} catch (Exception e) {
					// When checking requisites, every failure is rethrown, including the
					// TradeRequisiteException above; otherwise any failure yields [""] rather than
					// null, unlike the scalar accesslets.
					if(checkRequisite){
						throw e;
					}
					return new String[] { "" };
				}
			}

			@Override
			public void setValues(Object object, Field f,
					Object[] values) throws Exception {
				// Unlike the other setters, an empty string is written, so a blank column can
				// clear the component's text.
				if (values != null && values.length !=0 && values[0]!= null) {
					Component c = (Component) f.get(object);
					try {
						// Prefers a public setText(String); when that fails, it falls back to
						// recording a StringDelta on the trade, but only when the component
						// already has a non-null "text" property.
						Method getValue = f.getType().getMethod("setText", String.class);
						getValue.invoke(c, values[0]);
					} catch (Exception e) {
						String oldValue = (String) c.getTrade().getProperty(c.getName(), "text");
						if (oldValue != null) {
							// values[0] is cast to String, so a non-String value throws
							// ClassCastException out of this catch block.
							c.getTrade().delta(new StringDelta(c.getName(), "text", (String) values[0]));
						}
					}
				}
			}

			
			@Override
			public boolean supportMultipleRecords() {
				return false;
			}

			@Override
			public List<String[]> getMultipleRecordsValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				return null;
			}

			@Override
			public void setMultipleRecordsValues(Object object, Field f,
					List<Object[]> recordsValues) throws Exception {
				return;		
			}

			@Override
			public String fieldTypeConventToDBType(Component k) {
				// Element conversion reads only the trade property and never tries getText, so its
				// result can differ from getValues for components that expose getText.
				String s = (String) k.getTrade().getProperty(k.getName(), "text");
				if (s == null)
					s = "";
				return s;
			}

			@Override
			public Component DBTypeConventTofieldType(Object o) {
				// A component cannot be rebuilt from a column value, so reading into a Component
				// element always yields null.
				return null;
			}

		});

		MappingAccessor.getInstance().addAccesslet(TextField.class, new Accesslet<String, TextField>() {
			@Override
			public String[] getValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				try {
					TextField tf = (TextField) f.get(object);
					String picture = tf.getPicture();
					String value = null;
					// A picture containing "9.9" at an index above 0 switches to the digits value:
					// "Z9.99" gives index 1 and uses getDigits, while "9.99" gives index 0 and
					// uses getText.
					if (picture != null && picture.indexOf("9.9") > 0) {
						value = tf.getDigits();
					} else {
						value = tf.getText();
					}
					// With checkRequisite false the length is never read, so a null value is
					// returned as a one-element array holding null.
					if (checkRequisite && value.length() == 0) {
						throw new TradeRequisiteException(tf.getName());
					} else {
						return new String[] { value };
					}
				} catch (Exception e) {
					if (checkRequisite) {
						throw e;
					} else {
						return new String[] { "" };
					}
				}
			}

			@Override
			public void setValues(Object object, Field f,
					Object[] values) throws Exception {
				// Blank values are skipped, so setValues cannot clear a text field.
				if (values[0] != null && !"".equals(values[0])) {
					TextField tf = (TextField) f.get(object);
					String picture = tf.getPicture();
					if (picture != null && picture.indexOf("9.9") > 0) {
						// Uses the same picture rule as getValues, so a value is written back
						// through the same accessor it was read from.
						tf.setDigits((String) values[0]);
					} else {
						tf.setText((String) values[0]);
					}
				}
			}
			
			@Override
			public boolean supportMultipleRecords() {
				return false;
			}

			@Override
			public List<String[]> getMultipleRecordsValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				return null;
			}

			@Override
			public void setMultipleRecordsValues(Object object, Field f,
					List<Object[]> recordsValues) throws Exception {
				return;		
			}

			@Override
			public String fieldTypeConventToDBType(TextField k) {
				String picture = k.getPicture();
				String value;
				// Same picture test as getValues, so list elements and single fields are read
				// consistently.
				if (picture != null && picture.indexOf("9.9") > 0) {
					value = k.getDigits();
				} else {
					value = k.getText();
				}
				return value;
			}



			@Override
			public TextField DBTypeConventTofieldType(Object o) {
				return null;
			}
		});

		MappingAccessor.getInstance().addAccesslet(ComboBox.class, new Accesslet<String, ComboBox>() {
			@Override
			public String[] getValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				try {
					ComboBox cb = (ComboBox) f.get(object);
					// The prefix is the stored value; as with TextField, a null prefix is returned
					// as [null] when checkRequisite is false and surfaces as a rethrown
					// NullPointerException when it is true.
					String value = cb.getPrefix();
					if (checkRequisite && value.length() == 0) {
						throw new TradeRequisiteException(cb.getName());
					} else {
						return new String[] { value };
					}
				} catch (Exception e) {
					if (checkRequisite) {
						throw e;
					} else {
						return new String[] { "" };
					}
				}
			}

			@Override
			public void setValues(Object object, Field f,
					Object[] values) throws Exception {
				if (values[0] != null && !"".equals(values[0])) {
					ComboBox cb = (ComboBox) f.get(object);
					// The cast requires a String value; the prefix is set on the existing combo
					// box rather than on a new one.
					cb.setPrefix((String) values[0]);
				}
			}

			@Override
			public boolean supportMultipleRecords() {
				return false;
			}

			@Override
			public List<String[]> getMultipleRecordsValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				return null;
			}

			@Override
			public void setMultipleRecordsValues(Object object, Field f,
					List<Object[]> recordsValues) throws Exception {
				return;		
			}

			@Override
			public String fieldTypeConventToDBType(ComboBox k) {
				return k.getPrefix();
			}

			@Override
			public ComboBox DBTypeConventTofieldType(Object o) {
				return null;
			}
			
		});

		// Table rows are exchanged as String arrays: a single-record read takes one row, and a
		// multi-record read takes all rows.
		MappingAccessor.getInstance().addAccesslet(Table.class, new Accesslet<String, String>() {
			@Override
			public String[] getValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				Table t = (Table) f.get(object);
				// Only an index above 0 counts as a selection: with 5 rows, selected index 3 gives
				// row 3, while 0 or -1 both give row 0; an empty table throws and checkRequisite
				// is ignored.
				if (t.getSelectedRowIndex() > 0) {
					return t.getRow(t.getSelectedRowIndex());
				} else if (t.getRowCount() > 0) {
					return t.getRow(0);
				} else {
					throw new Exception("表格中没有数据");
				}
			}

			@Override
			public void setValues(Object object, Field f,
					Object[] values) throws Exception {
				if (values[0] != null && !"".equals(values[0])) {
					Table t = (Table) f.get(object);
					// The whole values array is cast to String[], so callers must pass an actual
					// String[] instance; it is added with -1 as the position argument.
					t.addRow(-1, (String[]) values);
				}
			}

			
			@Override
			public boolean supportMultipleRecords() {
				return true;
			}

			@Override
			public List<String[]> getMultipleRecordsValues(Object object, Field f,
					boolean checkRequisite) throws Exception {
				// Reads every row in index order with no requisite check; an empty table gives an
				// empty list, not null.
				Table t = (Table) f.get(object);
				int count = t.getRowCount();
				List<String[]> result = new ArrayList<String[]>();
				for (int i = 0; i < count; i++) {
					result.add(t.getRow(i));
				}
				return result;
			}

			@Override
			public void setMultipleRecordsValues(Object object, Field f,
					List<Object[]> recordsValues) throws Exception {
				Table t = (Table) f.get(object);
				// Clearing first makes the table hold exactly the given rows afterwards; each row
				// must itself be a String[] instance or the cast throws.
				t.clear();
				for (Object[] row : recordsValues) {
					t.addRow(-1, (String[]) row);
				}				
			}

			@Override
			public String fieldTypeConventToDBType(String k) {
				return k;
			}

			@Override
			public String DBTypeConventTofieldType(Object o) {
				// toString throws NullPointerException for a null argument.
				return o.toString();
			}
		});
	}
}
