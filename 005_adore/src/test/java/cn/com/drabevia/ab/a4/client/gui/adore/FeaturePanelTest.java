package cn.com.drabevia.ab.a4.client.gui.adore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TableView;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.table.Table;
import cn.com.drabevia.adore.widget.tree.Tree;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The sample panel of many widget kinds (demo/features.abf), which the server's flow of the trade
 * /demo/features.tad opens in the client started with that trade: every kind opens in its view,
 * the views show the trade's data and what the user does in them reaches the data; its button's
 * flow pads the name on the server with 008's StringFillRightByByte. In the client's copy the panel
 * also holds a recorder and an amount field of two bands (below and from 100), whose events run
 * that same flow, an OFD reader and a double-entry field (account).
 */
class FeaturePanelTest {

	private static DomainPanel panel;

	private static File app;

	@BeforeAll
	static void start() throws Exception {
		File configuration = AdoreClientTest.app();
		app = configuration.getParentFile();
		File abf = new File(app, "workspace/demo/features.abf4a");
		FileUtils.writeStringToFile(abf, FileUtils.readFileToString(abf, StandardCharsets.UTF_8).replace("</AgreeBrowserFace>",
				"<Bean feature=\"AudioRecord\"><Entry key=\"id\" value=\"recorder\"/>"
						+ "<Entry key=\"OnFinish\" type=\"Flow\" value=\"/demo/pad.lfc\"/></Bean>"
						+ "<Bean feature=\"Text\"><Entry key=\"id\" value=\"amount\"/><Entry key=\"modifyRange\" type=\"String\" value=\"100\"/>"
						+ "<Entry key=\"Modify\" type=\"Flow\" value=\"/demo/pad.lfc\"/></Bean>"
						+ "<Bean feature=\"PdfReader\"><Entry key=\"id\" value=\"ofd\"/><Entry key=\"viewType\" type=\"String\" value=\"OFDReader\"/></Bean>"
						+ "<Bean feature=\"DoubleInputText\"><Entry key=\"id\" value=\"account\"/></Bean>"
						+ "<Bean feature=\"ImageViewer\"><Entry key=\"id\" value=\"pictures\"/>"
						+ "<Entry key=\"image\" type=\"String\" value=\"http://branch/logo.png\"/></Bean>"
						+ "</AgreeBrowserFace>"), StandardCharsets.UTF_8);
		AdoreClientTest.start(configuration, "/demo/features.tad");
		panel = eventually(new Callable<DomainPanel>() {
			public DomainPanel call() {
				for (Context child : GuiView.getInst().getContext().getChildren()) {
					Domain domain = child.get(Domain.class);
					if (domain != null && !domain.getDomainPanelList().isEmpty()
							&& domain.getDomainPanelList().get(0).findControllerById("pad") != null) {
						return domain.getDomainPanelList().get(0);
					}
				}
				return null;
			}
		}, null);
		// set by the trade's flow before it opened the panel
		shows("Li", state("custName", "text"));
		shows("02-South", state("branch", "text"));
	}

	/** What call answers once it answers other than the given value (30 s at most). */
	private static <T> T eventually(Callable<T> call, Object not) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		T value = call.call();
		while ((value == null ? not == null : value.equals(not)) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			value = call.call();
		}
		return value;
	}

	/** Waits until the value read on the display thread equals the expected one, then asserts it. */
	private static void shows(Object expected, final Callable<Object> read) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		Object value = onDisplay(read);
		while (!expected.equals(value) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			value = onDisplay(read);
		}
		assertEquals(expected, value);
	}

	private static Object onDisplay(final Callable<Object> read) {
		final Object[] value = new Object[1];
		AdoreDisplay.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					value[0] = read.call();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return value[0];
	}

	private static Widget widget(String id) {
		return panel.findControllerById(id).getView().getControl();
	}

	private static Callable<Object> state(final String id, final String key) {
		return new Callable<Object>() {
			public Object call() throws Exception {
				java.lang.reflect.Field field = Widget.class.getDeclaredField("state");
				field.setAccessible(true);
				return ((Map<?, ?>) field.get(widget(id))).get(key);
			}
		};
	}

	private static Callable<Object> data(final String name) {
		return new Callable<Object>() {
			public Object call() {
				return dataModel().get(name);
			}
		};
	}

	private static Callable<Object> model(final String id, final String key) {
		return new Callable<Object>() {
			public Object call() {
				return panel.findControllerById(id).getModel().getValue(key);
			}
		};
	}

	private static DataModel dataModel() {
		return panel.getDomain().getDataModel();
	}

	/** The user's action on a control: its widget's event, on the display thread, once the panel is idle. */
	private static void user(final String id, final int type, final Map<String, Object> values, final Runnable before)
			throws Exception {
		// idle, and still idle a moment later (the tasks of the last action have run)
		eventually(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				if (!panel.isIdle()) {
					return false;
				}
				Thread.sleep(150);
				return panel.isIdle();
			}
		}, Boolean.FALSE);
		AdoreDisplay.getDefault().syncExec(new Runnable() {
			public void run() {
				if (before != null) {
					before.run();
				}
				Widget w = widget(id);
				JSONObject params = new JSONObject(values);
				params.put("evtType", type);
				w.notifyEvent(type, new Event(params, w));
			}
		});
	}

	/** The control gets the focus, as a click gives it. */
	private static void focus(final String id) throws Exception {
		user(id, 42, values(), null);
		shows(id, new Callable<Object>() {
			public Object call() {
				return panel.getFocusedId();
			}
		});
	}

	private static Map<String, Object> values(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@Test
	void everyKindOpensInItsView() throws Exception {
		Map<String, String> kinds = new LinkedHashMap<String, String>();
		kinds.put("title", "Label");
		kinds.put("custName", "Text");
		kinds.put("note", "TextArea");
		kinds.put("branch", "Select");
		kinds.put("currency", "Select");
		kinds.put("products", "MultipleSelect");
		kinds.put("born", "CalendarCombo");
		kinds.put("risk", "Slider");
		kinds.put("remark", "List");
		kinds.put("vip", "CheckButton");
		kinds.put("personal", "RadioButton");
		kinds.put("accounts", "Table");
		kinds.put("menu", "Tree");
		kinds.put("pad", "Button");
		for (Map.Entry<String, String> kind : kinds.entrySet()) {
			IController controller = panel.findControllerById(kind.getKey());
			assertEquals(kind.getValue(), controller.getView().getControl().getClass().getSimpleName(), kind.getKey());
		}
		assertEquals(2, ((Table) widget("accounts")).getColumnCount());
		assertEquals("/Deposit/Open account", ((Tree) widget("menu")).findTreeItemByTreeItemId("open").getNodePath());
	}

	@Test
	void dataChangesReachTheViews() throws Exception {
		AdoreDisplay.getDefault().syncExec(new Runnable() {
			public void run() {
				dataModel().set("Title", "Customer");
				dataModel().set("Note", "first line");
				dataModel().set("Currency", "USD");
				dataModel().set("Born", "20200102");
				panel.findControllerById("vip").getModel().setValue("checked", Boolean.TRUE);
				panel.findControllerById("personal").getModel().setValue("checked", Boolean.TRUE);
			}
		});
		shows("Customer", state("title", "text"));
		shows("first line", state("note", "text"));
		shows("USD-Dollar", state("currency", "text"));
		shows("20200102", state("born", "text"));
		shows(Boolean.TRUE, state("vip", "checked"));
		shows(Boolean.TRUE, state("personal", "checked"));
		// a flow fills the table through the view's method
		List<List<String>> rows = Collections.singletonList(Arrays.asList("6222001", "100.00"));
		CommandResult result = (CommandResult) AdoreClientTest.command(panel, new Command().name("ControllerCallMethod")
				.parameter("controllerId", "accounts").parameter("methodName", "addRows").parameter("methodArgs", Collections.singletonList(rows)));
		assertEquals("success", result.getOutput());
		shows("6222001", new Callable<Object>() {
			public Object call() {
				Table table = (Table) widget("accounts");
				return table.getRowCount() == 0 ? null : table.getItem(table.getRowCount() - 1).getText(0);
			}
		});
	}

	@Test
	void userInputReachesTheData() throws Exception {
		user("custName", 39, values(), new Runnable() {
			public void run() {
				((cn.com.drabevia.adore.widget.Text) widget("custName")).setText("Wang");
			}
		});
		shows("Wang", data("CustName"));
		user("note", 39, values(), new Runnable() {
			public void run() {
				((cn.com.drabevia.adore.widget.TextArea) widget("note")).setText("second line");
			}
		});
		shows("second line", data("Note"));
		user("branch", 40, values("selectedIndex", "0"), null);
		shows("01", data("Branch"));
		user("currency", 40, values("selectedIndex", "0"), null);
		shows("CNY", data("Currency"));
		user("products", 40, values("selectedIndex", "D,F"), null);
		shows("D,F", data("Products"));
		user("born", 39, values(), new Runnable() {
			public void run() {
				((cn.com.drabevia.adore.widget.CalendarCombo) widget("born")).setText("19991231");
			}
		});
		shows("19991231", data("Born"));
		user("risk", 40, values("value", "30"), null);
		shows(30f, model("risk", "text"));
		// a click focuses the control first
		focus("vip");
		user("vip", 36, values("checked", "false"), null);
		shows(Boolean.FALSE, model("vip", "checked"));
		focus("personal");
		user("personal", 36, values("checked", Boolean.FALSE, "reset", Boolean.FALSE), null);
		shows(Boolean.FALSE, model("personal", "checked"));
		// the tree's item clicked
		AdoreDisplay.getDefault().syncExec(new Runnable() {
			public void run() {
				Tree tree = (Tree) widget("menu");
				tree.notifyEvent(38, new Event(new JSONObject(values("evtType", 38)), tree.findTreeItemByTreeItemId("loan")));
			}
		});
		shows("/Loan", model("menu", "selectedNodePath"));
	}

	@Test
	void tableCellEditReachesTheTablesData() throws Exception {
		AdoreClientTest.command(panel, new Command().name("ControllerCallMethod").parameter("controllerId", "accounts")
				.parameter("methodName", "addRows").parameter("methodArgs",
						Collections.singletonList(Collections.singletonList(Arrays.asList("6222002", "5.00")))));
		final int row = eventually(new Callable<Integer>() {
			public Integer call() {
				return ((List<?>) panel.findControllerById("accounts").getModel().getValue("tableData")).size();
			}
		}, 0) - 1;
		user("accounts", 39, values("row", row, "col", 1, "data", "7.50", "changedFocus", Boolean.FALSE), null);
		shows("7.50", new Callable<Object>() {
			public Object call() {
				return ((String[]) ((List<?>) panel.findControllerById("accounts").getModel().getValue("tableData")).get(row))[1];
			}
		});
	}

	@Test
	void buttonsFlowPadsTheNameOnTheServer() throws Exception {
		// names the server does not hold yet: typed, they reach its flow with the button's request
		String[][] names = { { "张三", "张三****" }, { "Zhou Xiaoming", "Zhou Xiaom" } };
		for (final String[] name : names) {
			user("custName", 39, values(), new Runnable() {
				public void run() {
					((cn.com.drabevia.adore.widget.Text) widget("custName")).setText(name[0]);
				}
			});
			shows(name[0], data("CustName"));
			user("pad", 38, values(), null);
			shows(name[1], state("pad", "text"));
			assertEquals(name[1], dataModel().get("Padded"));
		}
	}

	/** The user types the text into the text field. */
	private static void type(final String id, final String text) throws Exception {
		user(id, 39, values(), new Runnable() {
			public void run() {
				((cn.com.drabevia.adore.widget.Text) widget(id)).setText(text);
			}
		});
	}

	/** The name that the server's flow pads next: typed, it reaches the flow with its request. */
	private static void name(String name) throws Exception {
		type("custName", name);
		shows(name, data("CustName"));
	}

	@Test
	void finishedRecordingRunsItsFlow() throws Exception {
		name("Rec");
		user("recorder", 52, values("blob", new JSONArray(Arrays.<Object>asList(82, 73, 70, 70))), null);
		shows("Rec*******", data("Padded"));
	}

	@Test
	void amountMovedIntoAnotherBandRunsItsFlowAlsoWhenClearedOrHalfTyped() throws Exception {
		// amount, name, padded name: 50 (below 100), cleared (no band), a lone sign (still no band:
		// no flow), 150 (from 100)
		String[][] steps = { { "50", "One", "One*******" }, { "", "Two", "Two*******" }, { "-", "Six", "Two*******" },
				{ "150", "Ten", "Ten*******" } };
		for (String[] step : steps) {
			name(step[1]);
			type("amount", step[0]);
			shows(step[0], model("amount", "text"));
			shows(step[2], data("Padded"));
		}
	}

	@Test
	void fieldsWithoutAMaximumLengthAnswerNoLimit() throws Exception {
		// none of these sets maxLength: each answers 0, the "no limit" that TextFeature reads for it
		for (String id : new String[] { "custName", "note", "account" }) {
			Object result = AdoreClientTest.command(panel, new Command().name("ControllerCallMethod").parameter("controllerId", id)
					.parameter("methodName", "getMaxLength"));
			assertTrue(result instanceof CommandResult, id + ": " + result);
			assertEquals(0, ((CommandResult) result).getMore().get("result"), id);
		}
	}

	@Test
	void imageOfTheViewerIsShown() throws Exception {
		shows(Arrays.asList("http://branch/logo.png"), state("pictures", "images"));
	}

	/** Columns added and removed as a flow does it keep their ids, the rows' data and the others. */
	@Test
	void tableColumnsAddedAndRemovedKeepIdsAndData() throws Exception {
		final TableView accounts = (TableView) panel.findControllerById("accounts").getView();
		Object[] seen = (Object[]) onDisplay(new Callable<Object>() {
			public Object call() throws Exception {
				accounts.addColumn(0, values("id", "tmp", "alignment", "居中", "fillData", "x"));
				accounts.addColumn(-1, values("id", "pic", "editor", "image"));
				int row = accounts.getRowCount();
				// fewer values than columns, the image column beyond them
				accounts.addRow(row, Arrays.asList("t", "6222009"));
				Object[] seen = { accounts.getColumnIndexById("tmp"), null, null, null };
				accounts.removeColumn(3);
				accounts.removeColumn(0);
				seen[1] = accounts.getContent(row, 0);
				accounts.addColumn(0, values("id", "a"));
				accounts.addColumn(1, values("id", "b"));
				accounts.removeColumns(Arrays.asList(0, 9));
				seen[2] = accounts.getAllColumnEditor().size();
				accounts.removeColumns(Arrays.asList(1, 0));
				seen[3] = accounts.getColumnIndexById("acct") + "," + accounts.getContent(row, 0);
				accounts.removeRow(row);
				return seen;
			}
		});
		assertEquals(Arrays.asList(0, "6222009", 4, "0,6222009"), Arrays.asList(seen));
	}

	@Test
	void ofdReaderLoadsItsViewerPage() throws Exception {
		shows("file://" + new File(app, "interface/www/lib/OFDLib/ofdview.html").getPath(), state("ofd", "url"));
	}
}
