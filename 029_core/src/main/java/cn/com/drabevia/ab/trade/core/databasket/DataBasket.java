/*
 * Wraps one HashMap from string keys to any values; getMap returns that same map, not a copy, so
 * writes through it are seen by get, and put returns the value it replaced.
 */
package cn.com.drabevia.ab.trade.core.databasket;

import java.util.HashMap;
import java.util.Map;

/**
 * 定义交易上下文中各个阶段交换的数据
 * 
 *
 */
public class DataBasket {

	/**
	 * 放入DataBasket中柜员信息的key
	 */
	public static final String KEY_TELLERINFO = "TELLERINFO";
	/**
	 * 放入DataBasket中客户信息的key
	 */
	public static final String KEY_CUSTOMERINFO = "CUSTOMERINFO";
	/**
	 * 放入DataBasket中存储数据的key
	 */
	public static final String KEY_STOREDATA = "STOREDATA";

	private Map<String, Object> dataMap = new HashMap<String, Object>();

	public Object get(String key) {

		return dataMap.get(key);
	}

	public Map<String, Object> getMap() {

		return dataMap;
	}

	public Object put(String key, Object data) {

		return dataMap.put(key, data);
	}

}
