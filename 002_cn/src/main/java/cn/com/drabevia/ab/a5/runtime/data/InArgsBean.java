/*
 * Wraps a String-keyed map of input arguments; put and set both store into it.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import java.util.HashMap;
import java.util.Map;

public class InArgsBean {
	private Map<String,Object> inArgMap = new HashMap<String,Object>();
	public InArgsBean(){
	}
	
	public Map<String, Object> getInArgMap() {
		return inArgMap;
	}

	/**
	 * Replaces the map that later put, get and set calls use.
	 */
	public void setInArgMap(Map<String, Object> inArgMap) {
		this.inArgMap = inArgMap;
	}

	public void put(String key,Object value){
		inArgMap.put(key, value);
	}
	
	public Object get(String key){
		return inArgMap.get(key);
	}

	public void set(String key,Object value){
		inArgMap.put(key, value);
	}
}
