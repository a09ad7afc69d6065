package cn.com.drabevia.ab.trade.monitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Passes trade monitor events to the registered monitors.
 */
public class TradeMonitorPlugin {

	private static final Log logger = LogFactory.getLog(TradeMonitorPlugin.class);

	private static final TradeMonitorPlugin plugin = new TradeMonitorPlugin();

	public static TradeMonitorPlugin getDefault() {
		return plugin;
	}

	private final List<ITradeMonitor> monitors = new CopyOnWriteArrayList<ITradeMonitor>();

	public void addMonitor(ITradeMonitor monitor) {
		monitors.add(monitor);
	}

	public void removeMonitor(ITradeMonitor monitor) {
		monitors.remove(monitor);
	}

	/**
	 * A monitor that fails is logged and does not keep the event from the others.
	 */
	public void notifyMonitors(TradeMonitorEvent event) {
		for (ITradeMonitor monitor : monitors) {
			try {
				monitor.handleEvent(event);
			} catch (RuntimeException e) {
				logger.error("交易监控器处理事件失败", e);
			}
		}
	}
}
