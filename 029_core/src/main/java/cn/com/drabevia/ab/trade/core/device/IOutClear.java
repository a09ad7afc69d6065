package cn.com.drabevia.ab.trade.core.device;

/** 
 * 清机管理设备
 */
public interface IOutClear {
	/**
	 * This device type exposes only its type key.
	 */
	String TYPE = "oc";
}
