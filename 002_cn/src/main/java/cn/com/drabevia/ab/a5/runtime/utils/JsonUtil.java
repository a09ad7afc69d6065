package cn.com.drabevia.ab.a5.runtime.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Turns fastjson trees into plain Java maps and lists. */
public class JsonUtil {

	/** A HashMap copy of json in which nested objects are maps and nested arrays lists. */
	public static Map<String, Object> getJavaDict(JSONObject json) {
		Map<String, Object> dict = new HashMap<String, Object>();
		for (Map.Entry<String, Object> entry : json.entrySet()) {
			dict.put(entry.getKey(), toJava(entry.getValue()));
		}
		return dict;
	}

	private static List<Object> getJavaList(JSONArray array) {
		List<Object> list = new ArrayList<Object>(array.size());
		for (Object value : array) {
			list.add(toJava(value));
		}
		return list;
	}

	private static Object toJava(Object value) {
		if (value instanceof JSONObject)
			return getJavaDict((JSONObject) value);
		if (value instanceof JSONArray)
			return getJavaList((JSONArray) value);
		return value;
	}
}
