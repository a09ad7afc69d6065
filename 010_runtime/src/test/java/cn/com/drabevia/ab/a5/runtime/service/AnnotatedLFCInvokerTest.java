package cn.com.drabevia.ab.a5.runtime.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.engine.process.VarMap;
import cn.com.drabevia.ab.a5.runtime.exception.TimeoutException;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.realm.process.ProcessException;
import cn.com.drabevia.ab.a5.runtime.realm.process.RuntimeLogSubject;
import cn.com.drabevia.ab.a5.runtime.sdk.AbstractLFC;
import cn.com.drabevia.ab.a5.runtime.sdk.Future;
import cn.com.drabevia.ab.a5.runtime.sdk.LogicResult;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.EndNext;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.Start;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.Step;
import cn.com.drabevia.ab.a5.runtime.sdk.enums.Out;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/** Annotated Java LFCs run by AnnotatedLFCInvoker through the task-step process engine. */
public class AnnotatedLFCInvokerTest {

	public static class TwoSteps extends AbstractLFC {
		@Start
		@Step(name = "first")
		@EndNext(out = Out.SUCCESS, to = "second")
		public Future first() {
			outArgs.put("greeting", "hello " + inArgs.get("name"));
			return Future.SUCCESS;
		}

		@Step(name = "second")
		@EndNext(out = Out.TRUE, to = "finish")
		public Future second() {
			outArgs.put("steps", 2);
			return Future.TRUE;
		}
	}

	public static class Slow extends AbstractLFC {
		@Start
		@Step(name = "slow")
		@EndNext(out = Out.SUCCESS, to = "finish")
		public Future slow() throws InterruptedException {
			Thread.sleep(1500);
			return Future.SUCCESS;
		}
	}

	public static class Refusing extends AbstractLFC {
		@Start
		@Step(name = "check")
		@EndNext(out = Out.EXCEPTION, to = "exception")
		public Future check() {
			return Future.EXCEPTION;
		}
	}

	/** Calls scheduleSync from a task of a logic realm, as an LFC or logiclet calls it. */
	private static Object callInRealm(final Class<? extends AbstractLFC> lfc, final int timeoutMillis,
			final AtomicReference<Throwable> callbackError) throws Exception {
		final CompletableFuture<Object> done = new CompletableFuture<Object>();
		final VarMap inArgs = new VarMap();
		inArgs.put("name", "lfc");
		LogicRealm realm = new LogicRealm("caller", Context.getBase().getSub("lfcInvoker", true));
		new LogicRealmTask(realm, "caller", new Runnable() {
			public void run() {
				try {
					done.complete(AnnotatedLFCInvoker.invoker().scheduleSync(lfc, inArgs, timeoutMillis, (obj, t) -> callbackError.set(t)));
				} catch (Throwable t) {
					done.complete(t);
				}
			}
		}).schedule();
		return done.get(20, TimeUnit.SECONDS);
	}

	@Test
	void runsStepsFromStartToFinish() throws Exception {
		AtomicReference<Throwable> callbackError = new AtomicReference<Throwable>();
		Object result = callInRealm(TwoSteps.class, 5000, callbackError);
		assertTrue(result instanceof LogicResult, String.valueOf(result));
		LogicResult lr = (LogicResult) result;
		assertEquals(AnnotatedLFCInvoker.NORMAL_END, lr.getState());
		assertEquals("hello lfc", lr.getOutputParams().get("greeting"));
		assertEquals(2, lr.getOutputParams().get("steps"));
		assertEquals(null, callbackError.get());
	}

	@Test
	void lfcOverItsTimeoutFailsWithTimeout() throws Exception {
		AtomicReference<Throwable> callbackError = new AtomicReference<Throwable>();
		long start = System.currentTimeMillis();
		Object result = callInRealm(Slow.class, 200, callbackError);
		assertTrue(result instanceof IllegalStateException, String.valueOf(result));
		assertTrue(callbackError.get() instanceof TimeoutException, String.valueOf(callbackError.get()));
		assertTrue(System.currentTimeMillis() - start < 1500, "timed out before the LFC ended");
	}

	@Test
	void stepEndingOnTheExceptionEndEndsTheLfcWithAnException() throws Exception {
		AtomicReference<Throwable> callbackError = new AtomicReference<Throwable>();
		Object result = callInRealm(Refusing.class, 5000, callbackError);
		assertTrue(result instanceof IllegalStateException, String.valueOf(result));
		Throwable cause = ((ProcessExceptionHandler) callbackError.get()).getThrowable();
		assertEquals(RuntimeLogSubject.PROCESS_Call_SUB_PROCESS_EXCEPTION.getCode(), ((ProcessException) cause).getCode());
	}
}
