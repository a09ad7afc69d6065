/*
 * Holds named output values in a map; put and get delegate to it, and setOutArgMap swaps the map,
 * so later calls use the new one.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import java.util.HashMap;
import java.util.Map;

public class OutArgsBean {
	
	private Map<String, Object> OutArgMap = new HashMap<String, Object>();

	public Map<String, Object> getOutArgMap() {
		return OutArgMap;
	}

	public void setOutArgMap(Map<String, Object> outArgMap) {
		OutArgMap = outArgMap;
	}
	
	public void put(String key,Object ob) {
		OutArgMap.put(key, ob);
	}
	
	public Object get(String key) {
		return OutArgMap.get(key);
	}
	
}
