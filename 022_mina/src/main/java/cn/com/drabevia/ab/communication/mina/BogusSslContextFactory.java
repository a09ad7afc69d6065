package cn.com.drabevia.ab.communication.mina;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 通道SSL上下文：服务端使用随插件发布的自签名证书（bogus.jks），客户端信任任何证书，只用于加密传输。
 */
public class BogusSslContextFactory {

	// TLSv1.2: Mina 1.1的SSLHandler早于TLSv1.3的握手方式
	private static final String PROTOCOL = "TLSv1.2";

	private static final String KEYSTORE = "bogus.jks";

	private static final char[] KEYSTORE_PASSWORD = "boguspw".toCharArray();

	private static SSLContext serverInstance;

	private static SSLContext clientInstance;

	/**
	 * @param server true返回服务端上下文，false返回客户端上下文
	 */
	public static synchronized SSLContext getInstance(boolean server) throws GeneralSecurityException {
		if (server) {
			if (serverInstance == null) {
				serverInstance = createServerContext();
			}
			return serverInstance;
		}
		if (clientInstance == null) {
			clientInstance = SSLContext.getInstance(PROTOCOL);
			clientInstance.init(null, new TrustManager[] { TRUST_ANY }, null);
		}
		return clientInstance;
	}

	private static SSLContext createServerContext() throws GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("JKS");
		InputStream in = BogusSslContextFactory.class.getResourceAsStream(KEYSTORE);
		if (in == null) {
			throw new GeneralSecurityException("缺少证书库:" + KEYSTORE);
		}
		try {
			ks.load(in, KEYSTORE_PASSWORD);
		} catch (IOException e) {
			throw new GeneralSecurityException("无法读取证书库:" + KEYSTORE, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD);
		SSLContext context = SSLContext.getInstance(PROTOCOL);
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static final X509TrustManager TRUST_ANY = new X509TrustManager() {
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	};
}
