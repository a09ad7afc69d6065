/*
 * Declares no operations of its own; it only binds the device name "est" to a container and issue
 * listener through the base-class constructor.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IEstimate;
import cn.com.drabevia.ab.trade.local.TradeContainer;

/**
 * 评估器对象
 */
public class TradeEstimate extends AbstractTradeDevice implements IEstimate {

	public TradeEstimate(){}
	
	public TradeEstimate(TradeContainer container,
			ITradeIssueListener tradeIssueListener) 
	{
		super("est",container, tradeIssueListener);
	}

}
