/*
 * Thread that sends a teller query map to the cell unit on another node, addressed as absOid
 * followed by "/" and the cell unit name, with the given timeout. It copies the reply's oid and
 * tellerInfo entries into the result map supplied by the caller.
 */
package cn.com.drabevia.ab.trade.local;

import cn.com.drabevia.ab.communication.CommunicationPlugin;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClusterABSThread extends Thread{
	private static final Log logger = LogFactory
			.getLog(ClusterABSThread.class);
	// 查询结果，由调用方传入
	public Map result;

	private String absOid;

	private Map data;

	private String tellerId;

	private long timeOut;

	public ClusterABSThread() {

	}

	public ClusterABSThread(ThreadGroup g, String name, Map result,
			String absOid, Map data, String tellerId, long timeOut) {
		super(g, name);
		this.result = result;
		this.absOid = absOid;
		this.data = data;
		this.tellerId = tellerId;
		this.timeOut = timeOut;
		
	}
	
	
	public void run() {
		try {
			synchronized (this) {
				Map tempResult = CommunicationPlugin.getDefault()
						.getCellUnit(TellerInfoServer.CELLUNIT_NAME)
						.exchangeMap(
								absOid + "/"
										+ TellerInfoServer.CELLUNIT_NAME,
								TellerInfoServer.CELLUNIT_NAME, data, timeOut);
				// Each entry is copied only when the reply is non-empty and that entry is neither
				// null nor an empty string; otherwise result keeps whatever it already held.
				if (tempResult != null && !tempResult.isEmpty()
						&& tempResult.get("oid") != null
						&& !tempResult.get("oid").equals("")) {
					result.put("oid", tempResult.get("oid"));
				}
				if (tempResult != null && !tempResult.isEmpty()
						&& tempResult.get("tellerInfo") != null
						&& !tempResult.get("tellerInfo").equals("")) {
					result.put("tellerInfo", tempResult.get("tellerInfo"));
				}
				
				
				
			}
		} catch (IOException e) {
			// On an IOException the error is only logged and result is left untouched.
			logger.error("查询柜员" + tellerId+"相关信息时出错，"+e.getMessage(),e);
		}
	}
}
