package cn.com.drabevia.ab.a4.client.gui.adore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowValue;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.data.DataModelDelta;
import cn.com.drabevia.ab.a5.runtime.data.JSONData;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.ab.a5.runtime.trade.ICommandExecutor;
import cn.com.drabevia.ab.a5.runtime.trade.InvokeRequest;
import cn.com.drabevia.ab.a5.runtime.trade.InvokeResponse;
import cn.com.drabevia.ab.a5.runtime.trade.IssueRequest;
import cn.com.drabevia.ab.a5.runtime.trade.IssueResponse;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.IPatternLockEventHandler;
import cn.com.drabevia.adore.widget.Audio;
import cn.com.drabevia.adore.widget.NoticeBoard;
import cn.com.drabevia.adore.widget.PatternLock;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.toast.ComplexToastContainer;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The client as AdoreClient starts it, from the sample folder (src/main/app), against a loopback
 * stand-in of the runtime's /trade servlet that plays the server's side of the trade protocol:
 * the trade's flow issues OpenPanel with a data-model delta, the button's flow answers with a
 * delta.
 */
class AdoreClientTest {

	private static HttpServer server;

	private static final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();

	private static GuiView view;

	private static File serverFiles;

	/** The stand-in's next answers to the client's polls (GET). */
	private static final java.util.Queue<Object> pending = new java.util.concurrent.ConcurrentLinkedQueue<Object>();

	/** The name in-argument of each running invoke of the button's flow. */
	private static final Map<Integer, String> names = new ConcurrentHashMap<Integer, String>();

	@BeforeAll
	static void start() throws Exception {
		// the server's deltas read the runtime's settings (agree.runtime.deltaUIModel, unset here)
		GenericApplicationContext settings = new GenericApplicationContext();
		settings.refresh();
		DataModelDelta.setApplicationContext(settings);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/trade", AdoreClientTest::trade);
		serverFiles = Files.createTempDirectory("serverFiles").toFile();
		server.createContext("/servlets", AdoreClientTest::servlets);
		server.start();

		File app = Files.createTempDirectory("client").toFile();
		FileUtils.copyDirectory(new File("src/main/app"), app);
		FileUtils.writeStringToFile(new File(app, "configuration/.settings/cn.com.drabevia.ab.a4.pub.resource.prefs"),
				"httpPort=" + server.getAddress().getPort() + "\n", StandardCharsets.ISO_8859_1);
		System.setProperty("osgi.instance.area", new File(app, "workspace").getAbsolutePath());
		System.setProperty("osgi.configuration.area", new File(app, "configuration").getAbsolutePath());
		view = AdoreClient.start();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/**
	 * The stand-in's resource servlets: getFileMd5 (?filePath=) and gzipDownloadFile/&lt;path&gt;,
	 * files under serverFiles.
	 */
	private static void servlets(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body;
			if (path.startsWith("/servlets/getFileMd5/")) {
				String query = java.net.URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring("filePath=".length()), "UTF-8");
				File file = new File(serverFiles, query);
				body = (file.isFile() ? cn.com.drabevia.ab.a5.runtime.utils.MD5Util.md5(file) : "null").getBytes(StandardCharsets.UTF_8);
			} else {
				File file = new File(serverFiles, path.substring("/servlets/gzipDownloadFile/".length()));
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				java.util.zip.GZIPOutputStream gzip = new java.util.zip.GZIPOutputStream(buf);
				gzip.write(FileUtils.readFileToByteArray(file));
				gzip.close();
				body = buf.toByteArray();
			}
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	/** The stand-in's answers: the next message of the server for each message of the client. */
	private static void trade(HttpExchange exchange) {
		try {
			Object message = null;
			if ("POST".equals(exchange.getRequestMethod())) {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) > 0) {
					buf.write(b, 0, n);
				}
				message = JSONData.fromString(new String(buf.toByteArray(), StandardCharsets.UTF_8)).loadObject();
				received.add(message);
			}
			Object answer = null;
			if (message instanceof InvokeRequest) {
				InvokeRequest request = (InvokeRequest) message;
				if ("/demo/main.tad".equals(request.getName())) {
					// the trade's flow: a hot key for the trade, then its panel
					answer = issue(1, request.getInvokeId(), new Command().name("TradeLogicRegisterHotKey").parameter("type", "Flow")
							.parameter("keyStrokes", "F5").parameter("path", "/demo/greet.lfc").parameter("end", "").parameter("flowEnd", ""));
				} else {
					// the button's flow: a message box, then the greeting into the trade's data
					answer = issue(3, request.getInvokeId(), new Command().name("AsyncShowMessage").parameter("type", "info")
							.parameter("content", "Hello"));
					names.put(request.getInvokeId(), String.valueOf(request.getInArgMap().get("name")));
				}
			} else if (message instanceof IssueResponse && ((IssueResponse) message).getIssueId() == 1) {
				IssueRequest open = issue(2, ((IssueResponse) message).getParentInvokeId(),
						new Command().name("OpenPanel").parameter("path", "demo/main.abf"));
				open.setDelta(delta("CustName", "Zhang"));
				answer = open;
			} else if (message instanceof IssueResponse && ((IssueResponse) message).getIssueId() == 3) {
				InvokeResponse response = new InvokeResponse();
				response.setInvokeId(((IssueResponse) message).getParentInvokeId());
				response.setEnd("success");
				response.setDelta(delta("Greeting", "Hello, " + names.get(response.getInvokeId()) + "!"));
				// the flow still runs: the server says so first, the client polls for the end
				answer = new cn.com.drabevia.ab.a5.runtime.trade.InvokeHangon();
				pending.add(response);
			} else if (message == null) {
				answer = pending.poll();
			}
			byte[] body = answer == null ? new byte[0] : new JSONData(answer).toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private static IssueRequest issue(int id, int invokeId, Command command) {
		IssueRequest issue = new IssueRequest();
		issue.setIssueId(id);
		issue.setParentInvokeId(invokeId);
		issue.setCommand(command);
		return issue;
	}

	/** A delta as the server's data model commits it. */
	private static DataModelDelta delta(String name, Object value) {
		Context context = Context.getBase().createChild("server" + System.nanoTime());
		context.set(cn.com.drabevia.ab.a5.runtime.realm.DataModelRealm.class, new cn.com.drabevia.ab.a5.runtime.realm.DataModelRealm(context));
		DataModel dm = DataModel.create(context);
		dm.set(name, value);
		return dm.commit();
	}

	private static DomainPanel panel() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			for (Context child : view.getContext().getChildren()) {
				Domain domain = child.get(Domain.class);
				if (domain != null && !domain.getDomainPanelList().isEmpty()
						&& domain.getDomainPanelList().get(0).findControllerById("greet") != null) {
					return domain.getDomainPanelList().get(0);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the default trade opened no panel");
	}

	private static Object onDisplay(final IController controller, final String key) {
		final Object[] value = new Object[1];
		AdoreDisplay.getDefault().syncExec(new Runnable() {
			public void run() {
				value[0] = controller.getModel().getValue(key);
			}
		});
		return value[0];
	}

	@Test
	void defaultTradeOpensItsPanelWithTheDataModelsValues() throws Exception {
		InvokeRequest trade = (InvokeRequest) received.poll(10, TimeUnit.SECONDS);
		assertNotNull(trade, "the default trade sent nothing to the server");
		assertEquals("/demo/main.tad", trade.getName());

		DomainPanel panel = panel();
		assertEquals("demo/main.abf", panel.getUIPath());
		IController text = panel.findControllerById("custName");
		assertNotNull(text);
		assertEquals("Zhang", onDisplay(text, "text"));
		assertEquals("Zhang", panel.getDomain().getDataModel().get("CustName"));
	}

	/** Fires an event on a control of the panel, as the page does. */
	private static void fire(final IController controller, final int type, final JSONObject params) throws InterruptedException {
		// clicks closer than 350 ms are one click for the button policy
		Thread.sleep(400);
		AdoreDisplay.getDefault().syncExec(new Runnable() {
			public void run() {
				Widget w = controller.getView().getControl();
				params.put("evtType", type);
				w.notifyEvent(type, new cn.com.drabevia.adore.event.Event(params, w));
			}
		});
	}

	private static <T> T next(Class<T> type) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		Object message;
		while ((message = received.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			if (type.isInstance(message)) {
				return type.cast(message);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " reached the server");
	}

	@Test
	void buttonClickRunsItsFlowOnTheServerAndTheDeltaChangesTheButton() throws Exception {
		final IController button = panel().findControllerById("greet");
		received.clear();
		fire(button, 38, new JSONObject());
		InvokeRequest request = next(InvokeRequest.class);
		assertEquals("/demo/greet.lfc", request.getName());
		assertEquals("teller", request.getInArgMap().get("name"));

		long deadline = System.currentTimeMillis() + 10000;
		while (!"Hello, teller!".equals(onDisplay(button, "text")) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertEquals("Hello, teller!", onDisplay(button, "text"));
	}

	@Test
	void serverFlowCallsTheMessageBoxCommandByName() throws Exception {
		IController button = panel().findControllerById("greet");
		received.clear();
		fire(button, 38, new JSONObject());
		IssueResponse answer = next(IssueResponse.class);
		assertEquals(3, answer.getIssueId());
		assertEquals("success", answer.getCommandResult().getOutput());
		PanelMessageBox box = PanelMessageBox.getMessageBox((String) answer.getCommandResult().getMore().get("boxId"));
		assertNotNull(box, "no message box open");
	}

	@Test
	void hotKeyRegisteredByTheTradesFlowRunsItsFlow() throws Exception {
		IController text = panel().findControllerById("custName");
		received.clear();
		JSONObject key = new JSONObject();
		key.put("keyCode", 116);
		key.put("keyStroke", "F5");
		fire(text, 44, key);
		assertEquals("/demo/greet.lfc", next(InvokeRequest.class).getName());
	}

	@Test
	void fileIsDownloadedFromTheServer() throws Exception {
		FileUtils.writeStringToFile(new File(serverFiles, "forms/notice.txt"), "notice", StandardCharsets.UTF_8);
		final File local = new File(Files.createTempDirectory("download").toFile(), "notice.txt");
		Object result = command(null, new Command().name("DownloadFile").parameter("remotePath", "forms/notice.txt").parameter("localPath", local.getPath()));
		assertEquals("success", ((CommandResult) result).getOutput());
		assertEquals("notice", FileUtils.readFileToString(local, StandardCharsets.UTF_8));
	}

	/**
	 * Runs a command through the client's command executor as a panel's flow has it run: in a realm
	 * task holding the panel and its trade (none: the view's). Gives the CommandResult or the failure.
	 */
	static Object command(final DomainPanel panel, final Command command) throws InterruptedException {
		final Context context = panel == null ? view.getContext() : panel.getContext();
		final AtomicReference<Object> result = new AtomicReference<Object>();
		final CountDownLatch done = new CountDownLatch(1);
		LogicRealm realm = new LogicRealm("command", context);
		if (panel != null) {
			realm.set(DomainPanel.class, panel);
			realm.set(Domain.class, panel.getDomain());
		}
		new LogicRealmTask(realm, command.getName(), new Runnable() {
			public void run() {
				Context.setCurrent(context);
				context.get(ICommandExecutor.class).execute(command, new Callback<CommandResult>(new IExceptionHandler() {
					public void handleException(Throwable t) {
						result.set(t);
						done.countDown();
					}
				}) {
					public void call(CommandResult r) {
						result.set(r);
						done.countDown();
					}
				});
			}
		}).schedule();
		assertTrue(done.await(10, TimeUnit.SECONDS), command.getName() + " did not answer");
		return result.get();
	}

	/** A widget's state as the stand-in keeps it (what the page would be sent). */
	private static Object state(Widget widget, String key) throws Exception {
		java.lang.reflect.Field field = Widget.class.getDeclaredField("state");
		field.setAccessible(true);
		return ((Map<?, ?>) field.get(widget)).get(key);
	}

	/** A handler of each command package that works on a started panel (the default trade's). */
	@Nested
	class PanelCommands {

		@Test
		void audioIsPlayedInThePanel() throws Exception {
			DomainPanel panel = panel();
			File sound = File.createTempFile("ding", ".wav");
			CommandResult result = (CommandResult) command(panel, new Command().name("AudioPlay").parameter("path", sound.getPath()));
			assertEquals("success", result.getOutput());
			Audio audio = (Audio) panel.getPanelComposite().getData("_AudioPlay_");
			assertEquals("file://" + sound.getAbsolutePath(), state(audio, "audioPath"));
			assertEquals(Boolean.TRUE, state(audio, "started"));
		}

		@Test
		void loadingPictureIsShownAndClosedOnThePanel() throws Exception {
			DomainPanel panel = panel();
			File picture = File.createTempFile("loading", ".gif");
			assertEquals("success", ((CommandResult) command(panel, new Command().name("ShowLoadingPicture")
					.parameter("path", picture.getPath()))).getOutput());
			assertEquals("file://" + picture.getAbsolutePath(), panel.getPanelComposite().getData("LoadingPicture"));
			assertEquals("success", ((CommandResult) command(panel, new Command().name("CloseLoadingPicture"))).getOutput());
			assertNull(panel.getPanelComposite().getData("LoadingPicture"));
		}

		@Test
		void patternDrawnOnTheLockIsReturned() throws Exception {
			// the user: draws on the lock the handler shows over the view's content pane
			Thread user = new Thread(new Runnable() {
				public void run() {
					for (int tries = 0; tries < 500; tries++) {
						final Object[] handler = new Object[1];
						AdoreDisplay.getDefault().syncExec(new Runnable() {
							public void run() {
								for (Widget w : view.getContentPane().getChildren()) {
									if (w instanceof PatternLock && !w.isDisposed()) {
										try {
											handler[0] = state(w, "patternLockEventHandler");
										} catch (Exception e) {
											throw new IllegalStateException(e);
										}
									}
								}
								if (handler[0] != null) {
									((IPatternLockEventHandler) handler[0]).handle("1478");
								}
							}
						});
						if (handler[0] != null) {
							return;
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			});
			user.start();
			CommandResult result = (CommandResult) command(panel(), new Command().name("PatternLockCommandHandler").parameter("count", "4"));
			assertEquals("success", result.getOutput());
			assertEquals("1478", result.getMore().get("password"));
		}

		@Test
		void toastIsShownOnThePanel() throws Exception {
			DomainPanel panel = panel();
			CommandResult result = (CommandResult) command(panel, new Command().name("ShowToast").parameter("id", "t1")
					.parameter("mainContent", "Saved").parameter("showTime", 3));
			assertEquals("success", result.getOutput());
			boolean shown = false;
			for (Widget w : panel.getPanelComposite().getChildren()) {
				shown |= w instanceof ComplexToastContainer;
			}
			assertTrue(shown, "no toast container on the panel");
		}

		@Test
		void noticeBoardIsShownAndRemovedInTheTarget() throws Exception {
			DomainPanel panel = panel();
			assertEquals("success", ((CommandResult) command(panel, new Command().name("NoticeBoardTool").parameter("key", "show")
					.parameter("target", ""))).getOutput());
			assertTrue(view.getContentPane().getData("controlNoticeBoard") instanceof NoticeBoard);
			assertEquals("success", ((CommandResult) command(panel, new Command().name("NoticeBoardTool").parameter("key", "remove")
					.parameter("target", ""))).getOutput());
			assertNull(view.getContentPane().getData("controlNoticeBoard"));
		}

		@Test
		void serverMessageRunsTheTargetPanelsOnMessageFlow() throws Exception {
			final DomainPanel panel = panel();
			final FlowValue onMessage = new FlowValue();
			onMessage.setPath("/demo/greet.lfc");
			AdoreDisplay.getDefault().syncExec(new Runnable() {
				public void run() {
					panel.getContentModel().setValue("OnMessage", onMessage);
				}
			});
			received.clear();
			CommandResult result = (CommandResult) command(panel, new Command().name("PushServerMessage")
					.parameter("targetpath", "demo/main.abf").parameter("app", "mail").parameter("content", "new mail"));
			assertEquals("success", result.getOutput());
			InvokeRequest request = next(InvokeRequest.class);
			assertEquals("/demo/greet.lfc", request.getName());
			assertEquals("mail", request.getInArgMap().get("app"));
			assertEquals("new mail", request.getInArgMap().get("content"));
		}

		@Test
		void screenIsCaughtOrHeadlessReportsNoScreen() throws Exception {
			File shot = new File(Files.createTempDirectory("screen").toFile(), "shot.png");
			Object result = command(panel(), new Command().name("ScreenAndCutCommand").parameter("filePath", shot.getPath()));
			if (GraphicsEnvironment.isHeadless()) {
				assertTrue(result instanceof IllegalStateException, String.valueOf(result));
				assertEquals("没有可截取的屏幕", ((Throwable) result).getMessage());
			} else {
				assertEquals("success", ((CommandResult) result).getOutput());
				assertTrue(shot.isFile());
			}
		}
	}
}
