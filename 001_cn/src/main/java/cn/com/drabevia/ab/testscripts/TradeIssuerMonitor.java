/*
 * Sends periodic keep-alive messages for a running TradeIssuer to its source, carrying the issue's
 * tradeId and issueType plus an empty isir entry, until the issuer reports finished, the thread is
 * interrupted, or a send fails. It waits on the issuer object between messages, so the issuer's
 * notifyAll ends the wait early.
 */
package cn.com.drabevia.ab.testscripts;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TradeIssuerMonitor implements Runnable{
	private static final Log logger = LogFactory.getLog(TradeIssuerMonitor.class);
	private static long sendInterval = -1;
	/**
	 * The default interval is a third of a 30000 ms timeout, 10000 ms, computed once and cached in
	 * the static field.
	 */
	private static synchronized long getPreferencedSendInterval(){
		if (sendInterval < 0){
			long issueTimeout = 30000;
			sendInterval = issueTimeout / 3;			
		}
		
		return sendInterval;
	}
	
	private TradeIssuer issuer;
	
	public TradeIssuerMonitor(TradeIssuer issuer){
		this.issuer = issuer;
	}
	
	/**
	 * An issueTimeout in the request map overrides the default: "9000" gives 3000 ms.
	 */
	private long getSendInterval(){
		String issueTimeout = (String) issuer.map.get("issueTimeout");
		if (issueTimeout != null){
			return Long.parseLong(issueTimeout) / 3;
		}else
			return getPreferencedSendInterval();
	}

	@Override
	public void run() {
		long sendInterval = getSendInterval();
		
		while(true){
			if (issuer.finished)
				break;
			else{
				try{
					synchronized(issuer){
						if (issuer.finished)
							break;
						else
							issuer.wait(sendInterval);
						if (issuer.finished)
							break;
					}
				}catch(InterruptedException e){
					break;
				}
				
				Map invokeResult = new HashMap();
				invokeResult.put("type", "issue");
				invokeResult.put("tradeId", issuer.map.get("tradeId"));
				invokeResult.put("issueType", issuer.map.get("issueType"));
				invokeResult.put("isir", "");

				try {
					if (!issuer.finished){
						issuer.unit.sendMap(issuer.sourceOid, invokeResult);
					}else
						break;
				} catch (IOException e) {
					logger.error("发送ISSUE_IS_RUNNING信息失败", e);
					break;
				}
			}
		}
	}
}
