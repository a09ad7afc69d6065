package cn.com.drabevia.ab.trade.monitor;

/**
 * A monitor registered with {@link TradeMonitorPlugin}.
 */
public interface ITradeMonitor {

	void handleEvent(TradeMonitorEvent event);
}
