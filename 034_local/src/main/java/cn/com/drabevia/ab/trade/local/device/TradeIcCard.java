/*
 * Binds the device name "IC" and offers one call, read, which sends the bare command "read"
 * through the single-string issue overload and returns the reply unchanged.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IIcCard;
import cn.com.drabevia.ab.trade.local.TradeContainer;

import java.io.IOException;

/**
 * ic卡对象
 */
public class TradeIcCard extends AbstractTradeDevice implements IIcCard {
	
	public TradeIcCard(){}
	
	public TradeIcCard(TradeContainer container,
			ITradeIssueListener tradeIssueListener) 
	{
		super("IC",container, tradeIssueListener);
	}

	public String read() throws IOException {
		return this.issue("read");
	}

}
