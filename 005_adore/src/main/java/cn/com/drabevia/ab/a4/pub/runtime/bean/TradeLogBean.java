package cn.com.drabevia.ab.a4.pub.runtime.bean;

import cn.com.drabevia.ab.communication.CommunicationPlugin;

import java.io.IOException;

/**
 * The runtime's trade log bean (oid and trade path) filled on the client: its oid is the client
 * cell's.
 */
public class TradeLogBean extends cn.com.drabevia.ab.a5.runtime.trade.TradeLogBean {

	/**
	 * Takes the oid of the client's cell; an oid that cannot be had stays unset.
	 */
	public void setOid() {
		try {
			setOid(CommunicationPlugin.getDefault().getCell().getOid());
		} catch (IOException e) {
			setOid((String) null);
		}
	}
}
