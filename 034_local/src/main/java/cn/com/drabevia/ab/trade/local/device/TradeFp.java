/*
 * Binds the device name "fp" and offers a single query, getFingerPrint, which sends its bare
 * command name through the single-string issue overload and returns the reply text unchanged.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IFp;
import cn.com.drabevia.ab.trade.local.TradeContainer;

import java.io.IOException;

/**
 * 指纹仪对象
 */
public class TradeFp extends AbstractTradeDevice implements IFp {

	public TradeFp(TradeContainer container,
			ITradeIssueListener tradeIssueListener) {
		super("fp",container, tradeIssueListener);
	}

	public TradeFp(){}


	public String getFingerPrint() throws IOException 
	{
		return this.issue("getFingerPrint");
	}
}
