package cn.com.drabevia.ab.a4.pub.runtime;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * The client platform's locations and host facts. Locations follow the Eclipse launcher's
 * properties (osgi.install.area, osgi.instance.area, osgi.configuration.area); without them the
 * install location is the working directory, the instance location its "workspace" and the
 * configuration location its "configuration" folder.
 */
public class ABPlatform {

	public static File getInstallLocation() {
		return location("osgi.install.area", new File(System.getProperty("user.dir")));
	}

	public static File getInstanceLocation() {
		return location("osgi.instance.area", new File(getInstallLocation(), "workspace"));
	}

	public static File getConfigurationLocation() {
		return location("osgi.configuration.area", new File(getInstallLocation(), "configuration"));
	}

	private static File location(String property, File def) {
		String value = System.getProperty(property);
		if (value == null || value.isEmpty()) {
			return def.getAbsoluteFile();
		}
		if (value.startsWith("file:")) {
			value = value.substring("file:".length());
		}
		return new File(value).getAbsoluteFile();
	}

	public static String getOS() {
		return System.getProperty("os.name");
	}

	public static boolean isWindows() {
		return getOS().toLowerCase(Locale.ENGLISH).startsWith("windows");
	}

	public static boolean isMobile() {
		String os = getOS().toLowerCase(Locale.ENGLISH);
		return os.contains("android") || os.contains("ios");
	}

	/**
	 * MAC address of the network interface that holds the given IP, as "AA-BB-CC-DD-EE-FF".
	 */
	public static String getMacAddresses(String ip) throws SocketException, UnknownHostException {
		NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
		if (ni == null || ni.getHardwareAddress() == null) {
			return "";
		}
		byte[] mac = ni.getHardwareAddress();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mac.length; i++) {
			if (i > 0) {
				sb.append('-');
			}
			sb.append(String.format("%02X", mac[i]));
		}
		return sb.toString();
	}

	/**
	 * The device id: the client's MAC address and IP.
	 */
	public static String getDeviceId(String ip) throws SocketException, UnknownHostException {
		return getMacAddresses(ip) + "@" + ip;
	}

	/**
	 * The application id of this installation, read from the "appId" preference of the client
	 * platform, or the device id when none is set.
	 */
	public static String getAppId(String ip) throws SocketException, UnknownHostException {
		String appId = cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory.getService()
				.getString("cn.com.drabevia.ab.a4.pub", "appId", null);
		return appId != null ? appId : getDeviceId(ip);
	}
}
