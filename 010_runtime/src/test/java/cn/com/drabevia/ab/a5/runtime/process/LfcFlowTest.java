package cn.com.drabevia.ab.a5.runtime.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceFactory;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThread;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.realm.process.LogicletException;
import cn.com.drabevia.ab.a5.runtime.realm.process.ProcessException;
import cn.com.drabevia.ab.a5.runtime.sdk.ResponseDataMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A logic flow of three logiclets with a gate, parsed from the workspace and run by the process
 * engine through the LFC adapter, as the trade server starts it.
 */
public class LfcFlowTest {

	private static final String FLOW = "/m/t/flow.lfc";

	@BeforeAll
	static void start() throws Exception {
		FlowRuntime.main(new String[0]);
	}

	private static Object run(String session, Map<String, Object> inArgs) throws Exception {
		return run(session, FLOW, inArgs);
	}

	private static Object run(String session, final String FLOW, Map<String, Object> inArgs) throws Exception {
		final Context subSession = Context.getBase().getSub(session, true);
		subSession.set(ProcessInstanceFactory.class, new ProcessInstanceFactory());
		subSession.set(ResponseDataMap.class, new ResponseDataMap());
		final CompletableFuture<Object> done = new CompletableFuture<Object>();
		ProcessInstanceThread pit = subSession.get(ProcessInstanceFactory.class).pitByCreatingPI(subSession, FLOW);
		new LogicRealmTask(pit.getLogicRealm(), "Invoke flow", new Runnable() {
			public void run() {
				try {
					Context.getCurrent().get(ProcessInstanceFactory.class).pitsByGettingPIT(LogicRealm.getCurrent(), FLOW)
							.start(inArgs, new Callback<ProcessResult>(new IExceptionHandler() {
								public void handleException(Throwable t) {
									done.complete(t);
								}
							}) {
								public void call(ProcessResult result) {
									done.complete(result);
								}
							});
				} catch (Exception e) {
					done.complete(e);
				}
			}
		}).schedule();
		return done.get(10, TimeUnit.SECONDS);
	}

	@Test
	void flowRunsLogicletsThroughGateToNormalEnd() throws Exception {
		Map<String, Object> in = new HashMap<String, Object>();
		in.put("name", "hi");
		in.put("amount", 21);
		ProcessResult result = (ProcessResult) run("flow1", in);
		assertEquals("正常出口", result.getEnd());
		assertEquals("hi!", result.getOutArgMap().get("greeting"));
		assertEquals(42, result.getOutArgMap().get("doubled"));

		in.put("amount", -3);
		result = (ProcessResult) run("flow2", in);
		assertEquals("正常出口", result.getEnd());
		assertEquals(0, result.getOutArgMap().get("doubled"));
	}

	@Test
	void failingLogicletEndsFlowInItsExceptionEnd() throws Exception {
		Map<String, Object> in = new HashMap<String, Object>();
		in.put("name", "hi");
		in.put("amount", 5000);
		Object result = run("flow3", in);
		assertTrue(result instanceof ProcessException, String.valueOf(result));
		Exception cause = ((ProcessException) result).getSubExceptionStack().peek();
		assertTrue(cause instanceof LogicletException, String.valueOf(cause));
		assertEquals("amount too large", ((LogicletException) cause).getText());
	}

	@Test
	void outArgTheSubFlowLeftUnsetLeavesNoResponseEntryAndTheNodeGoesOnByItsEnd() throws Exception {
		Map<String, Object> in = new HashMap<String, Object>();
		in.put("name", "hi");
		in.put("amount", 21);
		ProcessResult result = (ProcessResult) run("call1", "/m/t/call.lfc", in);
		assertEquals("done", result.getEnd());
		assertEquals(Collections.singletonMap("greeting", "hi!"), Context.getBase().getSub("call1").get(ResponseDataMap.class));
	}

	@Test
	void tradeRunsTheFlowItsDefinitionNames() throws Exception {
		Map<String, Object> in = new HashMap<String, Object>();
		in.put("name", "hi");
		in.put("amount", 21);
		ProcessResult result = (ProcessResult) run("trade1", "/m/t/trade.tad", in);
		assertEquals("正常出口", result.getEnd());
		assertEquals("hi!", result.getOutArgMap().get("greeting"));
		assertEquals(42, result.getOutArgMap().get("doubled"));
	}
}
