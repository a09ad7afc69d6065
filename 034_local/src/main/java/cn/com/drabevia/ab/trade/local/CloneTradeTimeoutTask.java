/*
 * Timer task that closes cloned trades left unmodified longer than a timeout, skipping trades
 * currently in use. The timeout in milliseconds is read lazily, once, from the plugin preference
 * and cached in a static field, where -1 means not loaded yet.
 */
package cn.com.drabevia.ab.trade.local;

import cn.com.drabevia.ab.trade.ITradeService;

import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 克隆交易超时后,关闭交易。
 * 
 * 默认超时时间为24小时。可通过preference项配置
 * 
 */
public class CloneTradeTimeoutTask extends TimerTask {
	private static final Log logger = LogFactory
			.getLog(CloneTradeTimeoutTask.class);
	private static final String CLONETRADE_TIMEOUTSPAN = "cloneTrade.timeoutSpan";
	private static long timeoutSpan = -1;

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms; this is kept when the preference is unset or is not a
	 * valid long.
	 */
	private static final int DEFAULT_TIMEOUT = 24 * 60 * 60 * 1000;

	public static long getTimeoutSpan() {
		if (timeoutSpan == -1)
			loadTimeoutSpan();
		return timeoutSpan;
	}

	private static void loadTimeoutSpan() {
		if (timeoutSpan != -1)
			return;
		timeoutSpan = DEFAULT_TIMEOUT;
		String spanStr = LocalTradePlugin.getDefault().getPreference(
				CLONETRADE_TIMEOUTSPAN);
		if (spanStr != null) {
			try {
				timeoutSpan = Long.parseLong(spanStr);
			} catch (NumberFormatException e) {
			}
		}
	}

	TradeManager tradeManager;
	private ITradeService localTradeService;

	public CloneTradeTimeoutTask(TradeManager tradeManager,
			ITradeService localTradeService) {
		this.tradeManager = tradeManager;
		this.localTradeService = localTradeService;
	}

	private void checkTrade() {
		for (TradeData tradeData : tradeManager.getTradeDataList()) {
			if (tradeData.isUsing())
				continue;
			if (tradeData.isCloned()) {
				// Example: with the default span, a clone last modified 25 hours ago is closed and
				// one modified 23 hours ago is kept.
				if (System.currentTimeMillis()
						- tradeData.getLastModifyTime() > getTimeoutSpan()) {
					// 超时
					dropTrade(tradeData);
				}
			}
		}
	}

	private void dropTrade(TradeData trade) {
		logger.warn("---droping " + "trade. tradeId: " + trade.getTradeId()
				+ " tradeCode:" + trade.getTradeCode());
		localTradeService.closeTrade(trade.getTradeId());
	}

	public void run() {
		try {
			checkTrade();
		} catch (Throwable e) {
			logger.error("发生未知错误：" + e.getMessage(), e);
		}
	}

}
