/*
 * Factory contract building an IMQChannel from a name, an oid, queue URLs and a point-to-point
 * flag.
 */
package cn.com.drabevia.ab.communication;

public interface IMQChannelFactory {
	public IMQChannel createMQChannel(String name,String oid,String[] queueUrls,boolean isP2P);
	
}
