package cn.com.drabevia.ab.a5.runtime.logiclet;

import static cn.com.drabevia.ab.a5.runtime.logiclet.LogicletServer.invoke;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;

/** Cache, env/net/log, message push and async logiclets called by name on the started runtime. */
class RuntimeLogicletsTest {

	@BeforeAll
	static void start() throws Exception {
		LogicletServer.start();
	}

	@Test
	void cacheLogiclets() throws Throwable {
		invoke("LoadCache", "branch-rates", "v7", Collections.singletonMap("usd", "7.1"));
		assertEquals(Collections.singletonMap("usd", "7.1"), invoke("ReadCache", "branch-rates").get("data"));
		assertEquals("v7", invoke("ReadCacheStamp", "branch-rates").get("stamp"));
		assertThrows(IllegalArgumentException.class, () -> invoke("LoadCache", "x", null, "data"));
	}

	@Test
	void envNetAndLogLogiclets() throws Throwable {
		assertEquals(System.getenv("PATH"), invoke("GetEnv", "PATH").get("envValue"));
		assertThrows(IllegalArgumentException.class, () -> invoke("GetEnv", ""));
		assertEquals(InetAddress.getLocalHost().getHostName(), invoke("GetHostName").get("hostName"));
		assertNull(invoke("LogUtil", "Info", "logged by the LogUtil logiclet"));
		assertThrows(NullPointerException.class, () -> invoke("LogUtil", "Info", null));
	}

	/** The push service (a loopback HTTP server here) answers with a code: 200 is success. */
	@Test
	void pushMessageLogicletPostsTheMessageAndTakesTheEndByTheAnswer() throws Throwable {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		AtomicReference<String> received = new AtomicReference<String>();
		server.createContext("/push", exchange -> {
			received.set(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
			int code = received.get().contains("refuse") ? 500 : 200;
			byte[] answer = ("{\"code\":" + code + ",\"message\":\"done\"}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		System.setProperty("agree.runtime.messageUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/push");
		try {
			ProcessResult sent = LogicletServer.call("PushMessage", "message", Collections.singletonMap("text", "branch closed"));
			assertEquals("success", sent.getEnd());
			assertEquals("branch closed", JSON.parseObject(received.get()).getString("text"));
			assertEquals(200, JSON.parseObject((String) sent.getOutArgMap().get("result")).getIntValue("code"));
			assertEquals("fail", LogicletServer.end("PushMessage", "message", Collections.singletonMap("text", "refuse")));
		} finally {
			System.clearProperty("agree.runtime.messageUrl");
			server.stop(0);
		}
	}

	/** A POST without a header map is sent with the default headers only. */
	@Test
	void callServicePostsWithoutCallerHeaders() throws Throwable {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/svc", exchange -> {
			byte[] answer = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/svc";
			Map<?, ?> response = (Map<?, ?>) invoke("CallService", "POST", "Restful", url, null, Collections.singletonMap("k", "v")).get("response");
			assertEquals(200, response.get("responseCode"));
			assertEquals(Collections.singletonMap("ok", true), response.get("resultMsg"));
		} finally {
			server.stop(0);
		}
	}

	/** A GET step closes its client, so the connection it kept alive is closed once the step ends. */
	@Test
	void callServiceGetClosesItsConnection() throws Throwable {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			String url = "http://127.0.0.1:" + server.getLocalPort() + "/svc";
			FutureTask<Object> call = new FutureTask<Object>(() -> {
				try {
					return invoke("CallService", "GET", "Restful", url, null, null).get("response");
				} catch (Throwable e) {
					return e;
				}
			});
			new Thread(call).start();
			try (Socket socket = server.accept()) {
				socket.setSoTimeout(10000);
				BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
				while (!request.readLine().isEmpty()) {
				}
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.US_ASCII));
				assertEquals("ok", ((Map<?, ?>) call.get(10, TimeUnit.SECONDS)).get("resultMsg"));
				assertEquals(-1, request.read());
			}
		}
	}

	/** An LFC of the workspace run in the background of a trade; its result read by key. */
	@Test
	void asyncLogicletsRunAnLfcAndGiveItsResult() throws Throwable {
		Context trade = Context.getBase().createChild("async-trade");
		AtomicReference<Object> one = new AtomicReference<Object>();
		AtomicReference<Object> all = new AtomicReference<Object>();
		AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		Context.run(trade, () -> {
			try {
				Map<String, Object> args = new HashMap<String, Object>(Collections.singletonMap("account", "77"));
				invoke("AsyncExecuteLFC", "/s/t/pad.lfc", args, 5000, "pad");
				invoke("AsyncExecuteLFC", "/s/t/missing.lfc", args, 5000, "missing");
				one.set(invoke("GetAsyncTaskResult", "pad", 5000).get("result"));
				all.set(invoke("GetAllAsyncTaskResult", 5000).get("result"));
				invoke("GetAsyncTaskResult", "unknown", 0);
			} catch (Throwable t) {
				error.set(t);
			}
		});
		assertEquals(Collections.singletonMap("padded", "0000000077"), one.get());
		Map<?, ?> results = (Map<?, ?>) all.get();
		assertEquals(one.get(), results.get("pad"));
		assertEquals("exception", ((Map<?, ?>) results.get("missing")).get("errorType"));
		assertFalse(error.get() == null, "an unknown key is an error");
		trade.dispose();
	}
}
