package cn.com.drabevia.ab.a5.runtime.log4j2.elastic;

import java.net.MalformedURLException;
import java.net.URL;

/** One node of the Elasticsearch cluster, from "host:port" or a URL ("http://" when no scheme). */
public class AgreeElasticHost {

	private final URL url;

	public AgreeElasticHost(String host) throws MalformedURLException {
		this.url = new URL(host.contains("://") ? host : "http://" + host);
		if (url.getHost().isEmpty())
			throw new MalformedURLException("No host in " + host);
	}

	@Override
	public String toString() {
		return url.toString();
	}
}
