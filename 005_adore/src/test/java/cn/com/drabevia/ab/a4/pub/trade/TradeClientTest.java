package cn.com.drabevia.ab.a4.pub.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.com.drabevia.ab.a4.client.gui.adore.AdoreClient;
import cn.com.drabevia.ab.a4.client.gui.adore.AdoreClientTest;
import cn.com.drabevia.ab.a4.client.gui.adore.command.CommandHandlerRegistry;
import cn.com.drabevia.ab.a4.pub.engine.process.RemoteProcessDefinitionAdapter;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.ab.a4.pub.tad.define.TradeAssemblyDefine;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.JSONData;
import cn.com.drabevia.ab.a5.runtime.engine.process.IProcessRemoting;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessDefinition;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceFactory;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.ICommandExecutor;
import cn.com.drabevia.ab.a5.runtime.trade.InvokeRequest;
import cn.com.drabevia.ab.a5.runtime.trade.InvokeResponse;
import cn.com.drabevia.ab.a5.runtime.trade.IssueRequest;
import cn.com.drabevia.ab.a5.runtime.trade.IssueResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client half of the trade protocol against a loopback stand-in of the trade servlet: the
 * InvokeRequest is answered with an IssueRequest (a command for the client), the client runs the
 * command with its command executor and answers with an IssueResponse, and the server's
 * InvokeResponse ends the exchange.
 */
class TradeClientTest {

	@BeforeAll
	static void platform() throws Exception {
		// the client's Platform on a copy of its folder: launch asks the client's cell for its oid
		AdoreClientTest.app();
		AdoreClient.startPlatform();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void prefs(File instance, String qualifier, String key, String value) throws Exception {
		File f = new File(instance, ".settings/" + qualifier + ".prefs");
		f.getParentFile().mkdirs();
		Properties p = new Properties();
		p.setProperty(key, value);
		OutputStream out = new FileOutputStream(f);
		p.store(out, null);
		out.close();
	}

	/**
	 * The loopback stand-in of the trade servlet, answering each message with what reply gives,
	 * and the client's settings pointed at it.
	 */
	private static HttpServer tradeServer(final Function<Object, Object> reply) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/trade", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					Object message = JSONData.fromString(read(exchange.getRequestBody())).loadObject();
					byte[] body = new JSONData(reply.apply(message)).toString().getBytes(StandardCharsets.UTF_8);
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		File instance = ABPlatform.getInstanceLocation();
		int port = server.getAddress().getPort();
		prefs(instance, "cn.com.drabevia.ab.a4.pub.communication", "usedParentConnectionUrl", "tcp://127.0.0.1:" + port);
		prefs(instance, "cn.com.drabevia.ab.a4.pub.resource", "httpPort", String.valueOf(port));
		return server;
	}

	/**
	 * A trade of the flow started as the client starts one (Domain.start): the client's process
	 * definitions hand its segment to the context's TradeClient (launch), which runs it on the
	 * server. Its end and out-arguments, or null if it has not ended within 10 s.
	 */
	private static ProcessResult trade(Context context, String flow) throws Exception {
		ResourceDocumentTable processTable = new ResourceDocumentTable(ABPlatform.getInstanceLocation());
		processTable.registerParser(ProcessDefinition.class, new RemoteProcessDefinitionAdapter());
		context.set(ResourceDocumentTable.class, processTable);
		context.set(IProcessRemoting.class, new TradeClient(context));
		final AtomicReference<ProcessResult> result = new AtomicReference<ProcessResult>();
		final CountDownLatch ended = new CountDownLatch(1);
		Context old = Context.getCurrent();
		Context.setCurrent(context);
		try {
			new ProcessInstanceFactory().pitsByCreatingPI(context, flow).start(null, new Callback<ProcessResult>(new IExceptionHandler() {
				@Override
				public void handleException(Throwable t) {
					result.set(new ProcessResult(String.valueOf(t)));
					ended.countDown();
				}
			}) {
				@Override
				public void call(ProcessResult r) {
					result.set(r);
					ended.countDown();
				}
			});
		} finally {
			Context.setCurrent(old);
		}
		ended.await(10, TimeUnit.SECONDS);
		return result.get();
	}

	@Test
	void issuedCommandRunsOnTheClientAndTheInvokeEnds() throws Exception {
		final AtomicReference<Object> invoke = new AtomicReference<Object>();
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		HttpServer server = tradeServer(new Function<Object, Object>() {
			@Override
			public Object apply(Object message) {
				if (message instanceof InvokeRequest) {
					invoke.set(message);
					IssueRequest issue = new IssueRequest();
					issue.setIssueId(7);
					issue.setParentInvokeId(((InvokeRequest) message).getInvokeId());
					issue.setCommand(new Command().name("GetTradePath"));
					return issue;
				}
				answer.set(message);
				InvokeResponse done = new InvokeResponse();
				done.setInvokeId(((IssueResponse) message).getParentInvokeId());
				done.setEnd("success");
				done.setOutArgMap(Collections.<String, Object>singletonMap("balance", "100.00"));
				return done;
			}
		});
		try {
			Context context = Context.getBase().createChild("trade" + System.nanoTime());
			context.set(ICommandExecutor.class, new CommandHandlerRegistry());
			TradeAssemblyDefine tad = new TradeAssemblyDefine();
			tad.setPath("trade/transfer.tad");
			context.set(TradeAssemblyDefine.class, tad);
			ProcessResult response = trade(context, "/demo/greet.lfc");

			assertEquals("/demo/greet.lfc", ((InvokeRequest) invoke.get()).getName());
			IssueResponse issueResponse = (IssueResponse) answer.get();
			assertEquals(7, issueResponse.getIssueId());
			assertEquals("success", issueResponse.getCommandResult().getOutput());
			assertEquals("trade/transfer.tad", issueResponse.getCommandResult().getMore().get("tadPath"));
			assertEquals("success", response.getEnd());
			assertEquals("100.00", response.getOutArgMap().get("balance"));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Trades whose server flow sends 30 commands back to back while the trade's task waits
	 * suspended, as TradeClient.launch leaves it (the stand-in answers at once: surefire runs the
	 * JDK's HTTP server without Nagle's delay): every command runs in the trade's realm and every
	 * trade ends, each within 10 s.
	 */
	@Test
	void commandsIssuedBackToBackAllRunAndEachTradeEnds() throws Exception {
		final AtomicInteger answered = new AtomicInteger();
		HttpServer server = tradeServer(new Function<Object, Object>() {
			@Override
			public Object apply(Object message) {
				int next = 1;
				if (message instanceof IssueResponse) {
					next = ((IssueResponse) message).getIssueId() + 1;
					if ("success".equals(((IssueResponse) message).getCommandResult().getOutput())) {
						answered.incrementAndGet();
					}
				}
				if (next <= 30) {
					IssueRequest issue = new IssueRequest();
					issue.setIssueId(next);
					issue.setParentInvokeId(1);
					issue.setCommand(new Command().name("GetClientOSName"));
					return issue;
				}
				InvokeResponse done = new InvokeResponse();
				done.setInvokeId(1);
				done.setEnd("success");
				return done;
			}
		});
		try {
			CommandHandlerRegistry registry = new CommandHandlerRegistry();
			// the race it guards against came about once in some ten such trades
			for (int run = 1; run <= 50; run++) {
				Context context = Context.getBase().createChild("trade" + System.nanoTime());
				context.set(ICommandExecutor.class, registry);
				ProcessResult result = trade(context, "/demo/greet.lfc");
				assertEquals("success", result == null ? "trade " + run + " did not end" : result.getEnd());
				assertEquals(30 * run, answered.get());
			}
		} finally {
			server.stop(0);
		}
	}
}
