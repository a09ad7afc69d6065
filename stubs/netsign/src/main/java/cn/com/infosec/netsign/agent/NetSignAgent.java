/*
 * Stand-in for the NetSign signing SDK's cn.com.infosec.netsign.agent.NetSignAgent (the SDK and
 * its signing server are not to be had). initialize reads the agent's configuration file as the
 * SDK does; pdfVerify always answers that it cannot verify, since there is no signing server, so
 * callers take their error path.
 */
package cn.com.infosec.netsign.agent;

import cn.com.infosec.netsign.agent.exception.NetSignAgentException;
import cn.com.infosec.netsign.agent.exception.ServerProcessException;
import cn.com.infosec.netsign.base.PDFParameters;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

public class NetSignAgent {

	/** Error code of the stand-in: no signing server can be reached. */
	public static final String NO_SERVER = "-100";

	private static Properties config;

	public static synchronized void initialize(String configFile) throws NetSignAgentException {
		Properties p = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(configFile);
			p.load(in);
		} catch (IOException e) {
			throw new NetSignAgentException(NO_SERVER, "cannot read NetSign configuration " + configFile + ": " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		config = p;
	}

	public static ArrayList pdfVerify(PDFParameters parameters, boolean withCert)
			throws NetSignAgentException, ServerProcessException {
		if (config == null) {
			throw new NetSignAgentException(NO_SERVER, "NetSignAgent is not initialized");
		}
		throw new NetSignAgentException(NO_SERVER, "cannot verify: no NetSign signing server is available (stand-in)");
	}
}
