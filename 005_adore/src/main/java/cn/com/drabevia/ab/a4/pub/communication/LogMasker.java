package cn.com.drabevia.ab.a4.pub.communication;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names of sensitive data (passwords ...) of each running trade, whose values the client's logs
 * mask.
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

	public static boolean isMasked(String tradeId, String key) {
		Set<String> set = tradeId == null ? null : keys.get(tradeId);
		return set != null && set.contains(key);
	}

	/**
	 * The text with the values of the trade's sensitive names replaced by "******", for texts of
	 * the form name=value or "name":"value".
	 */
	public static String mask(String tradeId, String text) {
		Set<String> set = tradeId == null ? null : keys.get(tradeId);
		if (set == null || text == null) {
			return text;
		}
		for (String key : set) {
			String q = java.util.regex.Pattern.quote(key);
			text = text.replaceAll("(\"" + q + "\"\\s*:\\s*\")[^\"]*(\")", "$1******$2");
			text = text.replaceAll("(\\b" + q + "=)[^&,;\\s]*", "$1******");
		}
		return text;
	}
}
