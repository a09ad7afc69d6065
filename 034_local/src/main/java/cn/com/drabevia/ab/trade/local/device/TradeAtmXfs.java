/*
 * Routes XFS startup and cleanup through the inherited issue method under the device name
 * "atm_xfs". AFSStartUp parses the reply into an int status and falls back to 1 when the reply is
 * not numeric. AFSCleanUp sends its command and ignores whatever comes back.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IAtmXfs;
import cn.com.drabevia.ab.trade.local.TradeContainer;

import java.io.IOException;

public class TradeAtmXfs extends AbstractTradeDevice implements IAtmXfs{
	
	public TradeAtmXfs(){}
	
	public TradeAtmXfs(TradeContainer container, ITradeIssueListener tradeIssueListener)
	{
		super("atm_xfs",container,tradeIssueListener);
	}

	public void AFSCleanUp() throws IOException
	{
		this.issue(new String[]{"AFSCleanUp"});
	}

	public int AFSStartUp() throws IOException 
	{
		String ret = this.issue(new String[]{"AFSStartUp"});
		int ret_i = 1;
		try{
			ret_i = Integer.parseInt(ret);
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		return ret_i;	
	}

	public int AFSStartUpEx(int Version) throws IOException {
		return 0;
	}
}
