/*
 * Sends request maps to the parent cell's trade server through a CellUnit and blocks the caller
 * until a reply map arrives or a timeout passes. invoke tags each request with a sequential id and
 * a timeout, then registers an empty Hashtable for that id in syncResultMap. sendAndReceive waits
 * on that table, and handleMap, which is fed incoming replies, copies a reply into the matching
 * table and wakes the waiter. An "inir" reply makes the waiter clear the table and keep waiting;
 * an empty table after the wait triggers one resend flagged "qinr" and a second wait.
 */
package cn.com.drabevia.ab.testscripts;

import cn.com.drabevia.ab.trade.TradeServiceException;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MCELL交易调用处理
 * 
 */
public class InvokeHandler {
	private final static Log logger = LogFactory.getLog(InvokeHandler.class);
	
	private CellUnit unit;
	/**
	 * -1 means not yet set; getInvokeTimeout replaces it with 30000 ms on first use.
	 */
	private long invokeTimeout = -1;
	private long lInvokeId = 0;
	/**
	 * Maps each invoke id to the table its caller waits on; handleMap and invoke run on different
	 * threads and share it.
	 */
	private Map syncResultMap = new Hashtable();

	public InvokeHandler(CellUnit unit) {
		this.unit = unit;
	}

	
	private String destinationOid;
	/**
	 * Builds the destination once under the lock as the parent oid plus "/tradeServer", and
	 * registers a listener that resets it to null when the unit reports an exception, so the next
	 * getDestinationOid call rebuilds it.
	 */
	private void initDestinationOid(){
		synchronized (this) {
			if(null!=destinationOid) return;
			try{
				String parentCellOid = unit.getCell().getParentOid();
				destinationOid = parentCellOid+"/tradeServer";
					unit.addExceptionListener(new IExceptionListener(){
						public void onException(Throwable e) {
							destinationOid = null;
						}});
			}catch(Exception e){
				logger.error(e);
			}
		}
	}
	
	private String getDestinationOid() {
		if(null==destinationOid) initDestinationOid();
		return destinationOid;
	}
	
	private long getInvokeTimeout(){
		if(invokeTimeout<0){
			synchronized(this){
				if(invokeTimeout<=0){
					invokeTimeout = 30000;
					return invokeTimeout;
				}
			}
		}
		return invokeTimeout;
	}
	
	//处理收到的返回
	public void handleMap(String source, Map map){
		// The id is removed so it is not copied into the caller's result table.
		String invokeId = (String)map.remove("iId");
		if(logger.isDebugEnabled())logger.debug("接受到调用返回, invokeId:"+invokeId);
		Map result = (Map)syncResultMap.get(invokeId);
		if(result == null){
			// A late "inir" reply for an id no longer waited on is dropped quietly; any other
			// unmatched reply is logged.
			if(map.containsKey("inir")) return;
			logger.error("找不到对应锁, invokeId:"+invokeId);
			return;
		}
		synchronized(result){
			// Once a real result is in the table, a later "inir" reply must not be merged into it.
			if(!result.isEmpty() && map.containsKey("inir")) return;
			result.putAll(map);
			result.notifyAll();
		}
	}
	
	
	//发起调用
	public Map invoke(Map reqMap) throws IOException, TradeServiceException{
		reqMap.put("type", "invoke");
		String invokeId = nextInvokeId();
		reqMap.put("iId", invokeId);
		reqMap.put("iT", Long.toString(this.getInvokeTimeout()));
		
		// The table must exist before sending, or a fast reply would find no entry and be logged
		// as unmatched.
		assignSyncResult(invokeId);
		
		if(logger.isDebugEnabled())logger.debug("本客户端发起调用, invokeId:"+invokeId);
		if(logger.isDebugEnabled()){
			StringBuffer sb = new StringBuffer();
			sb.append("---### InvokeHandler before send ### ---\n");
			sb.append("invokeId:").append(invokeId).append("\n");
			sb.append("request:").append(reqMap);
			logger.debug(sb.toString());
		}
		
		long t1 = System.currentTimeMillis();
		Map resMap = sendAndReceive(reqMap, invokeId);
		long t2 =System.currentTimeMillis();
		long d = t2-t1;
		// The time covers both waits in sendAndReceive, so it can reach about two timeouts.
		if(d>10000) System.err.println("InvokeHandler:invoke slow!!!!!!!!!!!!!!!!!!!!!");
		
		if(logger.isDebugEnabled()){
			StringBuffer sb = new StringBuffer();
			sb.append("---### InvokeHandler receive result ### ---\n");
			sb.append("invokeId:").append(invokeId).append("\n");
			sb.append("tradeId:").append(reqMap.get("tradeId")).append("\n");
			sb.append("map:").append(resMap);
			logger.debug(sb.toString());
		}
		
		// Empty means no reply came within the waits, or the wait was interrupted.
		if(resMap==null||resMap.isEmpty()){
			logger.warn("invoke(Map)没有得到返回结果, invokeId:"+invokeId);
			throw new TradeServiceException("交易调用超时");
		}
		return resMap;
	}
	
	private void assignSyncResult(String invokeId){
		Map map = new Hashtable();
		syncResultMap.put(invokeId, map);
	}
	
	/**
	 * Synchronized so that concurrent invokes get distinct ids: 1, 2, 3 and so on.
	 */
	private synchronized String nextInvokeId(){
		this.lInvokeId++;
		return Long.toString(this.lInvokeId);
	}
	
	private Map sendAndReceive(final Map request, String invokeId) throws IOException{
		try{
		unit.sendMap(this.getDestinationOid(), request);
		
		final Map result = (Map)syncResultMap.get(invokeId);
		boolean bWait = false;
		do{
			synchronized(result){
				try {
					// Checking first avoids waiting when the reply arrived between the send and
					// this point.
					if(result.isEmpty()){
						result.wait(getInvokeTimeout());
					}
					
				} catch (InterruptedException e) {
					logger.warn("Invoke等待被打断, invokeId:"+invokeId, e);
					return result;
				}
				// An "inir" reply resets the table and starts another full wait, repeating for as
				// long as "inir" replies keep arriving.
				bWait = result.containsKey("inir");
				if(bWait) result.clear();
			};
		}while(bWait);
		
		boolean needQuery = false;
		synchronized(result){
			needQuery = result.isEmpty();
		}
		if(needQuery){
			//查询
			request.put("qinr", "");
			unit.sendMap(this.getDestinationOid(), request);
			
			synchronized(result){
				try {
					if(result.isEmpty()){
						result.wait(getInvokeTimeout());
					}
					
				} catch (InterruptedException e) {
					logger.warn("Invoke等待被打断, invokeId:"+invokeId, e);
					return result;
				}
			};
		}
		
		return result;
		}finally{
			// Runs on every exit, including an IOException from sendMap; replies arriving after
			// this find no table.
			syncResultMap.remove(invokeId);
		}
	}
}
