package cn.com.drabevia.ab.trade.local.device;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.task.EquinoxHost;
import cn.com.drabevia.ab.trade.local.TradeBreakException;
import cn.com.drabevia.ab.trade.local.TradeContainer;
import cn.com.drabevia.ab.trade.local.TradeData;

import java.io.EOFException;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A device proxy turns each call into an issue to the client's trade issue listener.
 */
class TradeDeviceTest {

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

	/** Records callDevice calls and answers with the given reply, or ends the stream. */
	private static ITradeIssueListener client(final List<Object[]> calls, final String reply) {
		return (ITradeIssueListener) Proxy.newProxyInstance(TradeDeviceTest.class.getClassLoader(),
				new Class<?>[] { ITradeIssueListener.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if ("callDevice".equals(method.getName())) {
							calls.add(args);
							if (reply == null) {
								throw new EOFException();
							}
							return reply;
						}
						return null;
					}
				});
	}

	private static TradeContainer container(ITradeIssueListener client) {
		TradeData data = new TradeData();
		data.setTradeListener(client);
		TradeContainer container = new TradeContainer(null);
		container.setTradeData(data);
		return container;
	}

	private static TradeAtmPin pinPad(ITradeIssueListener client) {
		return new TradeAtmPin(container(client), client);
	}

	@Test
	void deviceCallIsIssuedUnderTheDeviceName() throws Exception {
		List<Object[]> calls = new ArrayList<Object[]>();
		TradeAtmPin pin = pinPad(client(calls, "0"));

		assertEquals(0, pin.PINImportKey("k1", "k0", "v", 3, (short) 5));
		assertEquals(0, pin.PINClose());

		assertEquals(2, calls.size());
		assertEquals("atm_pin", calls.get(0)[0]);
		assertArrayEquals(new String[] { "PINImportKey", "k1", "k0", "v", "3", "5" }, (String[]) calls.get(0)[1]);
		assertArrayEquals(new String[] { "PINClose" }, (String[]) calls.get(1)[1]);
	}

	@Test
	void cardReaderOpenExSendsItsOwnCommand() throws Exception {
		List<Object[]> calls = new ArrayList<Object[]>();
		ITradeIssueListener client = client(calls, "0");

		assertEquals(0, new TradeAtmMoto(container(client), client).MOTOOpenEx(1));
		assertArrayEquals(new String[] { "MOTOOpenEx", "1" }, (String[]) calls.get(0)[1]);
	}

	@Test
	void clientGoneEndsTheTrade() {
		TradeAtmPin pin = pinPad(client(new ArrayList<Object[]>(), null));
		assertThrows(TradeBreakException.class, () -> pin.PINOpenEx(1));
	}
	@Test
	void timedCallsSendTheirTimedCommandWithTheTimeout() throws Exception {
		List<Object[]> calls = new ArrayList<Object[]>();
		ITradeIssueListener client = client(calls, "0");

		assertEquals(0, new TradeAtmCmd(container(client), client).CDMLockEx(30));
		assertEquals(0, new TradeAtmRptr(container(client), client).RPTRPrintEx("text", 4, 30));
		assertEquals(0, new TradeAtmMoto(container(client), client).MOTOEjectEx(30));

		assertArrayEquals(new String[] { "CDMLockEx", "30" }, (String[]) calls.get(0)[1]);
		assertArrayEquals(new String[] { "RPTRPrintEx", "text", "4", "30" }, (String[]) calls.get(1)[1]);
		assertArrayEquals(new String[] { "MOTOEjectEx", "30" }, (String[]) calls.get(2)[1]);
	}
}
