/*
 * Timer task that closes idle trades. Each run walks the trade manager's trade list and skips
 * trades that are in use or cloned. It asks the local trade service to close any trade whose last
 * change is older than the timeout span. The span is read once from a plugin preference and then
 * cached.
 */
package cn.com.drabevia.ab.trade.local;

import cn.com.drabevia.ab.trade.ITradeService;

import java.util.Iterator;
import java.util.Collection;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TradeTimeoutTask extends TimerTask {
	private static final Log logger = LogFactory
			.getLog(TradeTimeoutTask.class);

	public static final String CHECKSPAN = "tradeTimeout.checkSpan";

	private static final String TIMEOUTSPAN = "tradeTimeout.timeoutSpan";

	/**
	 * Six hours in milliseconds, 21,600,000, used when the preference is missing or not a number.
	 */
	private static final int DEFAULT_TIMEOUT = 6 * 60 * 60 * 1000;

	TradeManager tradeManager;

	private ITradeService localTradeService;

	public TradeTimeoutTask(TradeManager tradeManager,
			ITradeService localTradeService) {
		this.tradeManager = tradeManager;
		this.localTradeService = localTradeService;
	}

	private void checkTrade() {
		long now;
		Collection tradeList = tradeManager.getTradeDataList();
		Iterator itr = tradeList.iterator();
		while (itr.hasNext()) {
			TradeData trade = (TradeData) itr.next();
			if (trade.isUsing() || trade.isCloned())
				continue;
			now = System.currentTimeMillis();
			// With the default span, a trade last modified 21,600,001 ms ago is dropped, while one
			// modified exactly 21,600,000 ms ago is kept.
			if (now - trade.getLastModifyTime() > getTimeoutSpan())
				dropTrade(trade);
		}
	}

	private void dropTrade(TradeData trade) {
		logger.warn("---droping trade. tradeId: " + trade.getTradeId()
				+ " tradeCode:" + trade.getTradeCode());
		localTradeService.closeTrade(trade.getTradeId());
	}

	/**
	 * -1 marks the span as not yet loaded.
	 */
	private long timeoutSpan = -1;

	private long getTimeoutSpan() {
		if (timeoutSpan == -1) {
			loadTimeoutSpan();
		}
		return timeoutSpan;
	}

	private synchronized void loadTimeoutSpan() {
		// A second thread may have loaded the span while this one waited for the lock.
		if (timeoutSpan != -1)// double-check
			return;
		timeoutSpan = DEFAULT_TIMEOUT;
		String timeOutStr = LocalTradePlugin.getDefault().getPreference(
				TIMEOUTSPAN);
		if (timeOutStr != null) {
			try {
				timeoutSpan = Long.parseLong(timeOutStr);
			} catch (NumberFormatException e) {
			}
		}
	}

	public void run() {
		try {
			checkTrade();
		} catch (Throwable e) {
			logger.error("发生未知错误：" + e.getMessage(), e);
		}
	}

}
