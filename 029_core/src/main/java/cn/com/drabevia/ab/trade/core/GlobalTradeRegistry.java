package cn.com.drabevia.ab.trade.core;

import java.util.HashMap;
import java.util.Map;

/**
 * One static map per class loader, shared by every trade; each accessor locks the class, so single
 * get/put/remove calls are atomic but check-then-act sequences are not.
 */
public class GlobalTradeRegistry {
	private static Map map = new HashMap();

	/**
	 * get global value for any resource management use.
	 */
	public synchronized static Object get(String name) {
		return map.get(name);
	}

	/**
	 * set global value for extend. In one JVM the value is the same
	 */
	public synchronized static Object put(String name, Object value) {
		return map.put(name, value);
	}

	/**
	 * remove global value for extend. In one JVM the value is the same
	 */
	public synchronized static Object remove(String name) {
		return map.remove(name);
	}
}
