package cn.com.drabevia.ab.trade.core.component;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.trade.core.ITradeContainer;
import cn.com.drabevia.ab.trade.core.Trade;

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
}
