/*
 * getDefault returns the most recently constructed instance, or null before any.
 */
package cn.com.drabevia.ab.testscripts;

public class TradeClientPlugin {

	private static TradeClientPlugin instance;

	public static TradeClientPlugin getDefault() {
		return instance;
	}

	public TradeClientPlugin() {
		instance = this;
	}
}
