/*
 * Carries a public, replaceable map of named parameter values; the getter returns the live map,
 * not a copy.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import java.util.HashMap;
import java.util.Map;

public class RequestParameterModel {
	
	public Map<String, Object> adesMap = new HashMap<String, Object>();

	public Map<String, Object> getAdesMap() {
		return adesMap;
	}

	public void setAdesMap(Map<String, Object> adesMap) {
		this.adesMap = adesMap;
	}
	
	
}
