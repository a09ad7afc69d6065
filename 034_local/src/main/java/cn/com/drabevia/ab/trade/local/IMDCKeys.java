/*
 * String keys naming branch, teller, zone, trade id and trade class context values.
 */
package cn.com.drabevia.ab.trade.local;

public interface IMDCKeys {
	static final String BRANCH = "ab.branch";
	static final String TELLER = "ab.teller";
	static final String ZONE = "ab.zone";
	static final String TRADE_ID = "ab.tradeId";
	static final String TRADE_CLASS = "ab.tradeClass";
}
