/*
 * Single-method callback that receives an oid when it is unregistered.
 */
package cn.com.drabevia.ab.communication;

public interface IOidUnregisterHandler {
	public void handleUnregisterOid(String oid);
}
