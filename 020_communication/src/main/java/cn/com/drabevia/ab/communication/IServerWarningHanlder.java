/*
 * Callback pair that receives an oid on a child-limit warning or an out-of-service warning.
 */
package cn.com.drabevia.ab.communication;

public interface IServerWarningHanlder {
	public void handleChildLimit(String oid);
	public void handleOutOfService(String oid);
}
