/*
 * Reads and writes numbered records through the inherited issue method under the device name
 * "msf". The record id travels as decimal text in the last position; write places the data before
 * it and ignores the reply.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IMsf;
import cn.com.drabevia.ab.trade.local.TradeContainer;

import java.io.IOException;

/**
 * 磁条卡对象
 */
public class TradeMsf extends AbstractTradeDevice implements IMsf {
	
	public TradeMsf(){}
	
	public TradeMsf(TradeContainer container,
			ITradeIssueListener tradeIssueListener) 
	{
		super("msf",container, tradeIssueListener);
	}

	public String read(int recordId) throws IOException
	{
		return this.issue(new String[]{"read", Integer.toString(recordId)});
	}

	public void write(String data, int recordId) throws IOException {
		issue(new String[]{"write", data, Integer.toString(recordId)});
	}
}
