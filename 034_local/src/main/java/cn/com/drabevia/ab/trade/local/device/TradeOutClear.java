/*
 * Adds no operations; it only passes the device name "oc", the container and the issue listener to
 * the base-class constructor.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IOutClear;
import cn.com.drabevia.ab.trade.local.TradeContainer;

public class TradeOutClear extends AbstractTradeDevice implements IOutClear {

	public TradeOutClear(){}
	
	public TradeOutClear(TradeContainer container,
			ITradeIssueListener tradeIssueListener) 
	{
		super("oc", container, tradeIssueListener);
	}
}
