package cn.com.drabevia.ab.trade.local;

/**
 * 交易运行异常(非受检)
 */
public class TradeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TradeException(String message) {
		super(message);
	}

	public TradeException(String message, Throwable cause) {
		super(message, cause);
	}
}
