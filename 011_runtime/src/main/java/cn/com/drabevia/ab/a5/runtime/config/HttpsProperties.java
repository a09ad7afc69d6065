package cn.com.drabevia.ab.a5.runtime.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The HTTPS connector that JettyConfiguration adds (agree.runtime.https.*). A negative port, the
 * default, adds none.
 */
@ConfigurationProperties(prefix = "agree.runtime.https")
public class HttpsProperties {

	private int port = -1;

	private String keystoreFile;

	private String keystorePassword;

	private String keyManagerPassword;

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getKeystoreFile() {
		return keystoreFile;
	}

	public void setKeystoreFile(String keystoreFile) {
		this.keystoreFile = keystoreFile;
	}

	public String getKeystorePassword() {
		return keystorePassword;
	}

	public void setKeystorePassword(String keystorePassword) {
		this.keystorePassword = keystorePassword;
	}

	public String getKeyManagerPassword() {
		return keyManagerPassword;
	}

	public void setKeyManagerPassword(String keyManagerPassword) {
		this.keyManagerPassword = keyManagerPassword;
	}
}
