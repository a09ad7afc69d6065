/*
 * Receives trade-issue maps from a server unit and runs the work on a bounded thread pool.
 * handleMap looks up the listener registered under the map's tradeId. A map carrying "qisr" is a
 * query, answered by resending a cached earlier result; any other map starts a TradeIssuer
 * together with its TradeIssuerMonitor. registerInvokeResult stores results in a small
 * insertion-ordered cache for those queries, keyed by server oid plus trade id.
 */
package cn.com.drabevia.ab.testscripts;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 交易中心交易发起的客户端。
 *
 */
public class IssueHandler {
	
	private final static Log logger = LogFactory.getLog(IssueHandler.class);
	
	private CellUnit unit;

	private ThreadPoolExecutor pool;
	
	public IssueHandler(CellUnit unit) {
		this.unit = unit;
		initPool();
	}
	
	private Map tradeIssueListenerMap = new HashMap();
	
	public void addTradeIssueListener(String tradeCategory, ITradeIssueListener listener){
		this.tradeIssueListenerMap.put(tradeCategory, listener);
	}
	
	public void removeTradeIssueListener(String tradeCategory){
		this.tradeIssueListenerMap.remove(tradeCategory);
	}
	
	public void handleMap(String serverUnitOid, Map tradeData) {
		String invokeId = (String)tradeData.get("tradeId");
		// Listeners are registered and removed under the trade id (RemoteTradeService.tradeCreate
		// and closeTrade); a trade without one gets null.
		ITradeIssueListener listener = (ITradeIssueListener) tradeIssueListenerMap.get(invokeId);
		// A query starts no new trade; it only replays a cached result.
		if(tradeData.containsKey("qisr")){
			IssueResultQueryResponder query = new IssueResultQueryResponder(serverUnitOid,invokeId);
			pool.execute(query);
			return;
		}
		TradeIssuer tradeIssuer = new TradeIssuer(this, serverUnitOid, tradeData, listener,unit);
		TradeIssuerMonitor monitor = new TradeIssuerMonitor(tradeIssuer);
		pool.execute(tradeIssuer);
		// Each trade takes two pool slots, one for the issuer and one for its monitor.
		pool.execute(monitor);
	}
	
	private class IssueResultQueryResponder implements Runnable{
		private String serverUnitOid;
		private String tradeId;
		
		public IssueResultQueryResponder(String serverUnitOid, String tradeId){
			this.serverUnitOid = serverUnitOid;
			this.tradeId = tradeId;
		}
		
		public void run() {
			// The key must be built from the same two values in the same order as in
			// registerInvokeResult, or a lookup misses.
			String key = CsvUtil.stringArrayToCsv(new String[]{serverUnitOid, tradeId});
			Map result = (Map)issueResultCache.get(key);
			// With no cached result, no reply is sent at all.
			if(result != null){
				try {
					unit.sendMap(serverUnitOid, result);
				} catch (IOException e) {
					logger.error("回应invoke查询错误", e);
				}
			}
		}
	}
	
	private void initPool(){
		// Runs 4 core threads and up to 20 threads, with a queue of 20. When all 20 threads are
		// busy and the queue is full, AbortPolicy makes execute throw RejectedExecutionException,
		// which propagates out of handleMap.
		pool = new ThreadPoolExecutor(4, 20, 10, TimeUnit.SECONDS, new ArrayBlockingQueue(20), new ThreadPoolExecutor.AbortPolicy());
	}
	
	public void shutdown(){
		pool.shutdown();
		// shutdownNow interrupts running tasks and drops any still queued.
		pool.shutdownNow();
	}

	/**
	 * 最近的调用结果缓存, 供查询时重新发送; 超过上限时清除最早的3条
	 */
	private Map issueResultCache = new LinkedHashMap();
	private static final int ISSUE_RESULT_CACHE_SIZE = 10;
	public void registerInvokeResult(String serverUnitOid,
			Map result) {
		synchronized(issueResultCache){
			// Pruning happens before the insert and only when the size exceeds 10. For example, at
			// 11 entries the 3 oldest are removed, leaving 8, and the put then makes 9.
			if(issueResultCache.size() > ISSUE_RESULT_CACHE_SIZE){
				int cleanSize = 3;
				for(Iterator it = issueResultCache.entrySet().iterator(); it.hasNext(); ){
					if(cleanSize <= 0) break;
					it.next();
					it.remove();
					cleanSize--;
				}
			}
		}
		String invokeId = (String) result.get("tradeId");
		String key = CsvUtil.stringArrayToCsv(new String[]{serverUnitOid, invokeId});
		synchronized (issueResultCache) {
			// Putting an existing key replaces its value but keeps its original place in the
			// insertion order.
			this.issueResultCache.put(key, result);
		}
	}
}
