package cn.com.drabevia.ab.a4.client.gui.adore.command;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a4.client.gui.adore.AdoreClient;
import cn.com.drabevia.ab.a4.client.gui.adore.AdoreClientTest;
import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.command.preference.SetClientPreference;
import cn.com.drabevia.ab.a4.client.gui.adore.context.registerable.PanelInitEventManager;
import cn.com.drabevia.ab.a4.pub.data.ade.ADERegistry;
import cn.com.drabevia.ab.a4.pub.tad.define.TradeAssemblyDefine;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;
import cn.com.drabevia.ab.a5.runtime.realm.DataModelRealm;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Widget;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Commands run the way the client runs them: the command handler registry, filled from the
 * client's plugin.xml, executes each command by name inside a logic realm task, and the
 * CommandResult is read back. One command family per package.
 */
class CommandHandlersTest {

	private static File instance;

	private static CommandHandlerRegistry registry;

	@BeforeAll
	static void setUp() throws Exception {
		// the client's Platform (for the view's cell), on a copy of the client's configuration; no server
		AdoreClientTest.app();
		AdoreClient.startPlatform();
		instance = Files.createTempDirectory("instance").toFile();
		System.setProperty("osgi.instance.area", instance.getAbsolutePath());
		registry = new CommandHandlerRegistry();
	}

	static CommandResult run(final Context context, final Command command) throws Exception {
		final AtomicReference<CommandResult> result = new AtomicReference<CommandResult>();
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		final CountDownLatch done = new CountDownLatch(1);
		LogicRealm realm = new LogicRealm("test", context);
		// a trade's commands run in its realm, which holds the trade (Domain)
		if (context.get(Domain.class) != null)
			realm.set(Domain.class, context.get(Domain.class));
		new LogicRealmTask(realm, "test", new Runnable() {
			@Override
			public void run() {
				Context.setCurrent(context);
				registry.execute(command, new Callback<CommandResult>(new IExceptionHandler() {
					@Override
					public void handleException(Throwable t) {
						error.set(t);
						done.countDown();
					}
				}) {
					@Override
					public void call(CommandResult r) {
						result.set(r);
						done.countDown();
					}
				});
			}
		}).schedule();
		assertTrue(done.await(10, TimeUnit.SECONDS), "command " + command.getName() + " did not answer");
		if (error.get() != null) {
			throw new AssertionError("command " + command.getName() + " failed", error.get());
		}
		return result.get();
	}

	private static Context context() {
		return Context.getBase().createChild("test" + System.nanoTime());
	}

	@Test
	void handlersComeFromThePluginXml() {
		assertTrue(registry.getCommandHandler("SetClientPreference") instanceof SetClientPreference);
		assertNull(registry.getCommandHandler("NoSuchCommand"));
	}

	@Test
	void preferenceIsWrittenAndReadBack() throws Exception {
		Context context = context();
		CommandResult set = run(context, new Command().name("SetClientPreference")
				.parameter("key", "cn.com.drabevia.ab.a4.client.test/greeting").parameter("value", "hello"));
		assertEquals("success", set.getOutput());

		Properties written = new Properties();
		written.load(new java.io.FileInputStream(new File(instance, ".settings/cn.com.drabevia.ab.a4.client.test.prefs")));
		assertEquals("hello", written.getProperty("greeting"));

		CommandResult get = run(context, new Command().name("GetClientPreference")
				.parameter("key", "cn.com.drabevia.ab.a4.client.test/greeting").parameter("defaultValue", "none"));
		assertEquals("success", get.getOutput());
		assertEquals("hello", get.getMore().get("value"));
	}

	@Test
	void malformedPreferenceKeyFails() throws Exception {
		CommandResult set = run(context(), new Command().name("SetClientPreference")
				.parameter("key", "noslash").parameter("value", "x"));
		assertTrue(set.isError());
	}

	@Test
	void fileIsWrittenAndReadBack() throws Exception {
		File file = new File(instance, "data/out.txt");
		Context context = context();
		CommandResult write = run(context, new Command().name("WriteClientFile")
				.parameter("filePath", file.getAbsolutePath()).parameter("content", "abc"));
		assertEquals("success", write.getOutput());
		CommandResult read = run(context, new Command().name("ReadClientFile")
				.parameter("filePath", file.getAbsolutePath()).parameter("offset", 1));
		assertArrayEquals("bc".getBytes("UTF-8"), (byte[]) read.getMore().get("readContent"));
	}

	@Test
	void cachedDataIsReturned() throws Exception {
		Context context = context();
		assertEquals("success", run(context, new Command().name("CacheDataToClient")
				.parameter("id", "c1").parameter("data", "payload")).getOutput());
		CommandResult got = run(context, new Command().name("GetClientCacheDataHandler").parameter("cacheId", "c1"));
		assertEquals("payload", got.getMore().get("result"));
	}

	@Test
	void adeAttributeComesFromItsDefinitionUntilWritten() throws Exception {
		File ade = new File(instance, "ade/AcctNo.ade");
		ade.getParentFile().mkdirs();
		Files.write(ade.toPath(), ("<ADE name=\"AcctNo\" caption=\"Account\"><Category name=\"UI\">"
				+ "<Attribute key=\"UIAttributes.maxLength\" value=\"19\"/></Category></ADE>").getBytes("UTF-8"));
		Context context = context();
		context.set(DataModelRealm.class, new DataModelRealm(context));
		context.set(DataModel.class, DataModel.create(context));
		context.set(ADERegistry.class, new ADERegistry());

		CommandResult defined = run(context, new Command().name("GetAttribute").parameter("sourceAde", "AcctNo")
				.parameter("sourceCategory", "UI").parameter("sourceAttribute", "UIAttributes.maxLength"));
		assertEquals("19", defined.getMore().get("targetKey"));

		CommandResult written = run(context, new Command().name("WriteAttribute").parameter("sourceAde", "AcctNo")
				.parameter("sourceCategory", "UI").parameter("sourceAttribute", "UIAttributes.maxLength")
				.parameter("targetValue", "12"));
		assertEquals("success", written.getOutput());
		CommandResult now = run(context, new Command().name("GetAttribute").parameter("sourceAde", "AcctNo")
				.parameter("sourceCategory", "UI").parameter("sourceAttribute", "UIAttributes.maxLength"));
		assertEquals("12", now.getMore().get("targetKey"));
	}

	@Test
	void otherAttributesOfAWrittenAdeStillComeFromItsDefinition() throws Exception {
		File ade = new File(instance, "ade/CardNo.ade");
		ade.getParentFile().mkdirs();
		Files.write(ade.toPath(), ("<ADE name=\"CardNo\" caption=\"Card\"><Category name=\"UI\">"
				+ "<Attribute key=\"UIAttributes.maxLength\" value=\"19\"/>"
				+ "<Attribute key=\"UIAttributes.picture\" value=\"9(19)\"/></Category></ADE>").getBytes("UTF-8"));
		Context context = context();
		context.set(DataModelRealm.class, new DataModelRealm(context));
		context.set(DataModel.class, DataModel.create(context));
		context.set(ADERegistry.class, new ADERegistry());

		assertEquals("success", run(context, new Command().name("WriteAttribute").parameter("sourceAde", "CardNo")
				.parameter("sourceCategory", "UI").parameter("sourceAttribute", "UIAttributes.maxLength")
				.parameter("targetValue", "16")).getOutput());
		CommandResult other = run(context, new Command().name("GetAttribute").parameter("sourceAde", "CardNo")
				.parameter("sourceCategory", "UI").parameter("sourceAttribute", "UIAttributes.picture"));
		assertEquals("9(19)", other.getMore().get("targetKey"));
	}

	@Test
	void tradePathComesFromTheContextsTradeDefinition() throws Exception {
		Context context = context();
		TradeAssemblyDefine tad = new TradeAssemblyDefine();
		tad.setPath("trade/deposit.tad");
		context.set(TradeAssemblyDefine.class, tad);
		CommandResult result = run(context, new Command().name("GetTradePath"));
		assertNotNull(result);
		assertEquals("trade/deposit.tad", result.getMore().get("tadPath"));
	}

	@Test
	void clientTimeAndOsAreReported() throws Exception {
		String year = new SimpleDateFormat("yyyy").format(new Date());
		assertEquals(year, run(context(), new Command().name("GetClientNowSystemTime").parameter("format", "yyyy"))
				.getMore().get("result"));
		assertEquals(System.getProperty("os.name"),
				run(context(), new Command().name("GetClientOSName")).getMore().get("ClientOSName"));
	}

	@Test
	void messageIsPostedAndTheReplyReturned() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/msg", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] body = new byte[Integer.parseInt(exchange.getRequestHeaders().getFirst("Content-Length"))];
				new java.io.DataInputStream(exchange.getRequestBody()).readFully(body);
				byte[] reply = ("got " + new String(body, "UTF-8")).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/msg";
			CommandResult sent = run(context(), new Command().name("SendMessageByPost")
					.parameter("urlString", url).parameter("sendData", "{\"a\":1}"));
			assertEquals("success", sent.getOutput());
			assertEquals("got {\"a\":1}", sent.getMore().get("returnData"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void languageIsSwitched() throws Exception {
		GuiView.getInst();
		try {
			assertEquals("success", run(context(), new Command().name("Internationize").parameter("type", "en")).getOutput());
			assertEquals("en", InternationizeUtils.getLocaleStr());
		} finally {
			InternationizeUtils.setLang(null);
		}
	}

	@Test
	void signatureDrawnOnThePadIsReturned() throws Exception {
		// the pad the handler opens is found as the page would: the next widgets made on the display
		final String probe = new Composite(null, 0).getId();
		final int next = Integer.parseInt(probe.substring(probe.indexOf('_') + 1)) + 1;
		AdoreClientTest.user(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				for (int id = next; id < next + 20; id++) {
					final Widget pad = AdoreDisplay.getDefault().byId("Signature_" + id);
					if (pad != null) {
						AdoreDisplay.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								JSONObject params = new JSONObject();
								params.put("data", "data:image/png;base64,QUJD");
								pad.notifyEvent(40, params);
							}
						});
						return true;
					}
				}
				return false;
			}
		});
		CommandResult signed = run(context(), new Command().name("GetSignature"));
		assertEquals("success", signed.getOutput());
		assertEquals("QUJD", signed.getMore().get("data"));
	}

	@Test
	void checkedTableRowsArePicked() throws Exception {
		List<List<String>> rows = Arrays.asList(Arrays.asList("a", "true"), Arrays.asList("b", "false"),
				Arrays.asList("c", "true"));
		CommandResult picked = run(context(), new Command().name("GetTableCheckedData")
				.parameter("tableData", rows).parameter("checBoxIndex", 1));
		assertEquals(Arrays.asList(rows.get(0), rows.get(2)), picked.getMore().get("tableData"));
		assertEquals(Arrays.asList(1, 3), picked.getMore().get("checkedIndex"));
	}

	@Test
	void panelInitEventIsSetForTheContext() throws Exception {
		Context context = context();
		run(context, new Command().name("SetPanelInitEvent").parameter("path", " flow/init.lfc ")
				.parameter("aspect", "after").parameter("regex", "trade/.*"));
		PanelInitEventManager manager = context.getLocal(PanelInitEventManager.class);
		assertEquals("flow/init.lfc", manager.getAfterPath());
		assertTrue(manager.matches("trade/deposit.abf"));
	}

	@Test
	void comboAdesOfTheTradeIncludeThoseOfItsIncludedModels() throws Exception {
		File dir = new File(instance, "ade");
		dir.mkdirs();
		Files.write(new File(dir, "CustName.ade").toPath(), ("<ADE name=\"CustName\"><Category name=\"UI\">"
				+ "<Attribute key=\"UIType\" value=\"Text\"/></Category></ADE>").getBytes("UTF-8"));
		Files.write(new File(dir, "AcctType.ade").toPath(), ("<ADE name=\"AcctType\"><Category name=\"UI\">"
				+ "<Attribute key=\"UIType\" value=\"Combo\"/></Category></ADE>").getBytes("UTF-8"));
		DataNameCollection included = new DataNameCollection();
		included.getAdeNameList().add("AcctType");
		DataNameCollection dnc = new DataNameCollection();
		dnc.getAdeNameList().add("CustName");
		dnc.getIncludedDncList().add(included);
		TradeAssemblyDefine tad = new TradeAssemblyDefine();
		tad.setDnc(dnc);
		Context context = context();
		context.set(TradeAssemblyDefine.class, tad);
		context.set(ADERegistry.class, new ADERegistry());
		CommandResult result = run(context, new Command().name("GetCurTradeComListHandler"));
		assertEquals(Arrays.asList("AcctType"), result.getMore().get("comboList"));
	}
}
