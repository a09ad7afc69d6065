package cn.com.drabevia.ab.a5.runtime.trade;

/**
 * A trade that is running now: the name of the flow or service definition its InvokeRequest
 * started, and the session (Context path) it runs in.
 */
public class TradeInfo {

	private final String tradeName;

	private final String sessionPath;

	private final int invokeId;

	public TradeInfo(String tradeName, String sessionPath, int invokeId) {
		this.tradeName = tradeName;
		this.sessionPath = sessionPath;
		this.invokeId = invokeId;
	}

	public String getTradeName() {
		return tradeName;
	}

	public String getSessionPath() {
		return sessionPath;
	}

	public int getInvokeId() {
		return invokeId;
	}
}
