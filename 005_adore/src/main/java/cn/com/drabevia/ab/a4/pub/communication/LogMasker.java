package cn.com.drabevia.ab.a4.pub.communication;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names of sensitive data (passwords ...) of each running trade.
 */
public class LogMasker {

	private static final ConcurrentHashMap<String, Set<String>> keys = new ConcurrentHashMap<String, Set<String>>();

	public static void addTradeKey(String tradeId, String key) {
		if (tradeId == null || key == null) {
			return;
		}
		Set<String> set = keys.get(tradeId);
		if (set == null) {
			set = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
			Set<String> old = keys.putIfAbsent(tradeId, set);
			if (old != null) {
				set = old;
			}
		}
		set.add(key);
	}

	public static void cleanTradeKey(String tradeId) {
		if (tradeId != null) {
			keys.remove(tradeId);
		}
	}
}
