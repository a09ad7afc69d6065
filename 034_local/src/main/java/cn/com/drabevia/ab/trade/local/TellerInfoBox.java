/*
 * Keeps each node's teller session data in memory. Each oid maps to a table of view ids, and each
 * view id holds a teller's field map; two side indexes map a teller id to the oid and view id it
 * was last stored under. setTellerInfo fills the store and both indexes, and the removal methods
 * drop index entries along with stored info. When a teller id is not in the local index,
 * getTellerInfoById and getOidByTellerId start one ClusterABSThread per other cluster node and
 * wait up to 15 seconds for a shared result map. The node list comes from the cluster preferences.
 */
package cn.com.drabevia.ab.trade.local;

import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

public  final class TellerInfoBox {
	/**
	 * The outer map is concurrent, while each per-oid table is a Hashtable created in
	 * setTellerInfo, so each level synchronizes on its own.
	 */
	private static ConcurrentHashMap<String,Map<String, Map>> allTellerInfo = 
		new ConcurrentHashMap<String,Map<String, Map>>();
	/**
	 * Maps a teller id to the oid it was last stored under; a later store under another oid
	 * overwrites it.
	 */
	private static ConcurrentHashMap<String,String> tellerOidMap = new ConcurrentHashMap<String,String>();
	private static ConcurrentHashMap<String,String> tellerViewIdMap = new ConcurrentHashMap<String,String>();
	private static final Log logger = LogFactory.getLog(TellerInfoBox.class);
	/**
	 * Filled lazily by getPreferences with the names of cluster nodes other than this one; once it
	 * is non-empty it is not reloaded.
	 */
	private static List<String> clusterOidList = new ArrayList<String>();
	
	public static void clearTellerInfo(String oid) {
		// The index is cleaned even when no info is stored for the oid; a null view id drops the
		// entries for every view of this oid.
		Map<String,Map> oid_tellerInfo = allTellerInfo.remove(oid);
		removeTellerIndex(oid, null);
		if (oid_tellerInfo == null) {
			return;
		}
		// Stored maps are the callers' own objects, since setTellerInfo keeps the reference, so
		// clearing here also empties them for anyone still holding one.
		Iterator<Map> iter = oid_tellerInfo.values().iterator();
		while (iter.hasNext()) {
			Map tellerInfo = iter.next();
			tellerInfo.clear();
		}
		oid_tellerInfo.clear();
		if (logger.isInfoEnabled()) {
			logger.info("remove teller info by oid = "+oid);
			logger.info("current teller count: "+allTellerInfo.size());
		}
	}
	
	public static Map getTellerInfo(String oid, String viewId) {
		// Returns a fresh Hashtable copy, which is empty when the oid or view is unknown;
		// Hashtable rejects null keys and values, so stored info must hold none.
		Map map = new Hashtable();
		Map<String,Map> oid_tellerInfo = allTellerInfo.get(oid);
		if (oid_tellerInfo != null) {
			Map tellerInfo = oid_tellerInfo.get(viewId);
			if (tellerInfo != null) {
				map.putAll(tellerInfo);
			}
		}
		return map;
	}
	
	private static void removeTellerIndex(String oid, String viewId) {
		// ConcurrentHashMap iterators allow removal during the walk.
		Iterator<Map.Entry<String,String>> it = tellerOidMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String,String> entry = it.next();
			String tellerId = entry.getKey();
			String tellerViewId = tellerViewIdMap.get(tellerId);
			if (oid.equals(entry.getValue()) && (viewId == null || viewId.equals(tellerViewId))) {
				// The two-argument remove deletes only while the teller still maps to this oid, so
				// an entry re-pointed by a concurrent setTellerInfo survives.
				if (tellerOidMap.remove(tellerId, oid) && tellerViewId != null) {
					tellerViewIdMap.remove(tellerId, tellerViewId);
				}
			}
		}
	}
	
	public static void removeTellerInfo(String oid, String viewId) {
		// Index entries are removed first, even when nothing is stored for the oid.
		removeTellerIndex(oid, viewId);
		Map<String,Map> oid_tellerInfo = allTellerInfo.get(oid);
		if (oid_tellerInfo == null) {
			return;
		}
		Map tellerInfo = oid_tellerInfo.remove(viewId);
		if (tellerInfo == null) {
			return;
		}
		tellerInfo.clear();
	}
	
	public static void setTellerInfo(String oid, String viewId, Map tellerInfo) {
		Map<String,Map> oid_tellerInfo = allTellerInfo.get(oid);
		if (oid_tellerInfo == null) {
			// putIfAbsent followed by a re-read means threads racing to create the same oid's
			// table all end up sharing the one that won.
			allTellerInfo.putIfAbsent(oid, new Hashtable<String,Map>());
			oid_tellerInfo = allTellerInfo.get(oid);
		}
		oid_tellerInfo.put(viewId, tellerInfo);
		// The teller id comes from G_TELLER_ID, else from G_TELLER; info with neither is stored
		// but not indexed, so the lookups by teller id will not find it.
		String tellerId = (String)tellerInfo.get("G_TELLER_ID");
		if(tellerId==null)
	      tellerId=(String)tellerInfo.get("G_TELLER");
		if(tellerId != null){
		  tellerOidMap.put(tellerId,oid);
		  tellerViewIdMap.put(tellerId,viewId);
		}
	}
	/**
	 * 功能：根据柜员号判断该柜员是否已经登录
	 * @param tellerId：柜员号
	 * @return true:已登录;false:未登录
	 */	
	public static boolean isTellerExist(String tellerId){
		// Only the teller index is checked; clearing or removing info by oid also drops the
		// matching index entries.
		return tellerOidMap.keySet().contains(tellerId);
	}
	
	/**
	 * 功能：根据柜员号获取该柜员将要开始进行的交易的各各字段值信息
	 * @param tellerId：柜员号
	 * @return 柜员信息
	 */
	public static String getTellerInfoById(String tellerId){
		// Local hit: returns the string form of the copy built by getTellerInfo.
		if(isTellerExist(tellerId)){
			Map tellerInfo = getTellerInfo(tellerOidMap.get(tellerId),tellerViewIdMap.get(tellerId));
			return tellerInfo.toString();
		}
		else{
			// 本节点没有该柜员时，向集群内其它节点查询
			Map  tellerInfo= new HashMap();
			Map  result = new HashMap();
			// This check runs outside the lock; getPreferences re-checks under it.
			if(clusterOidList.isEmpty())
			  clusterOidList = getPreferences();
			  // These request keys match what TellerInfoServer.run dispatches on: app "tellerInfo"
			  // with the teller id.
			  tellerInfo.put("app", "tellerInfo");
			  tellerInfo.put("tellerId", tellerId);
			  int i=0;
			  long timeOut = 15000;
			  // Every thread gets this group, the shared result map, the request and the 15000 ms
			  // timeout; thread names run from thread1 upward.
			  ThreadGroup group = new ThreadGroup("group");
			  for(Iterator iter= clusterOidList.iterator();iter.hasNext();) {
				String absOid=(String)iter.next();
				new ClusterABSThread(group,"thread"+(++i),result,absOid,tellerInfo,tellerId,timeOut).start(); 
			  }
			  // Waits on the group's monitor for at most timeOut ms, and only if no result has
			  // arrived yet; an interrupt ends the wait early and falls through to the same check.
			  synchronized(group) {  
				try {
					if(result == null || result.isEmpty())
				    group.wait(timeOut);
				} catch (InterruptedException e) {
				}
			  }
			  // With no other nodes no thread starts, so nothing fills the result and the call
			  // ends in TradeException.
			  if(result!=null && !result.isEmpty())
				return (String)result.get("tellerInfo");
			  else
			    throw new TradeException("该柜员不存在或未登录!");
		}
	}
	/**
	 * 功能：根据柜员号获取对应的虚拟路径
	 * @param tellerId
	 * @return 该机构对应的虚拟路径
	 */
	public static String getOidByTellerId(String tellerId){
	    if(isTellerExist(tellerId)){
		  return tellerOidMap.get(tellerId);
	    }
	    else{
		  Map  tellerInfo= new HashMap();
		  Map  result = new HashMap();
		  if(clusterOidList.isEmpty())
		    clusterOidList = getPreferences();
		  // Same flow as getTellerInfoById, but with app "oid" and the answer read from the
		  // result's "oid" entry.
		  tellerInfo.put("app", "oid");
		  tellerInfo.put("tellerId", tellerId);
		  int i=0;
		  long timeOut = 15000;
		  ThreadGroup group = new ThreadGroup("group");
		  for(Iterator iter= clusterOidList.iterator();iter.hasNext();) {
			String absOid=(String)iter.next();
			new ClusterABSThread(group,"thread"+(++i),result,absOid,tellerInfo,tellerId,timeOut).start(); 
		  }
		  synchronized(group) {  
			try {
				if(result == null || result.isEmpty())
			    group.wait(timeOut);
			} catch (InterruptedException e) {
			}
		  }
		  if(result!=null && !result.isEmpty())
			return (String)result.get("oid");
		  else
		    throw new TradeException("该柜员不存在或未登录!");
	    }
	}
	
	/**
	 * 功能：根据柜员号获取该柜员所属机构对应的虚拟路径
	 * @param tellerId
	 * @return 该机构对应的虚拟路径
	 */
	public static String oidService(String tellerId){
		// Local-only lookup used by TellerInfoServer; it returns null when the teller is not
		// indexed on this node.
		return tellerOidMap.get(tellerId);
	}
	
	/**
	 * 功能：根据柜员号获取该柜员将要开始进行的交易的各各字段值信息
	 * @param tellerId：柜员号
	 * @return 柜员信息
	 */
	public static Map tellerInfoService(String tellerId){
		// Local-only: returns null for an unknown teller instead of asking other nodes.
		if(isTellerExist(tellerId)){
			return getTellerInfo(tellerOidMap.get(tellerId),tellerViewIdMap.get(tellerId));
		}
		else
			return null;
	}
	public IStatus stop(IProgressMonitor monitor) {
		return null;
	}

	public Map run(Map commArea, IProgressMonitor monitor) {
		return null;
	}
	/**
	 * 读取集群配置中的节点名称，并将本节点以外的节点名称封装到列表中。<br>
	 * 
	 * @return 集群内其它节点的名称列表
	 */
	protected static synchronized List<String> getPreferences(){
		// Re-checking under the class lock stops concurrent first callers from appending the node
		// names twice.
		if(!clusterOidList.isEmpty()) return clusterOidList;
		IPreferencesService service = Platform.getPreferencesService();
		
		// "servers" is read from the cluster preference node as CSV, and only the keys of the
		// parsed map are used as node names.
		String servers=service.getString("cn.com.drabevia.ab.communication.cluster", "servers", null, null);
		
		String myServerName = CommunicationPlugin.getDefault().getCell().getCellName();  
		
		Map serverMap= CsvUtil.csvToMap(servers);
		Iterator it = serverMap.entrySet().iterator();		
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String serverName = (String) entry.getKey();
			// Skipping this node's own cell name means remote queries go only to other nodes.
			if(myServerName.equals(serverName))
		      continue;
			else
			  clusterOidList.add(serverName);
		}
		return clusterOidList;
	}
	
}
