/*
 * Stand-in for the TCI RPC library's URL builder (cn.com.drabevia.afa.tci.rpc.RpcUrlBuilder):
 * builds "tci://host:port?key=value&..." with the parameters in the order they were set.
 */
package cn.com.drabevia.afa.tci.rpc;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RpcUrlBuilder {

	private final String host;

	private final int port;

	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public RpcUrlBuilder(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public RpcUrlBuilder setClientId(String clientId) {
		return addParameter("clientId", clientId);
	}

	public RpcUrlBuilder setConnectionAliveRate(float rate) {
		return addParameter("connectionAliveRate", Float.toString(rate));
	}

	public RpcUrlBuilder setRegistry(boolean registry) {
		return addParameter("registry", Boolean.toString(registry));
	}

	public RpcUrlBuilder addParameter(String key, String value) {
		parameters.put(key, value);
		return this;
	}

	public RpcUrlBuilder addOtherProviderAddrs(List<String> addrs) {
		if (addrs != null && !addrs.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String addr : addrs) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(addr);
			}
			parameters.put("otherProviderAddrs", sb.toString());
		}
		return this;
	}

	public URI build() {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : parameters.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(e.getKey()).append('=').append(e.getValue());
		}
		try {
			return new URI("tci", null, host, port, null, query.length() == 0 ? null : query.toString(), null);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
