/*
 * Keeps a process-wide two-level store of objects, with the outer map keyed by the trade's
 * G_ABC_OID store value and the inner by its ABC_VIEWID value, each leading to a per-view map. get
 * and remove only look up, and return null when either level is absent; put creates missing levels
 * first. clearTellerRegistry drops all view maps of one oid at once.
 */
package cn.com.drabevia.ab.trade.core;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 进程内seesion级别hashmap。 capacity是oid，key是viewid
 *
 */
public class TellerScopeMap {
	private static ConcurrentHashMap<String, ConcurrentHashMap<String, Map<String, Object>>> allTellerRegistry = new ConcurrentHashMap<String, ConcurrentHashMap<String, Map<String, Object>>>();
	private static final Log logger = LogFactory.getLog(TellerScopeMap.class);

	static public void clearTellerRegistry(String oid) {
		// The oid is detached before its view maps are emptied, so later lookups for it return
		// null.
		ConcurrentHashMap<String, Map<String, Object>> mapOfOid = allTellerRegistry.remove(oid);
		if (null == mapOfOid) {
			return;
		}
		mapOfOid.clear();
		if (logger.isInfoEnabled()) {
			logger.info("remove teller registry by oid = " + oid + ",current count=" + allTellerRegistry.size());
		}
	}

	static public Object get(Trade contextTrade, String key) {
		Map map = getTellerRgistry(contextTrade, false);
		if (map == null) {
			return null;
		}
		return map.get(key);
	}

	private static Map getTellerRgistry(Trade contextTrade, boolean create) {
		// ConcurrentHashMap rejects null keys, so a trade lacking either store value makes the
		// lookups below throw NullPointerException.
		String oid = contextTrade.getStoreData("G_ABC_OID");
		String viewid = contextTrade.getStoreData("ABC_VIEWID");
		ConcurrentHashMap<String, Map<String, Object>> mapOfOid = allTellerRegistry.get(oid);
		if (mapOfOid == null) {
			if (!create) {
				return null;
			}
			// putIfAbsent followed by get lets concurrent callers settle on one inner map:
			// whichever insertion wins, every caller reads back the same instance.
			allTellerRegistry.putIfAbsent(oid, new ConcurrentHashMap<String, Map<String, Object>>());
			mapOfOid = allTellerRegistry.get(oid);
		}
		Map<String, Object> tellerRegistry = mapOfOid.get(viewid);
		if (tellerRegistry == null) {
			if (!create) {
				return null;
			}
			mapOfOid.putIfAbsent(viewid, new HashMap<String, Object>());
			tellerRegistry = mapOfOid.get(viewid);
		}
		return tellerRegistry;
	}

	static public Object put(Trade contextTrade, String key, Object value) {
		Map map = getTellerRgistry(contextTrade, true);
		return map.put(key, value);
	}

	static public Object remove(Trade contextTrade, String key) {
		Map map = getTellerRgistry(contextTrade, false);
		if (map == null) {
			return null;
		}
		return map.remove(key);
	}
}
