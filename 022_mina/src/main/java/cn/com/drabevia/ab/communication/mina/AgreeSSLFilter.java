package cn.com.drabevia.ab.communication.mina;

import javax.net.ssl.SSLContext;

import org.apache.mina.filter.SSLFilter;

/**
 * 通道两端使用的SSL过滤器（Mina的{@link SSLFilter}）。
 */
public class AgreeSSLFilter extends SSLFilter {

	public AgreeSSLFilter(SSLContext sslContext) {
		super(sslContext);
	}
}
