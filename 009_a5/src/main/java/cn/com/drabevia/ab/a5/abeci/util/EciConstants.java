/*
 * Reads encoding, log-format and client-log switches from system properties once, at class load.
 * hex is true only for the exact value "hex", which is the default, and logClient only for the
 * exact value "true"; G_ROOT_DIR ends with a slash.
 */
package cn.com.drabevia.ab.a5.abeci.util;

public class EciConstants {
	public static final String G_ENCODING = System.getProperty("eci_encoding", "GBK");
	public static final String G_LOG_FORMAT = System.getProperty("eci_log_format", "hex");
	public static final boolean hex = G_LOG_FORMAT.equals("hex");
	public static final String G_LOG_CLIENT = System.getProperty("eci_log_client", "false");
	public static final boolean logClient = G_LOG_CLIENT.equals("true");

	public static final String G_ENCODING_GBK = "GBK";
	public static final String G_ENCODING_UTF8 = "UTF-8";

	public static String G_ROOT_DIR = System.getProperty("org.apache.geronimo.server.dir", ".") + "/";
	public static String G_ROOT_BASE_DIR = "base";
}
