/*
 * Lifecycle contract for adaptors: start, stop and query the running state, each of which may
 * throw.
 */
package cn.com.drabevia.ab.a5.abeci.communication;

public interface IAdaptor {
	public abstract void doStart() throws Exception;

	public abstract void doStop() throws Exception;
	
	public abstract boolean isRunning() throws Exception;
}
