package cn.com.drabevia.ab.communication.mina;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.URL;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.apache.mina.common.BufferDataException;
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.WriteFuture;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.com.drabevia.ab.communication.ABMessage;
import cn.com.drabevia.ab.communication.Cell;
import cn.com.drabevia.ab.communication.CellUnit;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.communication.IOidRegisterHandler;
import cn.com.drabevia.ab.communication.IOidUnregisterHandler;
import cn.com.drabevia.ab.communication.IServerUrlProvider;
import cn.com.drabevia.ab.communication.ServerUrlProvider;
import cn.com.drabevia.ab.communication.balance.random.RandomServerUrlProvider;
import cn.com.drabevia.monitor.MonitorPlugin;

class CellOverMinaTest {

	/** Told of child OIDs through the extension points oidRegisterHandler and oidUnregisterHandler. */
	public static class OidEvents implements IOidRegisterHandler, IOidUnregisterHandler {
		static final List<String> events = new CopyOnWriteArrayList<String>();

		public void handleRegisterOid(String oid) {
			events.add("register " + oid);
		}

		public void handleUnregisterOid(String oid) {
			events.add("unregister " + oid);
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The settings of a server (top Cell named name) on port, with its monitor's JMX connector. */
	private static String serverSettings(String name, int port, int rmiPort, int rmiJndiPort) {
		String c = "cn.com.drabevia.ab.communication/";
		return c + "type=top\n" + c + "name=" + name + "\n" + c + "accessPolicy=any\n"
				+ c + "parentConnectionUrl=tcp://127.0.0.1:" + port + "\n"
				+ "cn.com.drabevia.ab.communication.mina/port=" + port + "\n"
				+ "cn.com.drabevia.monitor/rmiHost=127.0.0.1\n"
				+ "cn.com.drabevia.monitor/rmiPort=" + rmiPort + "\n"
				+ "cn.com.drabevia.monitor/rmiJndiPort=" + rmiJndiPort + "\n";
	}

	private static EclipseRuntime startServer(Path area, String settings) throws Exception {
		EclipseRuntime runtime = new EclipseRuntime(area, settings);
		runtime.part("cn.com.drabevia.monitor", MonitorPlugin.class.getName(), MonitorPlugin.class);
		runtime.part("cn.com.drabevia.ab.communication", CommunicationPlugin.class.getName(), CommunicationPlugin.class);
		runtime.part("cn.com.drabevia.ab.communication.mina", null, MinaMQChannelFactory.class);
		return runtime;
	}

	/**
	 * A second server in a JVM of its own (area port rmiPort rmiJndiPort clients): its top Cell with
	 * that many client Cells connected to it. Prints "ready"; ends when its input closes.
	 */
	public static void main(String[] args) throws Exception {
		EclipseRuntime runtime = startServer(Paths.get(args[0]),
				serverSettings("abs2", Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3])));
		runtime.start();
		CommunicationPlugin.getDefault().getCellUnit("svc").register();
		for (int i = 0; i < Integer.parseInt(args[4]); i++) {
			Cell client = new Cell("abc" + i);
			client.setType("bottom");
			new CellUnit("caller", client).register();
		}
		System.out.println("ready");
		System.in.read();
		System.exit(0);
	}

	@Test
	void cellsExchangeMapsOverMinaAndBalancersReachServersOverJmx(@TempDir Path area) throws Exception {
		int port = freePort();
		int rmiPort = freePort();
		int rmiJndiPort = freePort();
		int deadPort = freePort();
		int htmlPort = freePort();
		int otherPort = freePort();
		int otherRmiPort = freePort();
		int otherRmiJndiPort = freePort();
		EclipseRuntime runtime = startServer(area, serverSettings("abs", port, rmiPort, rmiJndiPort)
				+ "cn.com.drabevia.monitor/htmlPort=" + htmlPort + "\n");
		// the balancers' server list: this server, a second one (with two clients) and one that is down
		Files.write(area.resolve("configuration/randomBalance.properties"),
				("127.0.0.1:" + port + "," + rmiPort + "," + rmiJndiPort + "\n127.0.0.1:" + otherPort + "," + otherRmiPort
						+ "," + otherRmiJndiPort + "\n127.0.0.1:" + deadPort + ",1,2\n").getBytes(StandardCharsets.ISO_8859_1));
		Path otherArea = Files.createDirectories(area.resolve("other"));
		Process other = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), CellOverMinaTest.class.getName(), otherArea.toString(),
				String.valueOf(otherPort), String.valueOf(otherRmiPort), String.valueOf(otherRmiJndiPort), "2")
				.redirectErrorStream(true).redirectOutput(area.resolve("other.log").toFile()).start();
		Cell client = null;
		try {
			runtime.part("cn.com.drabevia.ab.communication.balance.random", null, RandomServerUrlProvider.class);
			String handler = "<handler class=\"" + OidEvents.class.getName() + "\"/>";
			runtime.part("cn.com.drabevia.ab.test", "<plugin><extension point=\"cn.com.drabevia.ab.communication.oidRegisterHandler\">"
					+ handler + "</extension><extension point=\"cn.com.drabevia.ab.communication.oidUnregisterHandler\">"
					+ handler + "</extension></plugin>");
			runtime.start();

			// server: the plug-in's Cell (type top) with a unit offering an echo service
			CellUnit service = CommunicationPlugin.getDefault().getCellUnit("svc");
			service.registerService("echo", (data, monitor) -> {
				Map<String, String> reply = new HashMap<String, String>(data);
				reply.put("servedBy", "svc");
				return reply;
			});
			service.register();

			// client: a bottom Cell connecting to the server over MinaClientMQChannel
			client = new Cell("abc");
			client.setType("bottom");
			CellUnit caller = new CellUnit("caller", client);
			caller.register();
			assertEquals("abs.abc", client.getOid());
			assertEquals(Arrays.asList("register abs.abc"), OidEvents.events);

			Map<String, String> small = new HashMap<String, String>();
			small.put("msg", "你好");
			Map<String, String> expected = new HashMap<String, String>(small);
			expected.put("servedBy", "svc");
			assertEquals(expected, caller.exchangeMap("abs/svc", "echo", small));

			Map<String, String> large = new HashMap<String, String>();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 40000; i++) {
				sb.append((char) ('a' + i % 26));
			}
			large.put("big", sb.toString());
			for (int i = 0; i < 500; i++) {
				large.put("k" + i, "v" + i);
			}
			assertTrue(Cell.splitMap(large).length > 1);
			expected = new HashMap<String, String>(large);
			expected.put("servedBy", "svc");
			assertEquals(expected, caller.exchangeMap("abs/svc", "echo", large));

			// both providers that 021 registers ask each server's Cell MBean ("AB Server:type=Cell",
			// registered by MonitorPlugin) over its JMX connector on loopback
			for (int i = 0; i < 600 && !new String(Files.readAllBytes(area.resolve("other.log"))).contains("ready"); i++) {
				assertTrue(other.isAlive(), new String(Files.readAllBytes(area.resolve("other.log"))));
				Thread.sleep(100);
			}
			Map<String, IServerUrlProvider> providers = new HashMap<String, IServerUrlProvider>();
			for (IConfigurationElement e : Platform.getExtensionRegistry()
					.getConfigurationElementsFor("cn.com.drabevia.ab.communication.serverUrlProvider")) {
				providers.put(e.getAttribute("class").replaceAll(".*\\.", ""), (IServerUrlProvider) e.createExecutableExtension("class"));
			}
			IServerUrlProvider random = providers.get("RandomServerUrlProvider");
			assertTrue(random.isWorking());
			assertEquals(3, random.getCurrentConnectionNumber());
			assertEquals(new HashSet<String>(Arrays.asList("tcp://127.0.0.1:" + port, "tcp://127.0.0.1:" + otherPort,
					"tcp://127.0.0.1:" + deadPort)), new HashSet<String>(Arrays.asList(random.getServerUrls().split(","))));
			// the child-count provider: the server with fewer clients first, the one that does not answer left out
			IServerUrlProvider childCount = providers.get("ChildCountServerUrlProvider");
			assertTrue(childCount.isWorking());
			assertEquals(3, childCount.getCurrentConnectionNumber());
			assertEquals("tcp://127.0.0.1:" + port + ",tcp://127.0.0.1:" + otherPort, childCount.getServerUrls());
			assertEquals(3, ServerUrlProvider.getConnectionNumber());
			// ... and the monitor's HTML adaptor lists that MBean too
			try (InputStream in = new URL("http://127.0.0.1:" + htmlPort + "/").openStream()) {
				String page = new java.util.Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
				assertTrue(page.contains("type=Cell"), page);
			}
			// no licence is valid here, so a balance server takes any number of connections as overload
			assertTrue(CommunicationPlugin.getDefault().getCell().isBalanceOverLoad(0));

			client.stop();
			for (int i = 0; i < 50 && OidEvents.events.size() < 2; i++) {
				Thread.sleep(100);
			}
			assertEquals(Arrays.asList("register abs.abc", "unregister abs.abc"), OidEvents.events);

			// under accessPolicy oid_ip a child is let in by the address it connects from (loopback
			// here), not by the ip it reports
			Files.write(area.resolve("configuration/access.properties"),
					"abd=10.1.2.3\nabe=127.0.0.1\n".getBytes(StandardCharsets.ISO_8859_1));
			InstanceScope.INSTANCE.getNode("cn.com.drabevia.ab.communication").put("accessPolicy", "oid_ip");
			BlockingQueue<ABMessage> replies = new LinkedBlockingQueue<ABMessage>();
			MinaClientMQChannel child = new MinaClientMQChannel(new String[] { "tcp://127.0.0.1:" + port });
			child.setMessageListener(replies::add);
			Properties request = new Properties();
			request.put("cellName", "abd");
			request.put("ip", "10.1.2.3");
			request.put("mac", "");
			child.send(request, null);
			ABMessage reply = replies.poll(10, TimeUnit.SECONDS);
			assertTrue(reply != null && reply.getProperty("rOid") != null, String.valueOf(reply));
			child.stop();
			Cell listed = new Cell("abe");
			listed.setType("bottom");
			new CellUnit("caller", listed).register();
			assertEquals("abs.abe", listed.getOid());
			listed.stop();
		} finally {
			if (client != null) {
				client.stop();
			}
			runtime.stop();
			other.getOutputStream().close();
			if (!other.waitFor(10, TimeUnit.SECONDS)) {
				other.destroyForcibly();
			}
		}
	}

	/** The Base64 codec gives back the messages it encodes, and refuses an object of any other class. */
	@Test
	void base64CodecReadsMessagesAndRefusesOtherClasses() throws Exception {
		ABMessage message = new ABMessage();
		message.setProperty("dOid", "abs.svc");
		message.set("msg", "你好");
		assertEquals(message.toString(), base64RoundTrip(message).toString());
		assertThrows(BufferDataException.class, () -> base64RoundTrip(new Date(0)));
	}

	/** Encodes message with the Base64 codec and gives what the decoder makes of it. */
	private static Object base64RoundTrip(Object message) throws Exception {
		Map<Object, Object> attributes = new HashMap<Object, Object>();
		IoSession session = (IoSession) Proxy.newProxyInstance(IoSession.class.getClassLoader(),
				new Class<?>[] { IoSession.class }, (proxy, method, args) -> method.getName().equals("getAttribute")
						? attributes.get(args[0])
						: method.getName().equals("setAttribute") ? attributes.put(args[0], args[1]) : null);
		List<Object> out = new ArrayList<Object>();
		new Base64ProtocolEncoder().encode(session, message, new ProtocolEncoderOutput() {
			public void write(ByteBuffer buf) {
				out.add(buf);
			}

			public void mergeAll() {
			}

			public WriteFuture flush() {
				return null;
			}
		});
		new Base64ProtocolDecoder().decode(session, (ByteBuffer) out.remove(0), new ProtocolDecoderOutput() {
			public void write(Object decoded) {
				out.add(decoded);
			}

			public void flush() {
			}
		});
		return out.get(0);
	}

	/** A client channel trusts the certificate that every server of the program has (bogus.jks), no other. */
	@Test
	void clientTrustsOnlyTheServersCertificate(@TempDir Path dir) throws Exception {
		Path other = dir.resolve("other.jks");
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-keystore", other.toString(), "-storetype", "JKS", "-storepass", "otherpw", "-keypass",
				"otherpw", "-alias", "other", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=other", "-validity", "2")
				.redirectErrorStream(true).redirectOutput(dir.resolve("keytool.log").toFile()).start();
		assertTrue(keytool.waitFor(60, TimeUnit.SECONDS) && keytool.exitValue() == 0);
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = Files.newInputStream(other)) {
			ks.load(in, "otherpw".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "otherpw".toCharArray());
		SSLContext otherServer = SSLContext.getInstance("TLSv1.2");
		otherServer.init(kmf.getKeyManagers(), null, null);
		assertTrue(handshakes(BogusSslContextFactory.getInstance(true)));
		assertFalse(handshakes(otherServer));
	}

	/** Whether the client context completes a handshake with a server of that context on loopback. */
	private static boolean handshakes(SSLContext server) throws Exception {
		try (SSLServerSocket listener = (SSLServerSocket) server.getServerSocketFactory().createServerSocket(0, 1,
				InetAddress.getLoopbackAddress())) {
			listener.setSoTimeout(10000);
			Thread accepter = new Thread(() -> {
				try (SSLSocket s = (SSLSocket) listener.accept()) {
					s.setSoTimeout(10000);
					s.startHandshake();
				} catch (IOException e) {
					// refused by the client
				}
			});
			accepter.start();
			try (SSLSocket s = (SSLSocket) BogusSslContextFactory.getInstance(false).getSocketFactory()
					.createSocket(InetAddress.getLoopbackAddress(), listener.getLocalPort())) {
				s.setSoTimeout(10000);
				s.startHandshake();
				return true;
			} catch (SSLHandshakeException e) {
				return false;
			} finally {
				accepter.join(10000);
			}
		}
	}
}
