package cn.com.drabevia.ab.trade.core.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import cn.com.drabevia.ab.trade.core.IDeviceManager;
import cn.com.drabevia.ab.trade.core.ITradeContainer;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.device.IPrinter;

class FmtUtilTest {

	/** Ejected sheets, each as its rows joined by newlines. */
	private final List<String> sheets = new ArrayList<String>();
	private List<StringBuilder> rows = new ArrayList<StringBuilder>();
	private int row;

	/** A printer whose sheet reports its end once the head reaches row 6. */
	private IPrinter printer() {
		return (IPrinter) Proxy.newProxyInstance(IPrinter.class.getClassLoader(), new Class[] {IPrinter.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "print":
						for (char c : ((String) args[0]).toCharArray()) {
							while (rows.size() <= row)
								rows.add(new StringBuilder());
							if (c == '\n')
								row++;
							else
								rows.get(row).append(c);
						}
						return null;
					case "setVerticalLocation":
						row = (Integer) args[0];
						return null;
					case "getPrinterStatus":
						return row >= 6 ? "status_warning_doc_all_in" : "";
					case "checkPaper":
						return "";
					case "eject":
						List<String> sheet = new ArrayList<String>();
						for (StringBuilder r : rows)
							sheet.add(r.toString());
						sheets.add(String.join("\n", sheet));
						rows = new ArrayList<StringBuilder>();
						row = 0;
						return null;
					default:
						return null;
					}
				});
	}

	private Trade trade() {
		IPrinter printer = printer();
		IDeviceManager devices = (IDeviceManager) Proxy.newProxyInstance(IDeviceManager.class.getClassLoader(),
				new Class[] {IDeviceManager.class}, (proxy, method, args) -> printer);
		Trade trade = new Trade() {
			@Override
			public String pushInfo(String prompt, boolean maxTime) {
				return "";
			}
		};
		trade.setContainer((ITradeContainer) Proxy.newProxyInstance(ITradeContainer.class.getClassLoader(),
				new Class[] {ITradeContainer.class}, (proxy, method, args) -> {
					if (method.getName().equals("getDeviceManager")) {
						return devices;
					}
					throw new UnsupportedOperationException(method.getName());
				}));
		return trade;
	}

	@Test
	void plainAutomaticPagingBreaksEverySheet() throws Exception {
		FmtUtil.printFmtDefault(trade(), "L1\nL2\nL3\nL4\nL5\nL6\nL7\nL8\nL9\nL10\nL11\nL12\n", 0, 0, "H\n", true,
				false, false, true, "P", "", -1, -1, null, null);
		assertEquals(Arrays.asList("L1\nL2\nL3\nL4\nL5\nL6\nP1", "H\nL7\nL8\nL9\nL10\nL11\nP2",
				"H\nL12\n\n\n\n\nP3"), sheets);
	}

	@Test
	void pageNumberAfterAClosedBlockStaysOnTheFooterRow() throws Exception {
		FmtUtil.printFmt3(trade(), "A^s\nB\nC^z\nD\nE\n", 4, "H\n", true, true, false, true, -1, -1, null, null);
		assertEquals("A\nB\nC\nD\n\t\t\t\t\t\t\t\t第1页", sheets.get(0));
	}
}
