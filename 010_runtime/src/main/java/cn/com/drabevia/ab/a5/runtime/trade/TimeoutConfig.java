/*
 * Holds the invoke and issue timeouts as mutable statics, 30000 milliseconds each.
 */
package cn.com.drabevia.ab.a5.runtime.trade;

public class TimeoutConfig {

	public static long invokeTimeout = 30000;// 毫秒

	public static long issueTimeout = 30000;// 毫秒

}
