package cn.com.drabevia.ab.a4.client.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a4.pub.extension.ExtensionRegistryFactory;
import cn.com.drabevia.ab.a4.pub.extension.IABConfigurationElement;
import cn.com.drabevia.ab.a4.pub.extension.IABExtension;
import cn.com.drabevia.ab.a4.pub.prerequisite.IPrerequisite;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * The device client's side of the device agent (ADS), as the client's start has it: the
 * prerequisite DeviceSocketServer (004's plugin.xml) listens on a free port, loopback included;
 * a stand-in agent on loopback reports its own port there, the client then asks it for the
 * devices' settings, and a device call without an address goes to the port the agent reported.
 */
class DeviceAgentTest {

	private static void send(DataOutputStream out, String message) throws Exception {
		byte[] bytes = message.getBytes("UTF-8");
		out.writeInt(bytes.length);
		out.write(bytes);
		out.flush();
	}

	private static String receive(DataInputStream in) throws Exception {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes, "UTF-8");
	}

	@Test
	void agentReportsItsPortAndTheClientCallsItThere() throws Exception {
		File configuration = Files.createTempDirectory("configuration").toFile();
		new File(configuration, ".settings").mkdirs();
		Files.write(new File(configuration, ".settings/cn.com.drabevia.ab.a4.client.gui.adore.Tracking.prefs").toPath(),
				"OpenTracking=false\n".getBytes(StandardCharsets.ISO_8859_1));
		System.setProperty("osgi.configuration.area", configuration.getAbsolutePath());
		System.setProperty("osgi.instance.area", Files.createTempDirectory("workspace").toString());

		// the client's start: the prerequisites its plugin.xml files register
		IPrerequisite server = null;
		for (IABExtension ext : ExtensionRegistryFactory.getRegistry().getExtensionPoint("cn.com.drabevia.ab.a4.pub.prerequisite").getExtensions()) {
			for (IABConfigurationElement element : ext.getConfigurationElements()) {
				if (DeviceSocketServer.class.getName().equals(element.getAttribute("class"))) {
					server = (IPrerequisite) element.createExecutableExtension("class");
				}
			}
		}
		assertTrue(server.start(null).isOK());
		try (final ServerSocket agent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// the agent answers each request of the client
			final List<JSONObject> requests = new CopyOnWriteArrayList<JSONObject>();
			Thread answering = new Thread(new Runnable() {
				public void run() {
					while (true) {
						try (Socket s = agent.accept();
								DataInputStream in = new DataInputStream(s.getInputStream());
								DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
							JSONObject request = JSON.parseObject(receive(in));
							requests.add(request);
							String answer = "GetAllDevConfig".equals(request.getString("method"))
									? "<Devices><Device Category=\"Prt\"><Param Name=\"Port\" Value=\"LPT1\"/></Device></Devices>"
									: "printed";
							Map<String, Object> reply = new HashMap<String, Object>();
							reply.put("Code", 0);
							reply.put("ErrMsg", "");
							reply.put("ResMsg", answer);
							send(out, JSON.toJSONString(reply));
						} catch (Exception e) {
							return;
						}
					}
				}
			});
			answering.setDaemon(true);
			answering.start();

			// the agent tells the client its port, at the client's listening socket on loopback
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), DeviceSocketServer.getPort());
					DataInputStream in = new DataInputStream(s.getInputStream());
					DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
				send(out, "{\"socket\":\"" + agent.getLocalPort() + "\",\"http\":\"\"}");
				assertEquals("ok", receive(in));
			}
			long deadline = System.currentTimeMillis() + 10000;
			while (requests.isEmpty() && System.currentTimeMillis() < deadline) {
				Thread.sleep(50);
			}
			assertEquals("GetAllDevConfig", requests.get(0).getString("method"));
			assertTrue(DeviceServiceClient.isAdsConnect());

			// a device call of a type configured with no port ("Default", 127.0.0.1) goes to the agent
			Map<String, Object> result = DeviceServiceClient.invokeDeviceService("k1", "Prt", "PrintEx", null, 5, 6, Boolean.FALSE);
			assertEquals("printed", result.get("ResMsg"));
			JSONObject call = requests.get(requests.size() - 1);
			assertEquals("PrintEx", call.getString("method"));
			assertEquals(DeviceSocketServer.getPort(), call.getIntValue("ListenPort"));
		} finally {
			server.stop(null);
		}
	}
}
