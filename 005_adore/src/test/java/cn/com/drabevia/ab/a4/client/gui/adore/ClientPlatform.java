package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.communication.mina.MinaMQChannelFactory;
import cn.com.drabevia.ab.task.EquinoxHost;
import cn.com.drabevia.monitor.MonitorPlugin;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * For the tests of the client (and of the parts that join it): the Eclipse runtime that the
 * client's communication needs, started as 034's tests start it (028's EquinoxHost). 020's Cell
 * reads its settings through Platform's preferences service and finds 022's Mina transport in
 * Platform's extension registry; CommunicationPlugin holds the client's cell. The client's cell is
 * the bottom cell "abc", whose parent would answer on {@link #parentPort} (a test's stand-in parent,
 * or none: the cell then works alone). The configuration area is also osgi.configuration.area
 * (ABPlatform's). Started once a JVM.
 */
public final class ClientPlatform {

	/** The Mina port of the client's parent, on 127.0.0.1. */
	public static int parentPort;

	/** Platform's configuration area (its .settings hold the configuration scope's preferences). */
	public static File configuration;

	private static EquinoxHost host;

	private ClientPlatform() {
	}

	public static synchronized void start() throws Exception {
		if (host != null) {
			return;
		}
		File area = Files.createTempDirectory("platform").toFile();
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			parentPort = free.getLocalPort();
		}
		String c = "cn.com.drabevia.ab.communication/";
		File ini = new File(area, "plugin_customization.ini");
		Files.write(ini.toPath(), (c + "type=bottom\n" + c + "name=abc\n" + c + "accessPolicy=any\n" + c + "parentConnectionUrl=tcp://127.0.0.1:"
				+ parentPort + "\ncn.com.drabevia.ab.communication.mina/port=" + parentPort + "\n").getBytes(StandardCharsets.ISO_8859_1));
		configuration = new File(area, "config");
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("eclipse.pluginCustomization", ini.getAbsolutePath());
		System.setProperty("osgi.configuration.area", configuration.getAbsolutePath());
		// In a product's host, MonitorPlugin's constructor names the JMX domain (where the cell
		// registers itself) after the product; the client has none.
		Field domain = MonitorPlugin.class.getDeclaredField("mbeanDomainName");
		domain.setAccessible(true);
		if (domain.get(null) == null) {
			domain.set(null, "abc");
		}
		host = new EquinoxHost(area, settings);
		host.installPlatform();
		host.start("org.apache.felix.scr", "org.eclipse.equinox.common", "org.eclipse.core.jobs", "org.eclipse.equinox.registry",
				"org.eclipse.equinox.preferences", "org.eclipse.core.contenttype", "org.eclipse.equinox.app", "org.eclipse.core.runtime");
		host.startOwn("cn.com.drabevia.ab.communication", CommunicationPlugin.class);
		host.installOwn("cn.com.drabevia.ab.communication.mina", MinaMQChannelFactory.class, null).start();
	}
}
