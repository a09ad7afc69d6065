package cn.com.drabevia.ab.a5.runtime.runtask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.SessionData;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.sdk.ProcessEngine;
import cn.com.drabevia.ab.a5.runtime.sdk.RequestDataMap;
import cn.com.drabevia.ab.a5.runtime.service.handler.ResponseResult;
import cn.com.drabevia.adps.AdpsInstance;
import cn.com.drabevia.stubs.abpm.AbpmServer;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.MapPropertySource;

/** The task-step process ("index") driven against the ABPM stand-in, one call per submitted step. */
public class TaskStepProcessEngineTest {

	private static AbpmServer abpm;
	private static HttpServer messageServer;
	private static final List<String> messages = new CopyOnWriteArrayList<String>();
	private static GenericApplicationContext spring;

	@BeforeAll
	static void start() throws Exception {
		abpm = new AbpmServer();
		abpm.define("m:t", Arrays.asList(
				new AbpmServer.Task("task1", Collections.singletonList(new AbpmServer.Step("s1", "fill in", "A"))),
				new AbpmServer.Task("task2", Collections.singletonList(new AbpmServer.Step("s2", "approve", "A")))));
		abpm.define("m:r", Collections.singletonList(
				new AbpmServer.Task("task1", Collections.singletonList(new AbpmServer.Step("r1", "fetch", "R")))));
		String abpmUrl = abpm.start();

		messageServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		messageServer.createContext("/msg", ex -> {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
			}
			messages.add(new String(buf.toByteArray(), StandardCharsets.UTF_8));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		messageServer.start();

		Map<String, Object> props = new HashMap<String, Object>();
		props.put("ABPM.url", abpmUrl);
		props.put("agree.runtime.messageUrl", "http://127.0.0.1:" + messageServer.getAddress().getPort() + "/msg");
		spring = new GenericApplicationContext();
		spring.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", props));
		spring.registerBean(AdpsInstance.class);
		spring.refresh();
		new ApplicationContextProvider().setApplicationContext(spring);
	}

	@AfterAll
	static void stop() {
		abpm.stop();
		messageServer.stop(0);
		spring.close();
	}

	/** Runs the task-step LFC once in the session, as TradeServer runs "index"; gives its error or null. */
	private static Throwable submit(final Context session) throws Exception {
		final CompletableFuture<Throwable> done = new CompletableFuture<Throwable>();
		new LogicRealmTask(new LogicRealm("index", session), "index", new Runnable() {
			public void run() {
				LogicRealmTask sub = LogicRealmTask.getCurrent().startSub(new Runnable() {
					public void run() {
						done.complete(LogicRealmTask.getCurrent().getLocal(Throwable.class));
					}
				});
				sub.hook(new Runnable() {
					public void run() {
						try {
							new ProcessEngine().performLFCStart(TaskStepProcessEngine.class);
						} catch (Exception e) {
							LogicRealmTask.getCurrent().end(e);
						}
					}
				});
			}
		}).schedule();
		return done.get(20, TimeUnit.SECONDS);
	}

	@Test
	void startsProcessThenContinuesItStepByStep() throws Exception {
		Context session = Context.getBase().getSub("taskstep", true);
		SessionData sessionData = new SessionData();
		sessionData.getSessionMeta().setModuleName("m");
		sessionData.getSessionMeta().setTradeName("t");
		sessionData.getSessionMeta().setSessionID("S1");
		// the step key the client sends (X-ABX-StepKey) with its first call
		sessionData.getSessionMeta().setStepKey("apply");
		sessionData.getSessionMeta().getTradeMember().put("teller1", "A");
		session.set(SessionData.class, sessionData);
		session.set(RequestDataMap.class, new RequestDataMap());
		session.set(ResponseResult.class, new ResponseResult());

		assertNull(submit(session));
		assertEquals("1-0", sessionData.getServiceResult().getTaskId());
		assertEquals("s1", sessionData.getSessionMeta().getStepKey());
		assertEquals(1, messages.size());
		assertTrue(messages.get(0).contains("fill in"), messages.get(0));
		assertNotNull(spring.getBean(AdpsInstance.class).get("S1", String.class));

		// the client submits step s1, the last of task1: the process goes on to task2
		assertNull(submit(session));
		assertEquals("1-1", sessionData.getServiceResult().getTaskId());
		assertEquals("s2", sessionData.getSessionMeta().getStepKey());
		assertEquals(2, messages.size());
		assertTrue(messages.get(1).contains("approve"), messages.get(1));

		// a process whose first step runs on the R end, whose record document is missing
		Context rcdSession = Context.getBase().getSub("taskstep-rcd", true);
		SessionData rcdData = new SessionData();
		rcdData.getSessionMeta().setModuleName("m");
		rcdData.getSessionMeta().setTradeName("r");
		rcdData.getSessionMeta().setSessionID("S2");
		rcdData.getSessionMeta().setStepKey("apply");
		rcdSession.set(SessionData.class, rcdData);
		rcdSession.set(RequestDataMap.class, new RequestDataMap());
		rcdSession.set(ResponseResult.class, new ResponseResult());
		assertNotNull(submit(rcdSession));
		assertEquals("10003", rcdData.getSessionErrorInfo().getErrorCode());
	}
}
