/*
 * Checked exception thrown by ITradeService.resolveTradeResource; its four constructors mirror
 * those of Exception.
 */
package cn.com.drabevia.ab.trade;

public class TradeServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public TradeServiceException() {
		super();
	}

	public TradeServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public TradeServiceException(String message) {
		super(message);
	}

	public TradeServiceException(Throwable cause) {
		super(cause);
	}

}
