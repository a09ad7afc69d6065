/*
 * Wraps a map from request header names to their values, looked up by key.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import java.util.HashMap;
import java.util.Map;

public class RequestHeads {
	
	public Map<String,String> requestHeadMap= new HashMap<String, String>();
	
	/**
	 * The caller's map is kept as given and replaces the field's empty default map.
	 */
	public RequestHeads(Map<String,String> requestHeadMap) {
		this.requestHeadMap = requestHeadMap;
	}

	public Map<String,String> getRequestHeadMap() {
		return requestHeadMap;
	}

	public void setRequestHeadMap(Map<String,String> requestHeadMap) {
		this.requestHeadMap = requestHeadMap;
	}
	
	/**
	 * Returns null when the header key is absent.
	 */
	public String getRequestHeadValue(String key) {	
		return requestHeadMap.get(key);
	}
	
}
