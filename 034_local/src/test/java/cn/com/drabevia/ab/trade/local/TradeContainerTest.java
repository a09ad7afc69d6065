package cn.com.drabevia.ab.trade.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.task.EquinoxHost;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A trade's store data, and the teller information it falls back to.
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
}
