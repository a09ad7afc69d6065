/*
 * Forwards oid register and unregister events to the TradeManager of the trade service registered
 * as "local", fetched anew on each event; that service must be a TradeServiceProvider or the cast
 * throws.
 */
package cn.com.drabevia.ab.trade.local;

import cn.com.drabevia.ab.communication.IOidRegisterHandler;
import cn.com.drabevia.ab.communication.IOidUnregisterHandler;
import cn.com.drabevia.ab.trade.TradePlugin;

public class OidTracker implements IOidRegisterHandler,
		IOidUnregisterHandler {
	
	public void handleRegisterOid(String oid) {
		getTradeManager().handleRegisterOid(oid);
	}

	private static TradeManager getTradeManager() {
		TradeServiceProvider provider = (TradeServiceProvider) TradePlugin.getDefault().getTradeService("local");
		return provider.getTradeManager();
	}
	
	public void handleUnregisterOid(String oid) {
		getTradeManager().handleUnregisterOid(oid);
	}
}
