package cn.com.drabevia.ab.a5.runtime.trade;

import cn.com.drabevia.ab.a5.runtime.utils.MacUtil;

import java.io.IOException;

public class TradeLogBean {
	private String oid;
	private String tradePath;

	public TradeLogBean() {
		super();
		try {
			// The first address returned becomes oid. If the lookup finds none or throws
			// IOException, the fixed all-zero form is used instead.
			String[] macs = MacUtil.getMacAddresses();
			this.oid = macs.length > 0 ? macs[0] : "00-00-00-00-00-00";
		} catch (IOException e) {
			this.oid = "00-00-00-00-00-00";
		}
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getOid() {
		return this.oid;
	}

	public String getTradePath() {
		return tradePath;
	}

	public void setTradePath(String tradePath) {
		this.tradePath = tradePath;
	}
}
