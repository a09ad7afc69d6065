/*
 * Converts Java objects to and from a self-describing JSON envelope built with fastjson, in which
 * each JSONData holds a type tag, the encoded data and, for map entries, a key. saveObject picks
 * the tag and encodes arrays, lists and maps as JSONArrays of nested envelopes, while other
 * objects are encoded field by field or as plain JSON. loadObject reverses this by tag, resolving
 * names through the static type registry filled when the class loads. toString and fromString move
 * the envelope to and from text.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import cn.com.drabevia.ab.a5.runtime.annotation.jsondata.AgreeJSONData;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class JSONData {
	/**
	 * 注册类和类型的映射关系
	 */
	private static Map<Class<?>, String> classToTypeMap = new HashMap<Class<?>, String>();
	/**
	 * Both registry maps and primitiveClassSet are static and shared by every instance, and
	 * registerTypeClass writes to them without any synchronization.
	 */
	private static final Log logger = LogFactory.getLog(JSONData.class);

	/**
	 * 基本类型的类集合
	 */
	private static Set<Class<?>> primitiveClassSet = new HashSet<Class<?>>();

	private static final String TYPE_ARRAY = "array";
	private static final String TYPE_LIST = "list";
	private static final String TYPE_MAP = "map";
	private static final String TYPE_NULL = "n";

	/**
	 * 未注册的类型只加载此包下的类
	 */
	private static final String PROGRAM_PACKAGE = "cn.com.drabevia.";

	private static final String A = "a";
	private static final String C = "c";
	private static final String D = "d";

	private static Map<String, Class<?>> typeToClassMap = new HashMap<String, Class<?>>();

	/*
	 * 注册一些基本的类型
	 */
	static {
		registerTypeClass("str", String.class);
		registerTypeClass("str[]", String[].class);
		registerTypeClass("str]]", String[][].class);
		registerTypeClass("int", Integer.class);
		registerTypeClass("int[]", Integer[].class);
		registerTypeClass("bool", Boolean.class);
		registerTypeClass("bool[]", Boolean[].class);
		registerTypeClass("long", Long.class);
		registerTypeClass("long[]", Long[].class);

		registerTypeClass("JSONData", JSONData.class);

		try {
			// Each class name in the set from the current context is loaded and registered under
			// its AgreeJSONData name. One failure is logged and ends the loop, so any later names
			// stay unregistered.
			Set<String> classNameSet = (Set<String>) Context.getCurrent().get(Set.class);
			if (classNameSet != null) {
				for (String jsonDataPath : classNameSet) {
					Class<?> clazz = Class.forName(jsonDataPath);
					AgreeJSONData jsonData = clazz
							.getAnnotation(AgreeJSONData.class);
					if (!CommonUtils.isEmpty(jsonData)) {
						String type = jsonData.name();
						registerTypeClass(type, clazz);
					}
				}
			}
		} catch (Throwable t) {
			logger.error("注册JSONData出错！", t);
		}
	}

	/**
	 * Unregistered classes fall back to their full class name, which typeToClass can load back
	 * only under PROGRAM_PACKAGE.
	 */
	private static String classToType(Class<?> clazz) {
		String type = classToTypeMap.get(clazz);
		if (type != null) {
			return type;
		} else {
			return clazz.getName();
		}
	}

	/**
	 * @param ja
	 * @return
	 */
	private static Object[] decodeArray(JSONArray ja) {
		List<Object> result = new ArrayList<Object>();
		for (int i = 0; i < ja.size(); i++) {
			JSONObject jo = (JSONObject) ja.get(i);
			JSONData data = new JSONData();
			data.setD(jo.get(D));
			data.setA((String) jo.get(A));
			data.setC((String) jo.get(C));
			result.add(data.loadObject());
		}
		return result.toArray();
	}

	private static List<Object> decodeList(JSONArray ja) {
		List<Object> result = new ArrayList<Object>();
		for (int i = 0; i < ja.size(); i++) {
			JSONObject jo = (JSONObject) ja.get(i);
			JSONData data = new JSONData();
			data.setD(jo.get(D));
			data.setA((String) jo.get(A));
			data.setC((String) jo.get(C));
			result.add(data.loadObject());
		}
		return result;
	}

	private static Map<Object, Object> decodeMap(JSONArray ja) {
		Map<Object, Object> result = new LinkedHashMap<Object, Object>();
		for (int i = 0; i < ja.size(); i++) {
			JSONObject jo = (JSONObject) ja.get(i);
			JSONData data = new JSONData();
			data.setD(jo.get(D));
			// The key is kept as any JSON value without a cast, so map keys need not be strings.
			// If keys repeat, the later entry wins, and LinkedHashMap keeps the encoding order.
			data.name = jo.get(A);
			data.setC((String) jo.get(C));
			result.put(data.getA(), data.loadObject());
		}
		return result;
	}

	private static void decodeObject(JSONObject jo, Object obj)
			throws Exception {
		if (jo == null) {
			return;
		}
		// Only fields declared on the concrete class are filled, not inherited ones. Keys missing
		// from the JSON leave the field at its constructor value.
		Field[] fields = obj.getClass().getDeclaredFields();
		Object fo;
		for (Field f : fields) {
			int mod = f.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) {
				continue;
			}
			if (!jo.containsKey(f.getName())) {
				continue;
			}
			if (!f.isAccessible()) {
				f.setAccessible(true);
			}
			if (isPrimitive(f.getType())) {
				// Plain-JSON fields are read back as text and reparsed into the field's type,
				// while String fields take that text as is.
				String str = jo.getString(f.getName());
				if (f.getType() == String.class) {
					fo = str;
				} else {
					fo = JSON.parseObject(str, f.getType());
				}
				f.set(obj, fo);
			} else {
				// Any other field is expected to hold a nested envelope written by encodeObject.
				JSONData jd = new JSONData();
				JSONObject jso = jo.getJSONObject(f.getName());
				jd.setA((String) jso.get(A));
				jd.setC((String) jso.get(C));
				jd.setD(jso.get(D));
				fo = jd.loadObject();
				f.set(obj, fo);
			}
		}
	}

	private static JSON encodeArray(Object[] array) {
		JSONArray ja = new JSONArray();
		for (Object obj : array) {
			ja.add(new JSONData(obj));
		}
		return ja;
	}

	private static JSON encodeList(List<Object> list) {
		JSONArray ja = new JSONArray();
		for (Object obj : list) {
			ja.add(new JSONData(obj));
		}
		return ja;
	}

	private static JSON encodeMap(Map<Object, Object> map) {
		JSONArray ja = new JSONArray();
		for (Map.Entry<Object, Object> entry : map.entrySet()) {
			ja.add(new JSONData(entry.getKey(), entry.getValue()));
		}
		return ja;
	}

	/**
	 * @param object
	 * @return
	 */
	private static JSONObject encodeObject(Object object) {
		JSONObject jo = new JSONObject();
		for (Field field : object.getClass().getDeclaredFields()) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) {
				continue;
			}
			try {
				if (!field.isAccessible()) {
					field.setAccessible(true);
				}
				Object fo = field.get(object);
				// Null fields are left out, so decodeObject later skips them.
				if (fo == null) {
					continue;
				}
				if (isPrimitive(field.getType())) {
					jo.put(field.getName(), JSON.toJSON(fo));
				} else {
					jo.put(field.getName(), new JSONData(fo));
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return jo;
	}

	/**
	 * @param string
	 * @return
	 */
	public static JSONData fromString(String string) {
		if (string == null || string.length() == 0) {
			// Empty input gives an envelope tagged "n", whose loadObject returns null.
			return new JSONData(null);
		}
		// fastjson fills the envelope through setD, setA and setC.
		return JSON.parseObject(string, JSONData.class);
	}

	/**
	 * @param clazz
	 * @return
	 */
	private static boolean isPrimitive(Class<?> clazz) {
		// A name without a dot matches Java primitives and their arrays, such as "int" or "[I", as
		// well as default-package classes.
		return primitiveClassSet.contains(clazz)
				|| clazz.getName().indexOf('.') < 0;
	}

	public static void registerTypeClass(String type, Class<?> clazz) {
		typeToClassMap.put(type, clazz);
		classToTypeMap.put(clazz, type);
		// Classes under java., one- or two-dimensional arrays of them, and names without a dot are
		// written with JSON.toJSON rather than field by field.
		if (clazz.getName().startsWith("java.")
				|| clazz.getName().startsWith("[Ljava.")
				|| clazz.getName().startsWith("[[Ljava.")
				|| clazz.getName().indexOf('.') < 0) {
			primitiveClassSet.add(clazz);
		}
	}

	/**
	 * Registered tags are checked first. Other names load only under PROGRAM_PACKAGE, and the
	 * exception from any other name is caught in loadObject.
	 */
	private static Class<?> typeToClass(String type)
			throws ClassNotFoundException {
		Class<?> clazz = typeToClassMap.get(type);
		if (clazz != null) {
			return clazz;
		}
		// 未注册的类型只按类名加载本程序的类
		if (!type.startsWith(PROGRAM_PACKAGE)) {
			throw new ClassNotFoundException(type);
		}
		return Class.forName(type);
	}

	private Object data;

	private Object name;

	private String type;

	public JSONData() {

	}

	public JSONData(Object object) {
		saveObject(object);
	}

	/**
	 * Used by encodeMap, with the entry key kept in name.
	 */
	public JSONData(Object name, Object object) {
		this.name = name;
		saveObject(object);
	}

	public Object getD() {
		return data;
	}

	public Object getA() {
		return name;
	}

	public String getC() {
		return type;
	}

	/**
	 * For example, an envelope tagged "list" whose data holds two envelopes returns an ArrayList
	 * of their two decoded values.
	 */
	public Object loadObject() {
		if (TYPE_NULL.equals(type)) {
			return null;
		} else if (TYPE_ARRAY.equals(type)) {
			return decodeArray((JSONArray) data);
		} else if (TYPE_LIST.equals(type)) {
			return decodeList((JSONArray) data);
		} else if (TYPE_MAP.equals(type)) {
			return decodeMap((JSONArray) data);
		} else {
			try {
				// Data that is not a JSON container, such as a number or string, is returned as
				// is.
				if (data instanceof JSON) {
					Class<?> clazz = typeToClass(type);
					if (isPrimitive(clazz)) {
						return JSON.toJavaObject((JSON) data, clazz);
					}
					// Non-plain classes need a no-argument constructor. If it or decodeObject
					// throws, the error is logged and the raw JSON data is returned.
					Object obj = clazz.newInstance();
					decodeObject((JSONObject) data, obj);
					return obj;
				} else {
					return data;
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				return data;
			}
		}
	}

	/**
	 * @param object
	 */
	public void saveObject(Object object) {
		if (object == null) {
			type = TYPE_NULL;
			data = null;
		} else if (classToTypeMap.containsKey(object.getClass())) {
			type = classToType(object.getClass());
			if (isPrimitive(object.getClass())) {
				data = JSON.toJSON(object);
			} else {
				data = encodeObject(object);
			}
		} else if (object instanceof Object[]) {
			type = TYPE_ARRAY;
			data = encodeArray((Object[]) object);
		} else if (object instanceof List<?>) {
			type = TYPE_LIST;
			data = encodeList((List<Object>) object);
		} else if (object instanceof Map<?, ?>) {
			type = TYPE_MAP;
			data = encodeMap((Map<Object, Object>) object);
		} else {
			// This class is unregistered, so its tag is the full class name.
			type = classToType(object.getClass());
			if (isPrimitive(object.getClass())) {
				data = JSON.toJSON(object);
			} else {
				data = encodeObject(object);
			}
		}
	}

	public void setD(Object data) {
		this.data = data;
	}

	public void setA(String name) {
		this.name = name;
	}

	public void setC(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// The output is the text that fromString parses back into an envelope.
		return JSON.toJSONString(this);
	}

}
