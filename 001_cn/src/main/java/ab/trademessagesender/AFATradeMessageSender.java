package ab.trademessagesender;

import cn.com.drabevia.ab.testscripts.Cell;
import cn.com.drabevia.ab.testscripts.CellUnit;
import cn.com.drabevia.ab.testscripts.CsvMQChannelFactory;
import cn.com.drabevia.ab.communication.MacUtil;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AFATradeMessageSender {

	private static final Log logger = LogFactory.getLog(AFATradeMessageSender.class);

	private Cell cell;

	private boolean unitRegistered = false;

	private CellUnit cellUnit;
	/**
	 * Shared by all instances and only incremented inside the synchronized nextIndex, so two
	 * senders built in the same millisecond still get different cell names.
	 */
	private static volatile long index = 0;
	public String url;
	/**
	 * Static, so each init call overwrites the value for every instance; it is read only while
	 * building the name.
	 */
	private static long stamp;

	public AFATradeMessageSender(String absServerUrl) {
		url = absServerUrl;
		if (!(url.startsWith("tcp://"))) {
			url = "tcp://" + url;
		}
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 after a successful registration and 1 when register throws IOException; other
	 * exceptions propagate. With MACs m1 and m2, time 1000 and counter 1, the cell name is
	 * "m1_m2_1000_1".
	 */
	public int init() throws Exception {
		stamp = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		String[] macs = MacUtil.getMacAddresses();
		for (int i = 0; i < macs.length; i++) {
			sb.append(macs[i]);
			sb.append('_');
		}
		sb.append(stamp);
		sb.append('_');
		sb.append(nextIndex());
		String cellName = sb.toString();
		this.cell = new Cell(cellName);
		this.cell.setMQChannelFactory(new CsvMQChannelFactory());
		this.cell.setType("bottom");
		String[] urls = url.split(",");
		for (int i = 0; i < urls.length; i++) {
			if (!(urls[i].startsWith("tcp://"))) {
				urls[i] = "tcp://" + urls[i];
			}
		}
		this.cell.setUrl(urls);
		cellUnit = new CellUnit("tradeClient",this.cell);
		try {
			cellUnit.register();
			this.unitRegistered = true;
		} catch (IOException e) {
			e.printStackTrace();
			// unitRegistered stays false, so the next send or oneWay tries to register again.
			return 1;
		}
		return 0;
	}

	/**
	 * Pre-increment, so the first value handed out is 1.
	 */
	private static synchronized long nextIndex() {
		return ++index;
	}

	public void sendByOid(String clientOid, Map props, String app, String content) throws IOException {
		String destinationOid = clientOid + "/domainDelegator";
		send(destinationOid, props, app, content);
	}

	public Map send(String destinationUnitOid, Map props, String app, String content) throws IOException {
		return send(destinationUnitOid, props, app, content, -1L);
	}

	/**
	 * Returns the reply map from exchangeMap under message type "tradeMessage". A failed exchange
	 * is logged and rethrown with the "0040" prefix; a failed registration is rethrown as "0039".
	 */
	public Map send(String destinationUnitOid, Map props, String app, String content, long timeout) throws IOException {
		if (!(this.unitRegistered)) {
			try {
				this.cellUnit.register();
				this.unitRegistered = true;
			} catch (IOException e) {
				throw new IOException("0039 无法注册CellUnit:tradeMessageSender");
			}
		}
		Map map = new HashMap();

		map.put("props", CsvUtil.mapToCsv(props));
		map.put("app", app);
		map.put("content", content);
		try {
			return this.cellUnit.exchangeMap(destinationUnitOid, "tradeMessage", map, timeout);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new IOException(new StringBuilder().append("0040 发送消息失败，").append(e.getMessage()).toString());
		}
	}

	public void oneWayByOid(String clientOid, Map props, String app, String content) throws IOException {
		String destinationOid = clientOid + "/domainDelegator";
		oneWay(destinationOid, props, app, content);
	}

	public void oneWay(String destinationUnitOid, Map props, String app, String content) throws IOException {
		if (!(this.unitRegistered)) {
			try {
				this.cellUnit.register();
				this.unitRegistered = true;
			} catch (IOException e) {
				throw new IOException("0039 无法注册CellUnit:tradeMessageSender");
			}

		}

		Map map = new HashMap();
		map.put("props", CsvUtil.mapToCsv(props));
		map.put("app", app);
		map.put("content", content);

		// No reply is awaited, and IOExceptions from sendMap reach the caller unwrapped.
		this.cellUnit.sendMap(destinationUnitOid, map);
	}
	
	/** Arguments (all optional): the server's url, the client oid, the trade code. */
	public static void main(String[] args) throws IOException {
		// Any missing argument falls back to the built-in URL, client oid or trade code.
		AFATradeMessageSender sender = new AFATradeMessageSender(args.length > 0 ? args[0] : "tcp://" + "10.1.1.50:50002");
		
		Map props = new HashMap<>();
		props.put("tradeCode", args.length > 2 ? args[2] : "test.sample.testAFAMessage.TestAFAMessage");
		sender.sendByOid(args.length > 1 ? args[1] : "test_1_50_main_esb.DESKTOP-SAMPLE_10_33_104_30_1", props, "AFA", "AFAMsg");
	}}
