package cn.com.drabevia.ab.a4.client.gui.adore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowValue;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.ab.a5.runtime.trade.ICommandExecutor;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.IPatternLockEventHandler;
import cn.com.drabevia.adore.widget.Audio;
import cn.com.drabevia.adore.widget.Label;
import cn.com.drabevia.adore.widget.NoticeBoard;
import cn.com.drabevia.adore.widget.PatternLock;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.toast.ComplexToastContainer;

import com.alibaba.fastjson.JSONObject;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The client as AdoreClient starts it, from the sample folder (src/main/app), against the server
 * runtime started in this JVM (RuntimeServer: behind its licence check, with 011's sample config
 * and workspace) on a free loopback port. The default trade's flow there (/demo/main.lfc)
 * registers a hot key and opens the panel; the button's flow (/demo/greet.lfc) shows a message box
 * and answers with a delta.
 */
public class AdoreClientTest {

	@BeforeAll
	static void start() throws Exception {
		start("/demo/main.tad");
	}

	/** The server and the client, which opens the given trade first (other tests: their own trade). */
	public static void start(String defaultTadPath) throws Exception {
		start(app(), defaultTadPath);
	}

	/** The server and the client of the given configuration folder (see app()). */
	public static void start(File configuration, String defaultTadPath) throws Exception {
		FileUtils.writeStringToFile(new File(configuration, ".settings/cn.com.drabevia.ab.a4.pub.resource.prefs"),
				"httpPort=" + RuntimeServer.port() + "\n", StandardCharsets.ISO_8859_1);
		FileUtils.writeStringToFile(new File(configuration, ".settings/cn.com.drabevia.ab.a4.client.gui.all.prefs"),
				"defaultTadPath=" + defaultTadPath + "\n", StandardCharsets.ISO_8859_1);
		AdoreClient.start();
	}

	/**
	 * A copy of the client's folder (src/main/app), where the client's start finds its workspace
	 * and configuration (osgi.instance.area, osgi.configuration.area): the configuration folder.
	 */
	public static File app() throws Exception {
		File app = Files.createTempDirectory("client").toFile();
		FileUtils.copyDirectory(new File(System.getProperty("basedir"), "../005_adore/src/main/app"), app);
		System.setProperty("osgi.instance.area", new File(app, "workspace").getAbsolutePath());
		System.setProperty("osgi.configuration.area", new File(app, "configuration").getAbsolutePath());
		return new File(app, "configuration");
	}

	/** The user, on a thread of its own: tries step every 10 ms, for 5 s at most, until step has acted (answers true). */
	public static void user(final BooleanSupplier step) {
		new Thread(new Runnable() {
			public void run() {
				for (int tries = 0; tries < 500 && !step.getAsBoolean(); tries++) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}).start();
	}

	/** The default trade's panel (the sample panel, with the button "greet"), once open. */
	public static DomainPanel panel() throws InterruptedException {
		return panel("greet");
	}

	/** The first panel of an open trade that holds the given control, once open. */
	public static DomainPanel panel(String controllerId) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			for (Context child : GuiView.getInst().getContext().getChildren()) {
				Domain domain = child.get(Domain.class);
				if (domain != null && !domain.getDomainPanelList().isEmpty()
						&& domain.getDomainPanelList().get(0).findControllerById(controllerId) != null) {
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

	/** Empties the trade's greeting, then waits until a flow of the server has set it to the text. */
	private static void greetingBecomes(String text, final DomainPanel panel, Runnable action) throws InterruptedException {
		AdoreDisplay.getDefault().syncExec(new Runnable() {
			public void run() {
				panel.getDomain().getDataModel().set("Greeting", "");
			}
		});
		action.run();
		IController button = panel.findControllerById("greet");
		long deadline = System.currentTimeMillis() + 30000;
		while (!text.equals(onDisplay(button, "text")) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertEquals(text, onDisplay(button, "text"));
	}

	@Test
	void defaultTradeOpensItsPanelWithTheDataModelsValues() throws Exception {
		DomainPanel panel = panel();
		assertEquals("/demo/main.tad", panel.getDomain().getTadPath());
		assertEquals("demo/main.abf", panel.getUIPath());
		IController text = panel.findControllerById("custName");
		assertNotNull(text);
		assertEquals("Zhang", onDisplay(text, "text"));
		assertEquals("Zhang", panel.getDomain().getDataModel().get("CustName"));
	}

	/** Fires an event on a control of the panel, as the page does. */
	private static Runnable fire(final IController controller, final int type, final JSONObject params) {
		return new Runnable() {
			public void run() {
				try {
					// clicks closer than 350 ms are one click for the button policy
					Thread.sleep(400);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				AdoreDisplay.getDefault().syncExec(new Runnable() {
					public void run() {
						Widget w = controller.getView().getControl();
						params.put("evtType", type);
						w.notifyEvent(type, new cn.com.drabevia.adore.event.Event(params, w));
					}
				});
			}
		};
	}

	@Test
	void buttonClickRunsItsFlowOnTheServerAndTheDeltaChangesTheButton() throws Exception {
		DomainPanel panel = panel();
		greetingBecomes("Hello, teller!", panel, fire(panel.findControllerById("greet"), 38, new JSONObject()));
	}

	@Test
	void serverFlowCallsTheMessageBoxCommandByName() throws Exception {
		DomainPanel panel = panel();
		List<String> boxes = panel.getDomain().getBoxIdList();
		int before = boxes.size();
		fire(panel.findControllerById("greet"), 38, new JSONObject()).run();
		long deadline = System.currentTimeMillis() + 30000;
		while (boxes.size() == before && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		PanelMessageBox box = PanelMessageBox.getMessageBox(boxes.get(boxes.size() - 1));
		assertNotNull(box, "no message box open");
		assertEquals("Hello, teller!", ((Label) field(PanelMessageBox.class, box, "contentLabel")).getText());
	}

	@Test
	void hotKeyRegisteredByTheTradesFlowRunsItsFlow() throws Exception {
		DomainPanel panel = panel();
		JSONObject key = new JSONObject();
		key.put("keyCode", 116);
		key.put("keyStroke", "F5");
		greetingBecomes("Hello, guest!", panel, fire(panel.findControllerById("custName"), 44, key));
	}

	@Test
	void fileIsDownloadedFromTheServer() throws Exception {
		// the server's folder is the working directory
		File remote = new File("forms/notice.txt").getAbsoluteFile();
		FileUtils.writeStringToFile(remote, "notice", StandardCharsets.UTF_8);
		final File local = new File(Files.createTempDirectory("download").toFile(), "notice.txt");
		Object result = command(null, new Command().name("DownloadFile").parameter("remotePath", remote.getAbsolutePath()).parameter("localPath", local.getPath()));
		assertEquals("success", ((CommandResult) result).getOutput());
		assertEquals("notice", FileUtils.readFileToString(local, StandardCharsets.UTF_8));
	}

	/**
	 * Runs a command through the client's command executor as a panel's flow has it run: in a realm
	 * task holding the panel, its trade and its data view (none: the view's). Gives the
	 * CommandResult or the failure.
	 */
	public static Object command(final DomainPanel panel, final Command command) throws InterruptedException {
		final Context context = panel == null ? GuiView.getInst().getContext() : panel.getContext();
		final AtomicReference<Object> result = new AtomicReference<Object>();
		final CountDownLatch done = new CountDownLatch(1);
		LogicRealm realm = new LogicRealm("command", context);
		if (panel != null) {
			realm.set(DomainPanel.class, panel);
			realm.set(Domain.class, panel.getDomain());
			realm.set(DataView.class, panel.getTask().get(DataView.class));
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
		return ((Map<?, ?>) field(Widget.class, widget, "state")).get(key);
	}

	private static Object field(Class<?> declaring, Object owner, String name) throws Exception {
		java.lang.reflect.Field field = declaring.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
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
			user(new BooleanSupplier() {
				public boolean getAsBoolean() {
					final Object[] handler = new Object[1];
					AdoreDisplay.getDefault().syncExec(new Runnable() {
						public void run() {
							for (Widget w : GuiView.getInst().getContentPane().getChildren()) {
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
					return handler[0] != null;
				}
			});
			CommandResult result = (CommandResult) command(panel(), new Command().name("PatternLockCommandHandler").parameter("count", "4"));
			assertEquals("success", result.getOutput());
			assertEquals("1478", result.getMore().get("password"));
		}

		@Test
		void chronographTimeOfAnUnknownControlIsAnError() throws Exception {
			Object result = command(panel(), new Command().name("GetChronographTime").parameter("id", "nosuch"));
			assertTrue(result instanceof IllegalArgumentException, String.valueOf(result));
			assertEquals("找不到控件[nosuch]", ((Throwable) result).getMessage());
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
			assertTrue(GuiView.getInst().getContentPane().getData("controlNoticeBoard") instanceof NoticeBoard);
			assertEquals("success", ((CommandResult) command(panel, new Command().name("NoticeBoardTool").parameter("key", "remove")
					.parameter("target", ""))).getOutput());
			assertNull(GuiView.getInst().getContentPane().getData("controlNoticeBoard"));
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
			greetingBecomes("Hello, guest!", panel, new Runnable() {
				public void run() {
					try {
						CommandResult result = (CommandResult) command(panel, new Command().name("PushServerMessage")
								.parameter("targetpath", "demo/main.abf").parameter("app", "mail").parameter("content", "new mail"));
						assertEquals("success", result.getOutput());
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
			});
		}

		@Test
		void panelRestoredWithCustomAttributesIsReadOnly() throws Exception {
			DomainPanel panel = panel();
			CommandResult saved = (CommandResult) command(panel, new Command().name("SavePanelDataByTargetId").parameter("targetId", panel.getTargetId()));
			Object result = command(panel, new Command().name("RestorePanelData").parameter("frameJson", saved.getMore().get("panelData"))
					.parameter("targetId", "").parameter("parentPanelTarget", panel.getTargetId())
					.parameter("attrConfig", Arrays.asList(Arrays.asList("Text", "copyable", "true"))));
			assertTrue(result instanceof CommandResult, String.valueOf(result));
			List<DomainPanel> panels = panel.getDomain().getDomainPanelList();
			DomainPanel restored = panels.get(panels.size() - 1);
			assertTrue(restored != panel, "no panel restored");
			try {
				long deadline = System.currentTimeMillis() + 30000;
				while (restored.findControllerById("greet") == null && System.currentTimeMillis() < deadline) {
					Thread.sleep(50);
				}
				// the custom attribute is set, and the text field is read-only as without one
				IController text = restored.findControllerById("custName");
				assertEquals(Boolean.TRUE, onDisplay(text, "copyable"));
				assertEquals(Boolean.FALSE, onDisplay(text, "enable"));
				assertEquals(Boolean.TRUE, onDisplay(restored.findControllerById("greet"), "enable"));
			} finally {
				command(panel, new Command().name("ClosePanel").parameter("targetId", restored.getTargetId()));
			}
		}

		@Test
		void panelRestoredIntoAnUnknownTargetIsAnError() throws Exception {
			DomainPanel panel = panel();
			CommandResult saved = (CommandResult) command(panel, new Command().name("SavePanelDataByTargetId").parameter("targetId", panel.getTargetId()));
			Object result = command(panel, new Command().name("RestorePanelData").parameter("frameJson", saved.getMore().get("panelData"))
					.parameter("targetId", "nosuch").parameter("parentPanelTarget", panel.getTargetId()));
			assertTrue(result instanceof Exception, String.valueOf(result));
			assertTrue(((Throwable) result).getMessage().endsWith("传入targetId不存在:nosuch"), ((Throwable) result).getMessage());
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
