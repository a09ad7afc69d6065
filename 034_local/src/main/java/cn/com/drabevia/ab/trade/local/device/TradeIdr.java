/*
 * Exposes a reader under the device name "idr" whose fields are fetched one command at a time.
 * read sends "read" and drops its reply. Each getter sends its own name, such as "getIdNumber" or
 * "getBmpPath", through the single-string issue overload and returns the reply text unchanged.
 * Nothing is cached here, so every getter call is a fresh request.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IIdr;
import cn.com.drabevia.ab.trade.local.TradeContainer;

import java.io.IOException;

public class TradeIdr extends AbstractTradeDevice implements IIdr{

	public TradeIdr(TradeContainer container,
			ITradeIssueListener tradeIssueListener) {
		super("idr",container, tradeIssueListener);
	}
	
	public TradeIdr(){}

	public String getAddress() throws IOException {
		return this.issue("getAddress");
	}

	public String getBirth() throws IOException {
		return this.issue("getBirth");
	}

	public String getFolk() throws IOException {
		return this.issue("getFolk");
	}

	public String getIdNumber() throws IOException {
		return this.issue("getIdNumber");
	}

	public String getName() throws IOException {
		return this.issue("getName");
	}

	public String getSex() throws IOException {
		return this.issue("getSex");
	}

	public String getSignatory() throws IOException {
		return this.issue("getSignatory");
	}

	public String getTimeLimit() throws IOException {
		return this.issue("getTimeLimit");
	}

	public void read() throws IOException {
		issue("read");
	}

	public String getBmpPath() throws IOException {
		return this.issue("getBmpPath");
	}

	public String getNewAddress() throws IOException {
	return this.issue("getNewAddress");
	}

}
