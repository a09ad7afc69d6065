/*
 * Holds the parsed content of an index.rcdx.json document, which AfaRPCClient reads to find
 * connection settings for an rcdx path. Those settings are a common ConnectionConfig, used as the
 * fallback, and a map of per-rcdx private ConnectionConfigs. The afaServiceConfigs setter copies
 * both from the nested AFAServiceConfigs section into this object's own fields, where getCommon
 * and getRcdxPrivate expose them. ConnectionConfig carries the host, port, timeouts, connection
 * count, registry flag and extra provider addresses that the client turns into an RPC URL and a
 * per-call receive timeout.
 */
package cn.com.drabevia.ab.a5.runtime.afa;

import java.util.List;
import java.util.Map;

public class ABXRCDConfig {

	private ConnectionConfig common;

	/**
	 * Keys are rcdx paths without their leading slash and with ".rcdx" removed, so
	 * "/trade/pay.rcdx" is looked up as "trade/pay".
	 */
	private Map<String, ConnectionConfig> rcdxPrivate;

	public ConnectionConfig getCommon() {
		return common;
	}

	public void setCommon(ConnectionConfig common) {
		this.common = common;
	}

	public Map<String, ConnectionConfig> getRcdxPrivate() {
		return rcdxPrivate;
	}

	public void setRcdxPrivate(Map<String, ConnectionConfig> rcdxPrivate) {
		this.rcdxPrivate = rcdxPrivate;
	}

	private DBServiceConfigs dbServiceConfigs;

	private CommonServiceConfigs commonServiceConfigs;

	/**
	 * The document's "afaServiceConfigs" section carries the common and per-rcdx connection
	 * settings that the AFA client reads through getCommon and getRcdxPrivate.
	 */
	public void setAfaServiceConfigs(AFAServiceConfigs afaServiceConfigs) {
		// A null section leaves earlier values in place. Otherwise both fields are replaced
		// together, so a section without rcdxPrivate clears the map to null.
		if (afaServiceConfigs != null) {
			this.common = afaServiceConfigs.getCommon();
			this.rcdxPrivate = afaServiceConfigs.getRcdxPrivate();
		}
	}

	public void setDbServiceConfigs(DBServiceConfigs dbServiceConfigs) {
		this.dbServiceConfigs = dbServiceConfigs;
	}

	public void setCommonServiceConfigs(CommonServiceConfigs commonServiceConfigs) {
		this.commonServiceConfigs = commonServiceConfigs;
	}

	/**
	 * The "afaServiceConfigs" section of index.rcdx.json.
	 */
	public static class AFAServiceConfigs {
		private ConnectionConfig common;
		private Map<String, ConnectionConfig> rcdxPrivate;

		public ConnectionConfig getCommon() {
			return common;
		}

		public void setCommon(ConnectionConfig common) {
			this.common = common;
		}

		public Map<String, ConnectionConfig> getRcdxPrivate() {
			return rcdxPrivate;
		}

		public void setRcdxPrivate(Map<String, ConnectionConfig> rcdxPrivate) {
			this.rcdxPrivate = rcdxPrivate;
		}
	}

	/**
	 * The "dbServiceConfigs" section of index.rcdx.json; nothing reads its content yet.
	 */
	public static class DBServiceConfigs {
	}

	/**
	 * The "commonServiceConfigs" section of index.rcdx.json; nothing reads its content yet.
	 */
	public static class CommonServiceConfigs {
	}

	/**
	 * Every field except recvTimeOut goes into the client's connection URL, which is also its
	 * cache key. Two configs that differ only in recvTimeOut therefore share one invoker.
	 */
	public static class ConnectionConfig {
		private String host;
		private int port;
		private int recvTimeOut;
		private int invocationTime;
		private int connections;
		private boolean registry;
		private List<String> otherProviderAddrs;

		/**
		 * Needed when JSON is converted into this type and its fields are filled through the
		 * setters.
		 */
		public ConnectionConfig() {
		}

		public ConnectionConfig(String host, int port, int recvTimeOut, int invocationTime, int connections, boolean registry, List<String> otherProviderAddrs) {
			this.host = host;
			this.port = port;
			this.recvTimeOut = recvTimeOut;
			this.invocationTime = invocationTime;
			this.connections = connections;
			this.registry = registry;
			this.otherProviderAddrs = otherProviderAddrs;
		}

		public String getHost() {
			return host;
		}

		public void setHost(String host) {
			this.host = host;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}

		public int getRecvTimeOut() {
			return recvTimeOut;
		}

		public void setRecvTimeOut(int recvTimeOut) {
			this.recvTimeOut = recvTimeOut;
		}

		public int getInvocationTime() {
			return invocationTime;
		}

		public void setInvocationTime(int invocationTime) {
			this.invocationTime = invocationTime;
		}

		public int getConnections() {
			return connections;
		}

		public void setConnections(int connections) {
			this.connections = connections;
		}

		public boolean isRegistry() {
			return registry;
		}

		public void setRegistry(boolean registry) {
			this.registry = registry;
		}

		public List<String> getOtherProviderAddrs() {
			return otherProviderAddrs;
		}

		public void setOtherProviderAddrs(List<String> otherProviderAddrs) {
			this.otherProviderAddrs = otherProviderAddrs;
		}
	}
}
