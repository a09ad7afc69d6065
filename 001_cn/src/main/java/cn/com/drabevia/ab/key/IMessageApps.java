/*
 * Public static string names for message apps; METHOD holds the fully qualified name of
 * java.lang.reflect.Method.
 */
package cn.com.drabevia.ab.key;

import java.lang.reflect.Method;

public class IMessageApps {

	public static String COMMIT = "commit";
	public static String METHOD = Method.class.getName();

	/**TradeComposite 完成事件**/
	public static String TRADECOMPOSITE_ONFINISH = "TradeComposite_onFinish";
	
}
