/*
 * Single-method callback that receives an oid when it is registered.
 */
package cn.com.drabevia.ab.communication;

public interface IOidRegisterHandler {
	public void handleRegisterOid(String oid);
	
}
