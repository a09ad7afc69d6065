/*
 * Scanner device with the fixed type "scn". scan sends the dialog flag, adjust flag, output file
 * name and quality as text through the inherited issue method and returns the reply unchanged.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IScn;
import cn.com.drabevia.ab.trade.local.TradeContainer;

import java.io.IOException;

public class TradeScn extends AbstractTradeDevice implements IScn {

	public TradeScn() {
	}

	public TradeScn(TradeContainer container, ITradeIssueListener tradeIssueListener) {
		super("scn", container, tradeIssueListener);
	}

	public String scan(boolean showDialog, boolean adjust, String outputFileName, int quality) throws IOException {
		return super.issue(new String[] { "scan", Boolean.toString(showDialog), Boolean.toString(adjust), outputFileName,
				Integer.toString(quality) });
	}

}
