package cn.com.drabevia.ab.trade.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.task.EquinoxHost;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.monitor.ITradeMonitor;
import cn.com.drabevia.ab.trade.monitor.TradeMonitorEvent;
import cn.com.drabevia.ab.trade.monitor.TradeMonitorPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A trade's store data, and the teller information it falls back to. A failed trade step is
 * reported to the trade monitors.
 */
class TradeContainerTest {

	private static EquinoxHost host;

	@BeforeAll
	static void startRuntime(@TempDir File area) throws Exception {
		// TradeContainer reads its preference keys from the platform when it loads.
		host = new EquinoxHost(area);
		host.installPlatform();
		host.start("org.eclipse.equinox.common", "org.eclipse.core.jobs", "org.eclipse.equinox.registry",
				"org.eclipse.equinox.preferences", "org.eclipse.core.contenttype", "org.eclipse.equinox.app",
				"org.eclipse.core.runtime");
	}

	@AfterAll
	static void stopRuntime() throws Exception {
		host.stop();
	}

	@Test
	void anAbsentKeyOfATradeWithoutOidIsEmpty() {
		TradeContainer container = new TradeContainer(null);
		container.setTradeData(new TradeData());
		assertEquals("", container.getStoreData("G_ROLE"));
	}

	@Test
	void aTellerWhoseInfoIsClearedOrRemovedIsNoLongerLoggedIn() {
		Map<String, String> info = new HashMap<String, String>();
		info.put("G_TELLER", "T9");
		TellerInfoBox.setTellerInfo("oid9", "view9", info);
		assertTrue(TellerInfoBox.isTellerExist("T9"));
		TellerInfoBox.clearTellerInfo("oid9");
		assertFalse(TellerInfoBox.isTellerExist("T9"));

		TellerInfoBox.setTellerInfo("oid9", "view9", new HashMap<String, String>(info));
		TellerInfoBox.removeTellerInfo("oid9", "view9");
		assertFalse(TellerInfoBox.isTellerExist("T9"));
	}

	/** A trade whose step fails. */
	public static class FailingTrade extends Trade {
		public void fail() {
			throw new IllegalStateException("broken");
		}
	}

	@Test
	void aRegisteredMonitorHearsOfAFailedStep() {
		TradeContainer container = new TradeContainer(null);
		container.setTradeData(new TradeData());
		Trade trade = new FailingTrade();
		trade.setContainer(container);
		container.setTrade(trade);
		final List<Throwable> heard = new ArrayList<Throwable>();
		ITradeMonitor monitor = new ITradeMonitor() {
			public void handleEvent(TradeMonitorEvent event) {
				heard.add(event.throwable);
			}
		};
		TradeMonitorPlugin.getDefault().addMonitor(monitor);
		try {
			container.reflectCallMethod("fail");
		} finally {
			TradeMonitorPlugin.getDefault().removeMonitor(monitor);
		}
		assertEquals(1, heard.size());
		assertEquals("broken", heard.get(0).getMessage());
	}
}
