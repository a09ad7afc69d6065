package cn.com.drabevia.ab.product.bec.update;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;

/**
 * The client's address and its network, as the update requests report them.
 */
public class InetAddressUtil {

	/** The address of this host, dotted. */
	public static String getClientIp() throws UnknownHostException {
		return InetAddress.getLocalHost().getHostAddress();
	}

	/**
	 * The network of ip: ip masked with the prefix of the local interface that holds it, dotted (for
	 * 192.168.1.77/24, 192.168.1.0). An address that no local interface holds is returned as is.
	 */
	public static String getMask(String ip) throws UnknownHostException {
		InetAddress address = InetAddress.getByName(ip);
		try {
			NetworkInterface ni = NetworkInterface.getByInetAddress(address);
			if (ni != null) {
				for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
					if (ia.getAddress().equals(address)) {
						byte[] bytes = address.getAddress();
						int prefix = ia.getNetworkPrefixLength();
						for (int i = 0; i < bytes.length; i++) {
							int bits = Math.max(0, Math.min(8, prefix - 8 * i));
							bytes[i] &= (byte) (0xFF00 >> bits);
						}
						return InetAddress.getByAddress(bytes).getHostAddress();
					}
				}
			}
		} catch (java.net.SocketException e) {
			// no interface information: the address itself
		}
		return ip;
	}
}
