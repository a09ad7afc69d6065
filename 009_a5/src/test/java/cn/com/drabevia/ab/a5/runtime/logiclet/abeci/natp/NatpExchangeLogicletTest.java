package cn.com.drabevia.ab.a5.runtime.logiclet.abeci.natp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.boot.context.properties.ConfigurationPropertiesBindingPostProcessor;
import org.springframework.cloud.context.scope.refresh.RefreshScope;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import cn.com.drabevia.ab.a5.abeci.config.NatpProperties;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;

/**
 * NATP: the logiclet packs the trade info, finds the server of its group from the
 * cn.com.drabevia.natp settings, exchanges with a loopback NATP peer and returns the answer's fields.
 */
class NatpExchangeLogicletTest {

	/**
	 * Loopback NATP peer: reads one request (length, version, trade/template/reserve codes, name/value
	 * pairs) and answers the trade code and each name with its value upper-cased.
	 */
	private static Thread peer(ServerSocket server, AtomicReference<String> header) {
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				DataInputStream req = new DataInputStream(new java.io.ByteArrayInputStream(body));
				int version = req.readShort();
				String trade = read(req);
				String template = read(req);
				String reserve = read(req);
				header.set(version + "/" + trade + "/" + template + "/" + reserve);
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(answer);
				write(out, "trade");
				write(out, trade);
				while (req.available() > 0) {
					write(out, read(req));
					write(out, read(req).toUpperCase());
				}
				DataOutputStream sock = new DataOutputStream(s.getOutputStream());
				sock.writeInt(answer.size());
				answer.writeTo(sock);
				sock.flush();
			} catch (Exception e) {
				header.set("peer failed: " + e);
			}
		});
		t.start();
		return t;
	}

	private static String read(DataInputStream in) throws Exception {
		byte[] b = new byte[in.readShort()];
		in.readFully(b);
		return new String(b, "GBK");
	}

	private static void write(DataOutputStream out, String s) throws Exception {
		byte[] b = s.getBytes("GBK");
		out.writeShort(b.length);
		out.write(b);
	}

	@Test
	@SuppressWarnings("unchecked")
	void exchangeWithGroupServer() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			Map<String, Object> props = new HashMap<String, Object>();
			props.put("cn.com.drabevia.natp[0].groupName", "core");
			// The first server is down; the finder goes on to the second.
			props.put("cn.com.drabevia.natp[0].servers[0]", "127.0.0.1:1");
			props.put("cn.com.drabevia.natp[0].servers[1]", "127.0.0.1:" + server.getLocalPort());
			props.put("cn.com.drabevia.natp[0].timeout", "5000");
			ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", props));
			ConfigurationPropertiesBindingPostProcessor.register(ctx);
			ctx.registerBean("refreshScope", RefreshScope.class);
			ctx.register(ApplicationContextProvider.class, NatpProperties.class);
			ctx.refresh();

			AtomicReference<String> header = new AtomicReference<String>();
			Thread peer = peer(server, header);

			Map<String, Object> transInfo = new LinkedHashMap<String, Object>();
			transInfo.put("acct", "abc");
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("name", "张三");
			transInfo.put("rows", Arrays.asList(row));
			Map<String, Object> in = new HashMap<String, Object>();
			in.put("natpVersion", 2);
			in.put("transCode", "T100");
			in.put("templateCode", "M1");
			in.put("reservedCode", "R");
			in.put("transInfo", transInfo);
			in.put("groupName", "core");

			AtomicReference<ProcessResult> result = new AtomicReference<ProcessResult>();
			AtomicReference<Throwable> error = new AtomicReference<Throwable>();
			new NatpExchangeLogiclet().call(in, new Callback<ProcessResult>(new IExceptionHandler() {
				public void handleException(Throwable t) {
					error.set(t);
				}
			}) {
				public void call(ProcessResult r) {
					result.set(r);
				}
			});
			peer.join(5000);

			assertNull(error.get());
			assertEquals("2/T100/M1/R", header.get());
			Map<String, Object> answer = (Map<String, Object>) result.get().getOutArgMap().get("result");
			assertEquals(Arrays.asList("T100"), answer.get("trade"));
			assertEquals(Arrays.asList("ABC"), answer.get("acct"));
			assertEquals(Arrays.asList("张三"), answer.get("name"));
		}
	}

	@Test
	void unknownGroupEndsInException() {
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			ctx.registerBean("refreshScope", RefreshScope.class);
			ctx.register(ApplicationContextProvider.class, NatpProperties.class);
			ctx.refresh();
			Map<String, Object> in = new HashMap<String, Object>();
			in.put("natpVersion", 1);
			in.put("transInfo", new HashMap<String, Object>());
			in.put("groupName", "none");
			AtomicReference<Throwable> error = new AtomicReference<Throwable>();
			new NatpExchangeLogiclet().call(in, new Callback<ProcessResult>(new IExceptionHandler() {
				public void handleException(Throwable t) {
					error.set(t);
				}
			}) {
				public void call(ProcessResult r) {
				}
			});
			assertTrue(error.get().getMessage().contains("none"));
		}
	}
}
