package cn.com.drabevia.ab.a5.abeci.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 报文数据载体：nodeMap 存放报文字段的值（由子类决定其形式），configMap 存放组包/拆包时的配置
 * （如 packMapping、unPackMapping）和通讯数据（send、recv）.
 */
public abstract class AbstractDatagram {

	private Map<String, Object> configMap = new HashMap<String, Object>();

	public abstract Map<String, Object> getNodeMap();

	public abstract void setNodeMap(Map<String, Object> nodeMap);

	public Map<String, Object> getConfigMap() {
		return configMap;
	}
}
