package cn.com.drabevia.ab.communication.mina;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 通道SSL上下文：服务端使用随插件发布的自签名证书（bogus.jks），客户端只信任该证书库中的证书。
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
				serverInstance = createContext(true);
			}
			return serverInstance;
		}
		if (clientInstance == null) {
			clientInstance = createContext(false);
		}
		return clientInstance;
	}

	private static SSLContext createContext(boolean server) throws GeneralSecurityException {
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
		SSLContext context = SSLContext.getInstance(PROTOCOL);
		if (server) {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEYSTORE_PASSWORD);
			context.init(kmf.getKeyManagers(), null, null);
		} else {
			// 服务端都以bogus.jks为身份，客户端只信任其中的证书
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			context.init(null, tmf.getTrustManagers(), null);
		}
		return context;
	}
}
