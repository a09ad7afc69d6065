/*
 * Service side of a trade's lifecycle: init, create, resume, events, messages and close, with most
 * steps returning ITradeOperation arrays for the client; implementations are looked up by name
 * through TradePlugin.getTradeService.
 */
package cn.com.drabevia.ab.trade;

import java.util.Map;

public interface ITradeService {
	static final public String CLONE_TRADEID = "cloneTradeId";
	
	ITradeOperation[] tradeInit(String tradeId);
	ITradeOperation[] tradeCreate(String tradeId, Map param, String[] ios, String[] deltas, ITradeIssueListener issueListener, String eventType);
	Map closeTrade(String tradeId);
	String resolveTradeResource(String tradeId, String resource)
			throws TradeServiceException;
	ITradeOperation[] onResume(String tradeId, Map param);
	ITradeOperation[] onEvent(String tradeId, String componentId, String operation, String[] deltas);
        ITradeOperation[] onMessage(String tradeId, String componentId, String message, String[] params);
}
