package cn.com.drabevia.ab.trade.monitor;

import java.util.Map;

/**
 * What a trade reports to the trade monitors, e.g. an exception that ended a trade step.
 */
public class TradeMonitorEvent {

	/** 事件类型, 0 为异常 */
	public int type;

	public String message;

	public Throwable throwable;

	/** 事件上下文, 如柜员信息 */
	public Map context;
}
