package cn.com.drabevia.ab.a4.client.gui.adore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowValue;
import cn.com.drabevia.ab.communication.Cell;
import cn.com.drabevia.ab.communication.CellUnit;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Button;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A message of the client's parent cell reaches a panel: the stand-in parent is a top cell "abs"
 * over 022's Mina transport on loopback (as 022's and 034's tests start one), the client's cell
 * (020's, of CommunicationPlugin) connects to it as "abs.abc", and the parent asks the unit
 * MessageReceiver_a4 for its service OnMessage, which runs the open panel's OnMessage flow.
 */
class ParentMessageTest {

	private static Cell parent;

	private static CellUnit sender;

	@BeforeAll
	static void start() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		// the client's cell "abc" under the parent on that port, which the parent's Mina transport listens on
		File configuration = AdoreClientTest.app();
		FileUtils.writeStringToFile(new File(configuration, ".settings/cn.com.drabevia.ab.communication.prefs"),
				"type=bottom\nname=abc\naccessPolicy=any\nparentConnectionUrl=tcp\\://127.0.0.1\\:" + port + "\n", StandardCharsets.ISO_8859_1);
		FileUtils.writeStringToFile(new File(configuration, ".settings/cn.com.drabevia.ab.communication.mina.prefs"),
				"port=" + port + "\n", StandardCharsets.ISO_8859_1);
		AdoreClient.startPlatform();
		parent = new Cell("abs");
		parent.setType("top");
		sender = new CellUnit("sender", parent);
		sender.register();
		AdoreClientTest.start(configuration, "/demo/main.tad");
	}

	@AfterAll
	static void stop() throws Exception {
		parent.stop();
	}

	private static Map<String, String> message(String uiPath) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("uiPath", uiPath);
		data.put("app", "mail");
		data.put("content", "new mail");
		data.put("result", "success");
		return data;
	}

	@Test
	void messageRunsTheOpenPanelsOnMessageFlow() throws Exception {
		final DomainPanel panel = AdoreClientTest.panel();
		final FlowValue onMessage = new FlowValue();
		onMessage.setPath("/demo/greet.lfc");
		AdoreDisplay.getDefault().syncExec(new Runnable() {
			public void run() {
				panel.getContentModel().setValue("OnMessage", onMessage);
				panel.getDomain().getDataModel().set("Greeting", "");
			}
		});
		Map<?, ?> reply = sender.exchangeMap("abs.abc/MessageReceiver_a4", "OnMessage", message("demo/main.abf"));
		assertEquals("success", reply.get("result"));
		// the flow (/demo/greet.lfc, on the server) greets, and its delta reaches the button
		final Button greet = (Button) panel.findControllerById("greet").getView().getControl();
		final String[] text = new String[1];
		long deadline = System.currentTimeMillis() + 30000;
		while (!"Hello, guest!".equals(text[0]) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			AdoreDisplay.getDefault().syncExec(new Runnable() {
				public void run() {
					text[0] = greet.getText();
				}
			});
		}
		assertEquals("Hello, guest!", text[0]);
	}

	@Test
	void messageForAPanelThatIsNotOpenFails() throws Exception {
		AdoreClientTest.panel();
		Map<?, ?> reply = sender.exchangeMap("abs.abc/MessageReceiver_a4", "OnMessage", message("demo/other.abf"));
		assertEquals("fail", reply.get("result"));
	}
}
