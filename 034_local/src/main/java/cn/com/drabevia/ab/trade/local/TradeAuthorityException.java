/*
 * An Error carrying a message, so catch (Exception) blocks do not intercept it.
 */
package cn.com.drabevia.ab.trade.local;

public class TradeAuthorityException extends Error {
	private static final long serialVersionUID = 1L;
	public TradeAuthorityException(String msg){
		super(msg);
	}
}
