package cn.com.drabevia.ab.a4.client.gui.adore.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.com.drabevia.ab.a4.client.gui.adore.AdoreClientTest;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.TableColumnInfo;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Button;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Text;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.table.Table;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The dialog that shows a table row of the sample panel (demo/features.abf, its table "accounts")
 * field by field, with previous and next buttons.
 */
class TableEditDialogTest {

	private static DomainPanel panel;

	@BeforeAll
	static void start() throws Exception {
		AdoreClientTest.start("/demo/features.tad");
		panel = AdoreClientTest.panel("accounts");
	}

	@Test
	void nextRowKeepsTheFieldsAndShowsTheNextRow() throws Exception {
		final IController accounts = panel.findControllerById("accounts");
		final Table table = (Table) accounts.getView().getControl();
		List<List<String>> rows = Arrays.asList(Arrays.asList("6222101", "1.00"), Arrays.asList("6222102", "2.00"));
		AdoreClientTest.command(panel, new Command().name("ControllerCallMethod").parameter("controllerId", "accounts")
				.parameter("methodName", "addRows").parameter("methodArgs", Collections.singletonList(rows)));
		long deadline = System.currentTimeMillis() + 30000;
		while (table.getRowCount() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		final Object[] seen = new Object[4];
		AdoreDisplay.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					// the sample's columns give no width, and a column of width 0 gets no field
					for (TableColumnInfo column : (TableColumnInfo[]) accounts.getModel().getValue("columns_info")) {
						column.setWidth(100);
					}
					int row = table.getRowCount() - 2;
					table.setSelection(new int[] { row });
					TableEditDialog dialog = new TableEditDialog(accounts, "", null);
					Field field = TableEditDialog.class.getDeclaredField("domainPane");
					field.setAccessible(true);
					Composite pane = (Composite) field.get(dialog);
					seen[0] = pane.getChildren().size();
					for (Widget child : pane.getChildren()) {
						if (child instanceof Button && "下一条".equals(((Button) child).getText())) {
							child.notifyEvent(38, new JSONObject());
						}
					}
					seen[1] = pane.getChildren().size();
					seen[2] = table.getItem(row + 1).getText(0);
					Widget first = pane.getChildren().get(0);
					seen[3] = first instanceof Text ? ((Text) first).getText() : first;
					for (Widget child : pane.getChildren()) {
						if (child instanceof Button && "退出".equals(((Button) child).getText())) {
							child.notifyEvent(38, new JSONObject());
						}
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		assertEquals(seen[0], seen[1]);
		assertEquals(seen[2], seen[3]);
	}
}
