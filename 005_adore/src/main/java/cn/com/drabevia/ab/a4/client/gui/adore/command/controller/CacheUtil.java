/*
 * Holds one static map of cached data shared by the cache commands; ConcurrentHashMap lets them
 * store, read and remove entries concurrently, and readData returns null for an unknown id.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 客户端缓存，按id存取数据<br/>
 */
public class CacheUtil {
	private static Map<String, Object> cacheMap = new ConcurrentHashMap<String, Object>();

	public static void putData(String id, Object data) {
		cacheMap.put(id,data);
	}


	public static Object readData(String id){
		return cacheMap.get(id);
	}

	public static void delData(String id) {
		cacheMap.remove(id);
	}
}
