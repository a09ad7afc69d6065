package cn.com.drabevia.ab.a5.runtime.engine.debug;

import java.util.Map;

/**
 * The parameters of the last "suspended" event sent on the debug channel.
 */
public class CacheEvent {

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
