/*
 * Swaps keys and values of a String map, returning a new empty map for null input. When two keys
 * share a value, whichever the iteration visits last wins. containsKey is false for null or empty
 * maps.
 */
package cn.com.drabevia.ab.a5.abeci.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供map相关的操作
 */
public class MapUtil {
	/**
	 * 将mapping中的key,value互相转换
	 * @param mapping mapping中的key,value互相转换
	 * @return 转换后的map
	 */
	public static Map<String,String> transMap(Map<String,String> mapping){
		if (null == mapping){
			return new HashMap<String,String>();
		}
		Map<String,String> transMap = new HashMap<String,String>();
		for (Map.Entry<String, String> entry : mapping.entrySet()){
			transMap.put(entry.getValue(), entry.getKey());
		}
		return transMap;
	}
	
	public static boolean containsKey(Map<String,String> mapping, String key){
		return (null != mapping && !mapping.isEmpty() && mapping.containsKey(key));
	}
}
