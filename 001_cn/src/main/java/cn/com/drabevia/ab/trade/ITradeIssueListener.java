/*
 * Callbacks a trade service can make toward the client side, such as opening a trade, calling
 * components or devices, closing, and reading or setting teller info; TradeIssuer passes an
 * implementation to the TradeServiceMarshaller delegate chosen by each issue type.
 */
package cn.com.drabevia.ab.trade;

import java.io.IOException;
import java.util.Map;

public interface ITradeIssueListener {
	public static final String TIMEOUTSPAN = "tradeListener.timeoutSpan";
	public Map openTrade(String tradeId, String componentId, Map param, String[] inputDeltas, String issueTimeout)
		throws IOException;
	public String call(String componentId, String method) throws IOException;
	public String callDevice(String deviceName, String[] args) throws IOException;
	public void closeInfo(String closeKey) throws IOException;
	public void flushOperation(ITradeOperation[] operation);
	@Deprecated
	public void flushDelta(String[] delta) throws IOException;
	public String getTellerInfo() throws IOException;
	public void setTellerInfo(String tellerInfo) throws IOException;
	public String pushInputDialog(String title, String prompt, String value) throws IOException;
	public String pushToolTip(String issueType, Map param) throws IOException;
	public void clear();
}
