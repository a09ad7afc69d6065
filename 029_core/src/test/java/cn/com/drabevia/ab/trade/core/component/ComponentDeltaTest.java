package cn.com.drabevia.ab.trade.core.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.task.EquinoxHost;
import cn.com.drabevia.ab.trade.core.ITradeContainer;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.exception.ChildDepthException;

class ComponentDeltaTest {

	static class SampleTrade extends Trade {
	}

	/** A trade whose container merges each delta into its component data at once, as the local one does. */
	private static Trade trade() {
		Map<String, Map> data = new HashMap<String, Map>();
		SampleTrade trade = new SampleTrade();
		trade.setContainer((ITradeContainer) Proxy.newProxyInstance(ITradeContainer.class.getClassLoader(),
				new Class[] {ITradeContainer.class}, (proxy, method, args) -> {
					if (method.getName().equals("delta")) {
						IDelta delta = (IDelta) args[0];
						delta.merge(data.computeIfAbsent(delta.getComponentId(), k -> new HashMap()));
						return null;
					}
					if (method.getName().equals("getComponentProperty")) {
						Map m = data.get(args[0]);
						return m == null ? null : m.get(args[1]);
					}
					throw new UnsupportedOperationException(method.getName());
				}));
		return trade;
	}

	@Test
	void dateTextWithoutFormatUsesYearMonthDay() throws Exception {
		DateText date = new DateText(trade(), "date1");
		date.setDate(new SimpleDateFormat("yyyyMMdd").parse("20240305"));
		assertEquals("2024-03-05", date.getText());
		assertEquals("20240305", new SimpleDateFormat("yyyyMMdd").format(date.getDate()));
	}

	@Test
	void multiLineTextReturnsEachLineWhole() {
		MultiLineText text = new MultiLineText(trade(), "memo");
		text.setText("first\n\nx\nlast");
		assertEquals("first", text.getLine(0));
		assertEquals("", text.getLine(1));
		assertEquals("x", text.getLine(2));
		assertEquals("last", text.getLine(3));
	}

	@Test
	void treeNodeKeepsItsColoursWhenItsTextChanges() throws Exception {
		TreeNode node = new Tree(trade(), "tree1").getRootNode().addChild("a", null, "v");
		node.setColor("red", "blue");
		node.setText("b");
		assertEquals("b", node.getText());
		assertEquals("red", node.getForeground());
		assertEquals("blue", node.getBackground());
	}

	@Test
	void textFieldsWithoutAMaxLengthReadZero() {
		assertEquals(0, new LabelTextField(trade(), "name").getMaxLength());
		assertEquals(0, new TextField(trade(), "name").getMaxLength());
		assertEquals(0, new PasswordField(trade(), "name").getMaxLength());
		assertEquals(0, new DoubleInputText(trade(), "name").getMaxLength());
	}

	@Test
	void shelfTreeAndMenuEntriesAtTheDeepestLevelRefuseAChildWithoutAddingIt() throws Exception {
		ShelfCategoryEntry entry = new Shelf(trade(), "shelf1").addChild("c", null, "c").addChild("e", null, "e");
		while (entry.getPath().split("/").length < 10) {
			entry = entry.addChild("e", null, "e");
		}
		ShelfCategoryEntry deepest = entry;
		assertThrows(ChildDepthException.class, () -> deepest.addChild("x", null, "x"));
		assertEquals(0, deepest.getChildren().length);

		TreeNode node = new Tree(trade(), "tree1").getRootNode();
		while (node.getPath().split("/").length < 10) {
			node = node.addChild("e", null, "e");
		}
		TreeNode deepestNode = node;
		assertThrows(ChildDepthException.class, () -> deepestNode.addChild("x", null, "x"));
		assertEquals(0, deepestNode.getChildren().length);

		MenuItem item = new Menu(trade(), "menu1").getRootNode();
		while (item.getPath().split("/").length < 10) {
			item = item.addChild("e", null, "e");
		}
		MenuItem deepestItem = item;
		assertThrows(ChildDepthException.class, () -> deepestItem.addChild("x", null, "x"));
		assertEquals(0, deepestItem.getChildren().length);
	}

	@Test
	void textFieldDigitsOfATextLongerThanItsMask(@TempDir File area) throws Exception {
		// getDigits reads the requisite switch from the platform's preferences.
		EquinoxHost host = new EquinoxHost(area);
		host.installPlatform();
		host.start("org.eclipse.equinox.common", "org.eclipse.core.jobs", "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences",
				"org.eclipse.core.contenttype", "org.eclipse.equinox.app", "org.eclipse.core.runtime");
		try {
			TextField field = new TextField(trade(), "amount");
			field.setPicture("8\"9.99\"");
			field.setText("0001.50");
			assertEquals("1.50", field.getValue());
			assertEquals("150", field.getDigits());
		} finally {
			host.stop();
		}
	}
}
