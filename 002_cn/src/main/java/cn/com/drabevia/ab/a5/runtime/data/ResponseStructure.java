/*
 * Groups three separate maps of response data, each with a getter and a setter that swaps the
 * whole map.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import java.util.HashMap;
import java.util.Map;

public class ResponseStructure {

	/**
	 * Package-private, so classes in this package can reach these maps without the accessors.
	 */
	Map<String, Object> respDmMapXM = new HashMap<String, Object>();

	Map<String, Object> respDmMapAde = new HashMap<String, Object>();

	Map<String,Object> respDmMap  = new HashMap<String,Object>();
	
	/**
	 * All three maps start empty, so getters return a usable map until a setter replaces it.
	 */
	public ResponseStructure() {};
	
	public Map<String, Object> getRespDmMapAde() {
		return respDmMapAde;
	}

	public void setRespDmMapAde(Map<String, Object> respDmMapAde) {
		this.respDmMapAde = respDmMapAde;
	}

	public Map<String,Object> getRespDmMap() {
		return respDmMap;
	}

	public void setRespDmMap(Map<String,Object> respDmMap) {
		this.respDmMap = respDmMap;
	}

	public Map<String, Object> getRespDmMapXM() {
		return respDmMapXM;
	}

	public void setRespDmMapXM(Map<String, Object> respDmMapXM) {
		this.respDmMapXM = respDmMapXM;
	}

	
	

}
