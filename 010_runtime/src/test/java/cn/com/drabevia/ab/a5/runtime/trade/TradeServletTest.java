package cn.com.drabevia.ab.a5.runtime.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.data.JSONData;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.LogicletRegistry;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

/** An InvokeRequest posted to the trade servlet runs a logiclet and is answered with its result and data-model delta. */
public class TradeServletTest {

	private static Server jetty;
	private static String url;
	private static GenericApplicationContext spring;

	/** Greets by name, in its result and in the trade's data model. */
	public static class Greet implements ILogiclet {
		@Override
		public void call(Map<String, Object> argMap, Callback<ProcessResult> cb) {
			String greeting = "hello " + argMap.get("name");
			Context.getCurrent().get(DataModel.class).set("greeting", greeting);
			cb.call(new ProcessResult(ProcessResult.END_SUCCESS).put("greeting", greeting));
		}
	}

	@BeforeAll
	static void start() throws Exception {
		spring = new GenericApplicationContext();
		spring.refresh();
		new ApplicationContextProvider().setApplicationContext(spring);
		LogicletRegistry registry = new LogicletRegistry();
		registry.registerInstance("Greet", new Greet());
		Context.getBase().set(LogicletRegistry.class, registry);

		jetty = new Server(0);
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		handler.addServlet(new ServletHolder(new TradeServlet(new TradeServer())), "/trade");
		jetty.setHandler(handler);
		jetty.start();
		url = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/trade";
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
		spring.close();
	}

	private static String post(String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	void invokeRequestRunsLogicletAndAnswersWithItsDelta() throws Exception {
		InvokeRequest request = new InvokeRequest();
		request.setSubSession("s1");
		request.setName("Greet");
		request.setInvokeId(1);
		Map<String, Object> inArgs = new HashMap<String, Object>();
		inArgs.put("name", "teller");
		request.setInArgMap(inArgs);

		Object answer = JSONData.fromString(post(new JSONData(request).toString())).loadObject();

		assertTrue(answer instanceof InvokeResponse, String.valueOf(answer));
		InvokeResponse response = (InvokeResponse) answer;
		assertNull(response.getError());
		assertEquals(1, response.getInvokeId());
		assertEquals("success", response.getEnd());
		assertEquals("hello teller", response.getOutArgMap().get("greeting"));
		assertEquals("hello teller", response.getDelta().getNewValue("greeting"));
	}
}
