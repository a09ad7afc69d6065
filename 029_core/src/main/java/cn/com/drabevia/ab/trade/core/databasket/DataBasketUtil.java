/*
 * Copies values between the public fields of a context object and a DataBasket by reflection. A
 * field carrying DataBasketMapping is read or written under the annotation's key, through an
 * accesslet chosen by the field's type. One shared instance holds the type-to-accesslet table,
 * filled at construction. getDataBasket builds a basket from a context and, for a Trade, adds
 * teller, customer and stored data; putDataBasket writes basket values back into the fields. For a
 * Trade, each public field of Fragment type is followed into its trade object, so fragment fields
 * share one flat set of keys with the trade.
 */
package cn.com.drabevia.ab.trade.core.databasket;

import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.ComboBox;
import cn.com.drabevia.ab.trade.core.component.Fragment;
import cn.com.drabevia.ab.trade.core.component.Table;
import cn.com.drabevia.ab.trade.core.component.TextField;
import cn.com.drabevia.ab.trade.core.component.common.Component;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * DataBasket工具类
 * 
 * 
 */
public class DataBasketUtil {

	/**
	 * Built when the class loads; the private constructor runs init, so every built-in accesslet
	 * is registered before getInstance can hand this out.
	 */
	private static DataBasketUtil util = new DataBasketUtil();

	public static DataBasketUtil getInstance() {
		return util;
	}

	private DataBasketUtil() {
		init();
	}

	private void init() {
		/*
		 * 为String类型支持
		 */
		addAccesslet(String.class, new DataBasketAccesslet() {
			public Object getValue(Object o, Field field) throws Exception {
				return field.get(o);
			}

			// A non-string value becomes its toString form, so Integer 5 is stored as "5"; null is
			// stored as null.
			public void setValue(Object o, Field field, Object value) throws Exception {
				if (value != null && !(value instanceof String))
					value = value.toString();
				field.set(o, value);
			}
		});
		/*
		 * 为int类型支持
		 */
		addAccesslet(Integer.TYPE, new DataBasketAccesslet() {
			public Object getValue(Object o, Field field) throws Exception {
				return field.get(o);
			}

			// Null becomes 0, an Integer is kept, and anything else is parsed from its text: "12"
			// gives 12, while "abc" throws NumberFormatException, which putDataBasket rethrows
			// unchanged because it is a RuntimeException.
			public void setValue(Object o, Field field, Object value) throws Exception {
				Integer i;
				if (value == null) {
					i = new Integer(0);
				} else if (value instanceof Integer) {
					i = (Integer) value;
				} else {
					i = new Integer(value.toString());
				}
				field.set(o, i);
			}
		});
		/*
		 * 为Map类型支持
		 */
		addAccesslet(Map.class, new DataBasketAccesslet() {
			public Object getValue(Object o, Field field) throws Exception {
				return field.get(o);
			}

			// Null becomes an empty map, a Map is stored as given, and any other value is parsed
			// as CSV by CsvUtil.csvToMap.
			public void setValue(Object o, Field field, Object value) throws Exception {
				Map map;
				if (value == null) {
					map = new HashMap(1);
				} else if (value instanceof Map) {
					map = (Map<?, ?>) value;
				} else {
					map = CsvUtil.csvToMap(value.toString());
				}
				field.set(o, map);
			}
		});
		/*
		 * 为Component类型支持(实际上表示支持所有的Component类型)
		 */
		addAccesslet(Component.class, new DataBasketAccesslet() {
			// getText is looked up on the field's declared type, and the base Component version
			// returns "". The text property is therefore read only when getText throws or returns
			// null; any exception, including one from a null field, ends in "".
			public Object getValue(Object o, Field field) throws Exception {
				try {
					Component f = (Component) field.get(o);
					// 先尝试通过field的type的getText()方法取值
					// 不成功再调用f.getTrade().getProperty(name, "text");
					String value = null;
					try {
						Method getText = field.getType().getMethod("getText");
						value = (String) getText.invoke(f);
					} catch (Exception e) {
					}
					if (value == null) {
						value =(String) f.getTrade().getProperty(f.getName(), "text");
					}
					if (value == null)
						value = "";
					return value;
				} catch (Exception e) {
					return "";
				}
			}

			// Null values are ignored. When the declared type has no setText(String) or the call
			// fails, the text delta is sent only if the trade already holds a text property, so no
			// new property is created.
			public void setValue(Object o, Field field, Object value) throws Exception {
				if (value == null)
					return;
				// 先尝试通过field的type的setText(String)方法设值
				// 不成功且组件已有text属性时，通过delta设置text
				value = value.toString();
				Component f = (Component) field.get(o);
				try {
					Method setText = field.getType().getMethod("setText",
							new Class[] { String.class });
					setText.invoke(f, new Object[] { value });
				} catch (Exception e) {
					String oldValue = (String) f.getTrade().getProperty(f.getName(), "text");
					if(oldValue != null)
						f.getTrade().delta(new StringDelta(f.getName(), "text", (String) value));
				}
			}
		});

		/*
		 * 为TextField类型支持
		 */
		addAccesslet(TextField.class, new DataBasketAccesslet() {
			public Object getValue(Object o, Field field) throws Exception {
				try {
					TextField f = (TextField) field.get(o);
					String value;
					String picture = f.getPicture();
					// Example: picture "999.99" contains "9.9" at index 2, so digits are read; a
					// picture starting with "9.9" (index 0), or one without it, reads text.
					if (picture != null && picture.indexOf("9.9") > 0) {
						value = f.getDigits();
					} else {
						value = f.getText();
					}
					return value;
				} catch (Exception e) {
					return "";
				}
			}

			public void setValue(Object o, Field field, Object value)
					throws Exception {
				if (value == null)
					return;
				String s = value.toString();
				TextField f = (TextField) field.get(o);
				String picture = f.getPicture();
				// Same picture test as getValue, so a field is read and written in the same form.
				if (picture != null && picture.indexOf("9.9") > 0) {
					f.setDigits(s);
				} else {
					f.setText(s);
				}
			}
		});

		/*
		 * 为ComboBox类型支持
		 */
		addAccesslet(ComboBox.class, new DataBasketAccesslet() {
			public Object getValue(Object o, Field field) throws Exception {
				try {
					ComboBox f = (ComboBox) field.get(o);
					// For a combo box the prefix is the value that is read and written; any error
					// while reading gives "".
					return f.getPrefix();
				} catch (Exception e) {
					return "";
				}
			}

			public void setValue(Object o, Field field, Object value)
					throws Exception {
				if (value == null)
					return;
				ComboBox f = (ComboBox) field.get(o);
				f.setPrefix(value.toString());
			}
		});

		/*
		 * 为Table类型支持
		 */
		addAccesslet(Table.class, new DataBasketAccesslet() {
			public Object getValue(Object o, Field field) throws Exception {
				Table f = (Table) field.get(o);
				// Example: selected index 3 returns row 3, and an index of 0 or lower falls back
				// to row 0. An empty table throws, and getDataBasket turns that into
				// IllegalArgumentException.
				if (f.getSelectedRowIndex() > 0)
					return f.getRow(f.getSelectedRowIndex());
				else if (f.getRowCount() > 0)
					return f.getRow(0);
				else
					throw new Exception("表格中没有数据");
			}

			public void setValue(Object o, Field field, Object value)
					throws Exception {
				if (value == null)
					return;
				Table f = (Table) field.get(o);
				// Each put adds one row with position -1: a String[] is passed as is, and anything
				// else is split as CSV.
				if (value instanceof String[])
					f.addRow(-1, (String[]) value);
				else
					f.addRow(-1, CsvUtil.csvToStringArray(value.toString()));
			}
		});

	}

	/**
	 * Field initializers run before the constructor body, so this map already exists when init
	 * registers into it. Keys are exact classes, and a second registration for the same class
	 * replaces the first.
	 */
	private Map<Class<?>, DataBasketAccesslet> accessletMap = new HashMap<Class<?>, DataBasketAccesslet>();

	public void addAccesslet(Class<?> clazz, DataBasketAccesslet accessor) {
		accessletMap.put(clazz, accessor);
	}

	/**
	 * Mapped fields are read first and the three Trade keys are put afterwards, so they overwrite
	 * any mapped field that uses the same key names.
	 */
	public DataBasket getDataBasket(Object context) throws IllegalArgumentException {
		DataBasket result = new DataBasket();
		getDataBasket(result, context);
		if (context instanceof Trade) {
			Trade trade = (Trade) context;
			result.put(DataBasket.KEY_TELLERINFO, trade.getTellerInfo());
			result.put(DataBasket.KEY_CUSTOMERINFO, trade.getCustomerInfo());
			result.put(DataBasket.KEY_STOREDATA, trade.getTradeComponentData().get("#storeData#"));
		}
		return result;
	}

	public void getDataBasket(DataBasket result, Object context){
		// getFields returns only public fields, inherited ones included, so non-public annotated
		// fields are never visited.
		Field[] fields = context.getClass().getFields();
		for (Field f : fields) {
			/*
			 * 如果是Trade并且有Fragment则用递归取其中内容
			 */
			if(context instanceof Trade && f.getType().getName().equalsIgnoreCase("cn.com.drabevia.ab.trade.core.component.Fragment"))
			{
				// Recursion fills the same basket, so a key set both in a fragment and in the
				// trade keeps whichever value is written last.
				getDataBasket(result, context, f);
			}

			DataBasketMapping mapping = f.getAnnotation(DataBasketMapping.class);
			if (mapping != null) {
				f.setAccessible(true);
				DataBasketAccesslet accesslet;
				Class<?> type = f.getType();
				// Lookup order: exact type, then the type's direct interfaces, then superclasses
				// up to and including Object; none found throws IllegalArgumentException. A
				// TextField field uses the TextField accessor before the Component one.
				accesslet = accessletMap.get(type);
				if (accesslet == null) {
					// 查找接口
					Class<?>[] interfaces = type.getInterfaces();
					int i = 0;
					while (accesslet == null && i < interfaces.length) {
						accesslet = accessletMap.get(interfaces[i]);
						i++;
					}
					// 查找超类
					type = type.getSuperclass();
					while (accesslet == null) {
						accesslet = accessletMap.get(type);
						if (accesslet == null && type == Object.class) {
							throw new IllegalArgumentException("无法找到类型为"
									+ f.getType() + "的访问器.");
						}
						type = type.getSuperclass();
					}
				}
				try {
					// Checked exceptions from the accesslet become IllegalArgumentException
					// carrying only the message; runtime ones pass through unchanged.
					result.put(mapping.value(), accesslet.getValue(context, f));
				} catch (RuntimeException re) {
					throw re;
				} catch (Exception e) {
					throw new IllegalArgumentException(e.getMessage());
				}
			}
		}
	}

	/**
	 * Any failure while reading the fragment is printed and swallowed, so the outer scan goes on
	 * with the next field.
	 */
	private void getDataBasket(DataBasket result, Object context, Field f) {
		try {
			Fragment frag = (Fragment) f.get(context);
			getDataBasket(result, frag.getTradeObject());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fields whose key is absent or null in the basket are left untouched, and the basket itself
	 * is only read.
	 */
	public void putDataBasket(Object context, DataBasket dataBasket) throws IllegalArgumentException {
		Field[] fields = context.getClass().getFields();
		for (Field f : fields) {
			/*
			 * 如果是Trade并且有Fragment则用递归放入其中内容
			 */
			if(context instanceof Trade && f.getType().getName().equalsIgnoreCase("cn.com.drabevia.ab.trade.core.component.Fragment"))
			{
				putDataBasket(context, f, dataBasket);
			}
			DataBasketMapping mapping = f.getAnnotation(DataBasketMapping.class);
			if (mapping != null) {
				Object value;
				value = dataBasket.get(mapping.value());
				if (value != null) {
					f.setAccessible(true);
					DataBasketAccesslet accesslet;
					Class<?> type = f.getType();
					accesslet = accessletMap.get(type);
					if (accesslet == null) {
						// 查找接口
						Class<?>[] interfaces = type.getInterfaces();
						int i = 0;
						while (accesslet == null && i < interfaces.length) {
							accesslet = accessletMap.get(interfaces[i]);
							i++;
						}
						// 查找超类
						type = type.getSuperclass();
						while (accesslet == null) {
							accesslet = accessletMap.get(type);
							if (accesslet == null && type == Object.class) {
								throw new IllegalArgumentException("无法找到类型为"
										+ f.getType() + "的访问器.");
							}
							type = type.getSuperclass();
						}
					}
					try {
						accesslet.setValue(context, f, value);
					} catch (RuntimeException re) {
						throw re;
					} catch (Exception e) {
						// Unlike the read path, the cause is kept alongside the message.
						throw new IllegalArgumentException(e.getMessage(), e);
					}
				}
			}
		}
	}

	/**
	 * As with reading, failures inside a fragment are printed, and the remaining fields are still
	 * processed.
	 */
	private void putDataBasket(Object context, Field f, DataBasket dataBasket) {
		try {
			Fragment frag = (Fragment) f.get(context);
			putDataBasket(frag.getTradeObject(), dataBasket);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
