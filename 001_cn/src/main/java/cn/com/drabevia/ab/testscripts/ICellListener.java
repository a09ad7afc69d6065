package cn.com.drabevia.ab.testscripts;

import java.util.Map;
import java.util.Properties;

/**
 * Cell事件监听器。统一以Cell的生命周期事件为触发点。
 */
public interface ICellListener {

	/**
	 * Called when the Cell can pass on a message with the given oid and type, along with its
	 * content map and properties.
	 */
	public abstract void messageRelayable(String oid, String type, Map contentMap, Properties msgProps);

	/**
	 * Call after cell shut down.
	 */
	public abstract void postShutdown();

	/**
	 * Call after cell started up.
	 */
	public abstract void postStartup();

	/**
	 * Call before cell shut down.
	 */
	public abstract void preShutdown();

	/**
	 * Call before cell started up.
	 */
	public abstract void preStartup();

}
