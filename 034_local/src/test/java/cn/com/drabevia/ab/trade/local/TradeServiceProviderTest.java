package cn.com.drabevia.ab.trade.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.delta.DeltaPlugin;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.resource.ResourcePlugin;
import cn.com.drabevia.ab.task.EquinoxHost;
import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.ITradeOperation;
import cn.com.drabevia.ab.trade.ITradeService;
import cn.com.drabevia.ab.trade.TradeOperation;
import cn.com.drabevia.ab.trade.TradePlugin;
import cn.com.drabevia.ab.trade.local.service.ServiceRegistry;
import cn.com.drabevia.monitor.MonitorPlugin;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.tools.ToolProvider;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * In the Eclipse runtime with a workspace project holding a trade class and its .abf layout, the
 * local trade service creates the trade, and an event sent to it comes back as UI deltas. On a
 * client, a trade that the selector splits keeps the edits of its local events until a server call
 * carries them. A branch notification reaches the trades of the sender's branch.
 */
class TradeServiceProviderTest {

	private static final String TRADE = "package demo;\n"
			+ "import cn.com.drabevia.ab.trade.core.service.*;\n"
			+ "public class Pay extends cn.com.drabevia.ab.trade.core.Trade {\n"
			+ "    public void OK_onClick() {\n"
			+ "        delta(new cn.com.drabevia.ab.delta.StringDelta(\"LBL\", \"text\", \"paid \" + getProperty(\"AMT\", \"text\")));\n"
			+ "    }\n"
			+ "    public void NOTE_onClick() {\n"
			+ "        getService(INotificationService.class).register(\"paid\", this, \"onPaid\");\n"
			+ "        getService(INotificationService.class).notify(this, new Notification(\"paid\", new java.util.HashMap()),\n"
			+ "                NotificationScope.BRANCH);\n"
			+ "    }\n"
			+ "    public void onPaid(Notification n) {\n"
			+ "        System.setProperty(\"demo.paid\", getTradeId());\n"
			+ "    }\n"
			+ "}\n";

	private static final String ABF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<content>\n"
			+ "  <entry key=\"title\" type=\"String\" value=\"Pay\"/>\n"
			+ "  <bean feature=\"Label\"><entry key=\"id\" value=\"LBL\"/><entry key=\"text\" type=\"String\" value=\"unpaid\"/></bean>\n"
			+ "  <bean feature=\"TextField\"><entry key=\"id\" value=\"AMT\"/></bean>\n"
			+ "  <bean feature=\"Button\"><entry key=\"id\" value=\"OK\"/><entry key=\"text\" type=\"String\" value=\"OK\"/></bean>\n"
			+ "</content>\n";

	/** The client side of a trade: answers issues, records nothing else. */
	private static ITradeIssueListener client() {
		return (ITradeIssueListener) Proxy.newProxyInstance(TradeServiceProviderTest.class.getClassLoader(),
				new Class<?>[] { ITradeIssueListener.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getReturnType() == String.class ? "" : null;
					}
				});
	}

	private static List<String> deltasOf(ITradeOperation[] operations) {
		List<String> deltas = new ArrayList<String>();
		for (ITradeOperation op : operations) {
			if (op.getType() == ITradeOperation.TYPE_MERGE_DELTA) {
				deltas.add(op.getValue());
			}
		}
		return deltas;
	}

	/** Writes the workspace project "demo" of the trade demo.Pay: its compiled class and its .abf. */
	static void writePayProject(File area) throws Exception {
		File src = new File(area, "src/demo/Pay.java");
		src.getParentFile().mkdirs();
		Files.write(src.toPath(), TRADE.getBytes(StandardCharsets.UTF_8));
		File classes = new File(area, "workspace/demo/classes");
		classes.mkdirs();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
				"-cp", System.getProperty("java.class.path"), src.getPath()));
		Files.write(new File(classes, "demo/Pay.abf").toPath(), ABF.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void createsTradeFromAbfAndClassAndAnswersAnEventWithDeltas(@TempDir File area) throws Exception {
		writePayProject(area);
		// A client (not a server, which runs all locally) creates the trade and handles its OK click
		// locally, the rest on the server.
		Files.write(new File(area, "workspace/demo/classes/demo/Pay_selector.properties").toPath(),
				"TRADELEVEL=both\ninit=local\nOK_onClick=local\n".getBytes(StandardCharsets.UTF_8));

		// In the host, MonitorPlugin's constructor names the JMX domain after the product.
		Field domain = MonitorPlugin.class.getDeclaredField("mbeanDomainName");
		domain.setAccessible(true);
		if (domain.get(null) == null) {
			domain.set(null, "bec");
		}

		EquinoxHost host = new EquinoxHost(area);
		try {
			host.installPlatform();
			host.start("org.apache.felix.scr", "org.eclipse.equinox.common", "org.eclipse.core.jobs",
					"org.eclipse.equinox.registry", "org.eclipse.equinox.preferences", "org.eclipse.core.contenttype",
					"org.eclipse.equinox.app", "org.eclipse.core.runtime", "org.eclipse.core.filesystem",
					"org.eclipse.core.resources");
			host.startOwn("cn.com.drabevia.ab.delta", DeltaPlugin.class);
			host.startOwn("cn.com.drabevia.ab.resource", ResourcePlugin.class);
			host.startOwn("cn.com.drabevia.ab.communication", CommunicationPlugin.class);
			host.startOwn("cn.com.drabevia.ab.trade", TradePlugin.class);
			host.startOwn("cn.com.drabevia.ab.trade.local", LocalTradePlugin.class);
			// This server is a top cell with no network, so its broadcasts reach only itself.
			InstanceScope.INSTANCE.getNode("cn.com.drabevia.ab.communication").put("type", "top");
			InstanceScope.INSTANCE.getNode("cn.com.drabevia.ab.communication").put("name", "abs1");
			ServiceRegistry.getInstance();

			TradeServiceProvider provider = (TradeServiceProvider) TradePlugin.getDefault().getTradeService("local");
			// The client names its window (oid) and view with the trade's first deltas.
			String[] clientDeltas = { new StringDelta("#storeData#", "G_ABC_OID", "oid1").toCsv(),
					new StringDelta("#storeData#", "ABC_VIEWID", "view1").toCsv() };
			ITradeOperation[] created = provider.tradeCreate("demo.Pay", new HashMap<String, Object>(), null,
					clientDeltas, client(), "rootParentTradeId");
			assertEquals(3, created[0].getType(), "the answer carries the new trade id, not: " + created[0].getValue()
					+ " " + created[0].getMisc());
			String tradeId = created[0].getValue();
			assertTrue(provider.getAllTradeIdList().contains(tradeId));

			provider.tradeInit(tradeId);
			ITradeOperation[] answer = provider.onEvent(tradeId, "OK", "onClick",
					new String[] { new StringDelta("AMT", "text", "12.50").toCsv() });
			assertTrue(deltasOf(answer).contains(new StringDelta("LBL", "text", "paid 12.50").toCsv()),
					"UI deltas: " + deltasOf(answer));

			// The trade subscribes and notifies its branch; the broadcast comes back to this server.
			BranchInfoBox.registerBranch("branch1", "oid1");
			provider.onEvent(tradeId, "NOTE", "onClick", new String[0]);
			for (int i = 0; i < 50 && System.getProperty("demo.paid") == null; i++) {
				Thread.sleep(100);
			}
			assertEquals(tradeId, System.getProperty("demo.paid"));

			provider.closeTrade(tradeId);

			// The same trade on a client (a bottom cell) whose server records what is sent upward.
			final List<String[]> upward = new ArrayList<String[]>();
			ITradeService server = (ITradeService) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ITradeService.class }, new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) {
							if ("tradeCreate".equals(method.getName())) {
								return new ITradeOperation[] { new TradeOperation(ITradeOperation.TYPE_SET_TRADE_ID,
										null, null, "server1", null, null) };
							}
							if ("onEvent".equals(method.getName())) {
								upward.add((String[]) args[3]);
							}
							return method.getReturnType() == ITradeOperation[].class ? new ITradeOperation[0] : null;
						}
					});
			Field serverField = TradeServiceProvider.class.getDeclaredField("server");
			serverField.setAccessible(true);
			serverField.set(provider, server);
			Field selector = TradeServiceProvider.class.getDeclaredField("selector");
			selector.setAccessible(true);
			Field cellType = selector.getType().getDeclaredField("cellType");
			cellType.setAccessible(true);
			cellType.set(selector.get(provider), "bottom");

			tradeId = provider.tradeCreate("demo.Pay", new HashMap<String, Object>(), null, clientDeltas, client(),
					"rootParentTradeId")[0].getValue();
			provider.tradeInit(tradeId);
			provider.onEvent(tradeId, "OK", "onClick", new String[] { new StringDelta("AMT", "text", "12.50").toCsv() });
			// resumed on the server, then an event of the server: the amount typed before goes with it
			provider.onResume(tradeId, new HashMap<String, Object>());
			provider.onEvent(tradeId, "OK", "onBlur", new String[0]);
			assertEquals(1, upward.size());
			assertTrue(Arrays.asList(upward.get(0)).contains(new StringDelta("AMT", "text", "12.50").toCsv()),
					"sent upward: " + Arrays.asList(upward.get(0)));
			provider.closeTrade(tradeId);
		} finally {
			host.stop();
		}
	}
}
