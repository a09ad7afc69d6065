/*
 * Stand-in for the TCI RPC library's invoker factory (cn.com.drabevia.afa.tci.InvokerProvider):
 * turns a URL built by {@link cn.com.drabevia.afa.tci.rpc.RpcUrlBuilder} into an invoker that talks
 * to the trade server over a socket (see {@link cn.com.drabevia.afa.tci.server.TradeServer}).
 */
package cn.com.drabevia.afa.tci;

import cn.com.drabevia.afa.tci.rpc.SocketTradeInvoker;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class InvokerProvider {

	private InvokerProvider() {
	}

	public static ITradeInvoker get(String url) throws TciException {
		URI uri;
		try {
			uri = new URI(url);
		} catch (Exception e) {
			throw new TciException("bad url: " + url, e);
		}
		if (!"tci".equals(uri.getScheme()) || uri.getHost() == null || uri.getPort() < 0) {
			throw new TciException("bad url: " + url);
		}
		List<String> addrs = new ArrayList<String>();
		addrs.add(uri.getHost() + ":" + uri.getPort());
		String query = uri.getQuery();
		int invocationTimeout = 0;
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				if ("otherProviderAddrs".equals(key) && value.length() > 0) {
					for (String addr : value.split(",")) {
						addrs.add(addr.trim());
					}
				} else if ("invocationTimeout".equals(key)) {
					invocationTimeout = Integer.parseInt(value);
				}
			}
		}
		SocketTradeInvoker invoker = new SocketTradeInvoker(addrs, invocationTimeout);
		invoker.connect();
		return invoker;
	}
}
