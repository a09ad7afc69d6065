/*
 * Static, process-wide store of customer info maps keyed by trade oid; maps are stored by
 * reference and handed out as copies.
 */
package cn.com.drabevia.ab.trade.local;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 交易客户信息盒子，用来保存交易用户信息
 *
 */
public final class CustomerInfoBox {

	private static final Log logger = LogFactory
			.getLog(CustomerInfoBox.class);
	
	//保存交易OID和客户信息
	public static ConcurrentHashMap<String,Map> allCustomerInfo = new ConcurrentHashMap<String,Map>();
	
	//按照oid保存客户信息，若已存在则将其覆盖
	public static void setCustomerInfo(String oid,Map customerInfo){
		allCustomerInfo.put(oid, customerInfo );
	}
	
	//根据oid返回客户信息的副本
	public static Map getCustomerInfo(String oid){
		// The copy is a Hashtable, so a stored map holding a null key or value makes putAll throw
		// NullPointerException.
		Map map = new Hashtable();
		Map customerInfo  = allCustomerInfo.get(oid);
		if (customerInfo!=null) {
			map.putAll(customerInfo );
		}
		return map;
	}
	
	//根据oid清除客户信息
	public static void clearCustomerInfo(String oid){
		Map customerInfo = allCustomerInfo.remove( oid );
		if (customerInfo==null) {
			return;
		}
		if( logger.isDebugEnabled() ) 
		{
			logger.debug("remove customer info by oid = "+oid);
		}

		// This empties the very map that was passed to setCustomerInfo, since that map was stored
		// without copying.
		customerInfo.clear();
	}
}
