package cn.com.drabevia.ab.a5.runtime.engine.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.realm.process.ExceptionStack;
import cn.com.drabevia.ab.a5.runtime.realm.process.ProcessException;
import cn.com.drabevia.ab.a5.runtime.realm.process.RuntimeLogSubject;
import cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs process definitions through the engine as the runtime does: the definition is read from
 * the workspace by the ResourceDocumentTable of the current context, ProcessInstanceFactory opens
 * the instance, thread and segment, and the segment runs its nodes in its LogicRealm and reports
 * to the callback.
 * <p>
 * The test adapter reads a plain text definition, one node a line:
 * {@code id caption action end next [exceptionNext]}; action "put" puts the caption into the
 * out arguments under the node id, "fail" throws a ProcessException, "finish" ends the segment
 * with the end value given.
 */
class ProcessInstanceRunTest {

	@TempDir
	File workspace;

	private Context session;

	@BeforeEach
	void setUp() throws IOException {
		ResourceDocumentTable rdt = new ResourceDocumentTable(workspace);
		rdt.registerParser(ProcessDefinition.class, new IDocumentParser<ProcessDefinition>() {
			@Override
			public ProcessDefinition parse(String path, InputStream in) throws IOException {
				LinesAdapter adapter = new LinesAdapter();
				return new ProcessDefinition(adapter, adapter.parse(path, in));
			}
		});
		session = Context.getBase().createChild("process-test-" + System.nanoTime());
		session.set(ResourceDocumentTable.class, rdt);
	}

	@AfterEach
	void tearDown() {
		session.dispose();
	}

	@Test
	void twoNodesRunToTheEndOfTheSegment() throws Exception {
		write("/trade/two.flow",
				"n1 First put success n2",
				"n2 Second put success end",
				"end End finish done -");

		Outcome outcome = run("/trade/two.flow");

		assertNull(outcome.error, () -> "unexpected error " + outcome.error);
		assertEquals("done", outcome.result.getEnd());
		assertEquals("First", outcome.result.getOutArgMap().get("n1"));
		assertEquals("Second", outcome.result.getOutArgMap().get("n2"));
	}

	@Test
	void nodeExceptionTakesTheExceptionExitAndReachesTheHandler() throws Exception {
		write("/trade/fail.flow",
				"n1 Charge fail success n2 end",
				"n2 NeverRun put success end",
				"end End finish done -");

		Outcome outcome = run("/trade/fail.flow");

		// The segment ends through its exception exit, so no normal result is given and the
		// callback's handler receives a sub-process exception carrying the node's exception.
		assertNull(outcome.result);
		ProcessException pe = assertInstanceOf(ProcessException.class, outcome.error);
		assertEquals(RuntimeLogSubject.PROCESS_Call_SUB_PROCESS_EXCEPTION.getCode(), pe.getCode());
		ExceptionStack stack = pe.getSubExceptionStack();
		assertNotNull(stack);
		assertEquals(1, stack.size());
		ProcessException cause = (ProcessException) stack.peek();
		assertEquals("E100", cause.getCode());
		// The process stack of the failing node is attached: the segment's path and the node.
		String trace = cause.getStackTraceString();
		assertTrue(trace.startsWith("ErrorCode:E100，ErrorMsg:charge refused"), trace);
		assertTrue(trace.contains("/trade/fail.flow(nodeID: n1, componentName: Charge)"), trace);
		assertTrue(stack.toString().contains("nodeID: n1"), stack.toString());
	}

	private void write(String path, String... lines) throws IOException {
		File file = new File(workspace, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
	}

	private Outcome run(final String path) throws Exception {
		final Outcome outcome = new Outcome();
		final CompletableFuture<Void> done = new CompletableFuture<Void>();
		final Callback<ProcessResult> callback = new Callback<ProcessResult>(new IExceptionHandler() {
			@Override
			public void handleException(Throwable throwable) {
				outcome.error = throwable;
				done.complete(null);
			}
		}) {
			@Override
			public void call(ProcessResult result) {
				outcome.result = result;
				done.complete(null);
			}
		};
		final Exception[] startError = new Exception[1];
		Context.run(session, new Runnable() {
			@Override
			public void run() {
				try {
					ProcessInstanceThreadSegment pits = new ProcessInstanceFactory().pitsByCreatingPI(session, path);
					pits.start(Collections.<String, Object>emptyMap(), callback);
				} catch (Exception e) {
					startError[0] = e;
				}
			}
		});
		if (startError[0] != null)
			throw startError[0];
		done.get(10, TimeUnit.SECONDS);
		return outcome;
	}

	private static class Outcome {
		volatile ProcessResult result;
		volatile Throwable error;
	}

	/** Node definitions read from lines "id caption action end next [exceptionNext]". */
	private static class LinesAdapter implements IProcessDefinitionAdapter {

		private static class Node {
			String caption;
			String action;
			String end;
			String next;
			String exceptionNext;
		}

		@Override
		public String getFileExtension() {
			return "flow";
		}

		@Override
		public Object parse(String name, InputStream is) throws IOException {
			Map<String, Node> nodes = new LinkedHashMap<String, Node>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.trim().split("\\s+");
				Node node = new Node();
				node.caption = f[1];
				node.action = f[2];
				node.end = f[3];
				node.next = f[4];
				node.exceptionNext = f.length > 5 ? f[5] : null;
				nodes.put(f[0], node);
			}
			return nodes;
		}

		@SuppressWarnings("unchecked")
		private Node node(Object definition, String nodeId) {
			return ((Map<String, Node>) definition).get(nodeId);
		}

		@Override
		public Runnable createInitRunnable(Object processDefinition) {
			return new Runnable() {
				@Override
				public void run() {
				}
			};
		}

		@Override
		public Runnable createNodeRunnable(Object processDefinition, final String nodeId) {
			final Node node = node(processDefinition, nodeId);
			return new Runnable() {
				@Override
				public void run() {
					LogicRealmTask task = LogicRealmTask.getCurrent();
					ProcessInstanceThreadSegment pits = task.get(ProcessInstanceThreadSegment.class);
					if ("put".equals(node.action)) {
						Map<String, Object> out = new HashMap<String, Object>();
						out.put(nodeId, node.caption);
						pits.putOutArgMap(out);
						task.end(node.end);
					} else if ("fail".equals(node.action)) {
						throw new ProcessException("E100", "charge refused");
					} else if ("finish".equals(node.action)) {
						pits.getCoreTask().end(node.end);
					}
				}
			};
		}

		@Override
		public String getStartNodeId(Object processDefinition) {
			return ((Map<String, Node>) processDefinition).keySet().iterator().next();
		}

		@Override
		public String getExceptionProxyId(Object processDefinition) {
			return null;
		}

		@Override
		public Map<String, String> getOutNextMap(Object processDefinition, String nodeId) {
			Node node = node(processDefinition, nodeId);
			return Collections.singletonMap(node.end, node.next);
		}

		@Override
		public String getExceptionNext(Object processDefinition, String nodeId) {
			return node(processDefinition, nodeId).exceptionNext;
		}

		@Override
		public void checkLocalSupport(ProcessDefinition processDefinition) {
		}

		@Override
		public String getNodeCaption(Object processDefinition, String nodeId) {
			Node node = node(processDefinition, nodeId);
			return node == null ? nodeId : node.caption;
		}
	}
}
