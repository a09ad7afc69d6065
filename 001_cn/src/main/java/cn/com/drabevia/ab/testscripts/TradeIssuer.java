/*
 * Runs one incoming issue request on its own thread: the request map's issueType chooses a
 * TradeServiceMarshaller delegate that acts on the trade issue listener, and the result is stamped
 * with the request's type, tradeId and issueType, registered with the host and sent back to the
 * source. When run ends, even by an exception, it sets finished and notifies waiters, which is how
 * a TradeIssuerMonitor sharing this object knows to stop its keep-alive messages.
 */
package cn.com.drabevia.ab.testscripts;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.TradeServiceMarshaller;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TradeIssuer implements Runnable{
	private static final Log logger = LogFactory.getLog(TradeIssuer.class);
	
	private IssueHandler host;
	String sourceOid;
	Map map;
	private ITradeIssueListener tradeIssueListener;
	CellUnit unit;
	
	boolean finished = false;
	
	public TradeIssuer(IssueHandler host, String sourceOid, Map map, ITradeIssueListener tradeIssueListener, CellUnit unit){
		this.host = host;
		this.sourceOid = sourceOid;
		this.map = map;
		this.tradeIssueListener = tradeIssueListener;
		this.unit = unit;
	}
	
	/**
	 * Returns null when no listener is set or the issueType is unknown; an IOException from a
	 * delegate is logged and turned into an empty map, so the caller still sends a reply.
	 */
	private Map handleIssue(){
		String tradeId = (String) map.get("tradeId");
		String issueType = (String) map.get("issueType");
		Map invokeResult;
		
		if (tradeIssueListener == null){
			logger.warn("无法找到tradeIssueListener, tradeId:" + tradeId);
			return null;
		}else if (logger.isDebugEnabled()){
			logger.debug("接收到issue消息, 类型:" + issueType);
		}
		
		if ("openTrade".equals(issueType)){
			try {
				invokeResult = TradeServiceMarshaller.getInstance().delegateOpenTrade(tradeIssueListener, map);
			} catch (IOException e) {
				logger.error("客户端打开交易失败", e);
				invokeResult = new HashMap();
			}
		}else if ("call".equals(issueType)){
			invokeResult = TradeServiceMarshaller.getInstance().delegateCall(tradeIssueListener, map);
		}else if ("callDevice".equals(issueType)){
			invokeResult = TradeServiceMarshaller.getInstance().delegateCallDevice(tradeIssueListener, map);
		}else if ("closeInfo".equals(issueType)){
			invokeResult = TradeServiceMarshaller.getInstance().delegateCloseInfo(tradeIssueListener, map);
		}else if ("setTellerInfo".equals(issueType)){
			try {
				invokeResult = TradeServiceMarshaller.getInstance().delegateSetTellerInfo(tradeIssueListener, map);
			} catch (IOException e) {
				logger.error("setTellerInfo失败", e);
				invokeResult = new HashMap();
			}
		}else if ("getTellerInfo".equals(issueType)){
			try {
				invokeResult = TradeServiceMarshaller.getInstance().delegateGetTellerInfo(tradeIssueListener);
			} catch (IOException e) {
				logger.error("客户端获取登录信息失败");
				invokeResult = new HashMap();
			}
		}else if ("pushInputDialog".equals(issueType)){
			try {
				invokeResult = TradeServiceMarshaller.getInstance().delegatePushInputDialog(tradeIssueListener, map);
			} catch (IOException e) {
				logger.error("pushInutDialog调用失败", e);
				invokeResult = new HashMap();
			}
		}else if ("flushDelta".equals(issueType)){
			try {
				invokeResult = TradeServiceMarshaller.getInstance().delegateFlushDelta(tradeIssueListener, map);
			} catch (IOException e) {
				logger.error("flushDelta调用失败", e);
				invokeResult = new HashMap();
			}
		}else{
			logger.error("无法识别的issueType:" + issueType);
			return null;
		}
		
		return invokeResult;
	}
	
	/**
	 * A null result becomes an empty map so that the reply still carries the identifying keys;
	 * these are written after the delegate's result, so they overwrite any same-named keys it
	 * returned. The result is registered with the host before the send is tried, and a failed send
	 * is only logged.
	 */
	private void responseIssue(String destinationOid, Map invokeResult){
		if (logger.isDebugEnabled())
			logger.debug("返回issue结果.");
		
		if (invokeResult == null)
			invokeResult = new HashMap();
		
		invokeResult.put("type", "issue");
		invokeResult.put("tradeId", map.get("tradeId"));
		invokeResult.put("issueType", map.get("issueType"));
		
		host.registerInvokeResult(destinationOid, invokeResult);
		
		try {
			unit.sendMap(destinationOid, invokeResult);
		} catch (IOException e) {
			logger.error("返回issue信息失败, 返回目标:" + destinationOid, e);
		}
	}

	@Override
	public void run() {
		try{
			Map invokeResult = handleIssue();
			responseIssue(sourceOid, invokeResult);
		}finally{
			// Synchronizing on this pairs with the monitor's check of finished and its wait on the
			// same object, so the monitor cannot miss this notification.
			synchronized(this){
				finished = true;
				this.notifyAll();
			}
		}
	}
}
