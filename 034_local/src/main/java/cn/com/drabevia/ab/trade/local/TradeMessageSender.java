/*
 * Sends trade messages through one communication cell unit that every instance shares. A send is
 * either a request that waits for a reply map or a one-way send. The unit is looked up once into a
 * static field and registered lazily: the constructor tries to register and only logs a failure,
 * while every send retries and throws if registration still fails. The overloads without a
 * destination address the domain delegator of the trade's client. Each payload is a three-entry
 * map holding props as CSV, app and content.
 */
package cn.com.drabevia.ab.trade.local;

import cn.com.drabevia.ab.communication.CellUnit;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.trade.core.ITradeMessageSender;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TradeMessageSender implements ITradeMessageSender {
	private static final Log logger = LogFactory
			.getLog(TradeMessageSender.class);

	/**
	 * Static, so the first constructor to run fetches the unit and later instances reuse it.
	 */
	private static CellUnit unit;

	private static final String UNITNAME = "tradeMessageSender"; // 默认的名字

	/**
	 * Shared with the unit; once true, the registration attempt is skipped in the constructor and
	 * in every send.
	 */
	private static boolean unitRegistered = false;

	private Trade trade;

	public TradeMessageSender(Trade trade) {
		this.trade = trade;
		if (unit == null)
			unit = CommunicationPlugin.getDefault().getCellUnit(UNITNAME);
		if (!unitRegistered) {
			try {
				unit.register();
				unitRegistered = true;
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	public void send(Map props, String app, String content) throws IOException {
		String clientOid = trade.getStoreData("G_ABC_OID");
		// The destination is the stored client id with a fixed suffix, so a stored value of "C1"
		// addresses "C1/domainDelegator".
		String domainDelegatorOid = clientOid + "/domainDelegator";
		send(domainDelegatorOid, props, app, content);
	}

	public Map send(String destinationUnitOid, Map props, String app,
			String content) throws IOException {
		// Passes -1 as the timeout, leaving its meaning to exchangeMap.
		return send(destinationUnitOid, props, app, content, -1);
	}

	public Map send(String destinationUnitOid, Map props, String app,
			String content, long timeout) throws IOException {
		if (!unitRegistered) {
			try {
				unit.register();
				unitRegistered = true;
			} catch (IOException e) {
				throw new IOException("0039 无法注册CellUnit:" + UNITNAME);
			}
		}
		Map map = new HashMap(3);
		map.put("props", CsvUtil.mapToCsv(props));
		map.put("app", app);
		map.put("content", content);
		try {
			return unit.exchangeMap(destinationUnitOid, "tradeMessage",
					map, timeout);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			// Only the message of the failure is carried into the new exception; the full trace is
			// logged just before.
			throw new IOException("0040 发送消息失败，" + e.getMessage());
		}
	}

	public void oneWay(Map props, String app, String content)
			throws IOException {
		String clientOid = trade.getStoreData("G_ABC_OID");
		String domainDelegatorOid = clientOid + "/domainDelegator";
		oneWay(domainDelegatorOid, props, app, content);
	}

	public void oneWay(String destinationUnitOid, Map props, String app,
			String content) throws IOException {
		if (!unitRegistered) {
			try {
				unit.register();
				unitRegistered = true;
			} catch (IOException e) {
				throw new IOException("0039 无法注册CellUnit:" + UNITNAME);
			}
		}
		Map map = new HashMap(3);
		map.put("props", CsvUtil.mapToCsv(props));
		map.put("app", app);
		map.put("content", content);
		// Unlike the request path, IOExceptions from the unit reach the caller here without being
		// logged or rewrapped.
		unit.sendMap(destinationUnitOid, map);
	}

}
