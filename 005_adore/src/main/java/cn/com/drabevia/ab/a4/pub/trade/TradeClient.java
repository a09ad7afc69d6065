package cn.com.drabevia.ab.a4.pub.trade;

import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.data.DataModelDelta;
import cn.com.drabevia.ab.a5.runtime.data.JSONData;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.engine.process.IProcessRemoting;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThreadSegment;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.ab.a5.runtime.trade.ICommandExecutor;
import cn.com.drabevia.ab.a5.runtime.trade.InvokeHangon;
import cn.com.drabevia.ab.a5.runtime.trade.InvokeRequest;
import cn.com.drabevia.ab.a5.runtime.trade.InvokeResponse;
import cn.com.drabevia.ab.a5.runtime.trade.IssueHangon;
import cn.com.drabevia.ab.a5.runtime.trade.IssueRequest;
import cn.com.drabevia.ab.a5.runtime.trade.IssueResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The client half of the runtime's trade protocol (TradeServer, reached over HTTP through its
 * TradeServlet): a flow segment that cannot run on the client is sent as an InvokeRequest; each
 * IssueRequest the server answers with is a command that the client runs with its command
 * executor and answers with an IssueResponse; the InvokeResponse ends the segment with its end
 * and out-arguments; the data-model deltas that an IssueRequest or the InvokeResponse carries are
 * accepted into the trade's data model (the DataModel of the launching context) before the command
 * runs or the segment ends, and its changes since the last exchange (DataModel.commit()) go with the
 * InvokeRequest and each IssueResponse. Messages are JSONData; one HTTP session (cookie) per
 * client. The server's address is the communication preference "usedParentConnectionUrl" (host),
 * the resource preference "httpPort" and the trade preference "tradeServletPath" (default "/trade").
 */
public class TradeClient implements IProcessRemoting {

	private static final Log logger = LogFactory.getLog(TradeClient.class);

	private static final long SUSPEND_TIMEOUT = 24L * 3600 * 1000;

	/** Below the server's issue timeout (TimeoutConfig.issueTimeout, 30 s). */
	private static final long HANGON_INTERVAL = 10000;

	private final Context context;

	private final CookieManager cookies = new CookieManager();

	private final AtomicInteger invokeIds = new AtomicInteger();

	public TradeClient(Context context) {
		this.context = context;
	}

	URL tradeUrl() throws Exception {
		String parent = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.pub.communication",
				"usedParentConnectionUrl", null);
		String host = parent == null ? "127.0.0.1" : new URI(parent).getHost();
		String port = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.pub.resource", "httpPort", "8686");
		String path = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.pub.trade", "tradeServletPath", "/trade");
		return new URL("http://" + host + ":" + port + path);
	}

	@Override
	public void launch(final ProcessInstanceThreadSegment pits) {
		final LogicRealmTask task = LogicRealmTask.getCurrent();
		final Context trade = Context.getCurrent();
		final InvokeRequest request = new InvokeRequest();
		request.setName(pits.getDefinitionPath());
		request.setInvokeId(invokeIds.incrementAndGet());
		Map<String, Object> inArgs = new HashMap<String, Object>();
		if (pits.getInArgMap() != null) {
			inArgs.putAll(pits.getInArgMap());
		}
		request.setInArgMap(inArgs);
		request.setDataView(task.get(DataView.class));
		// a flow started while a command issued to this trade runs (a panel's event while its
		// OpenPanel waits) runs on the server beside the issuing flow, forked under that issue
		IssueRequest running = trade.get(IssueRequest.class);
		if (running != null) {
			request.setParentIssueId(running.getIssueId());
			request.setSubSession(running.getSubSession());
			request.setForked(true);
		}
		try {
			request.setOid(CommunicationPlugin.getDefault().getCell().getOid());
		} catch (IOException e) {
			logger.warn("无法取得客户端oid：" + e.getMessage());
		}
		// what the user changed since the last exchange goes with the request into the server's data
		request.setDelta(commit(trade));
		// a timed suspend (a day, put off while an issued command runs): the issued commands are
		// scheduled into this realm from the exchange thread, which suspends the task again after
		// each, and that needs the timeout of the first suspend
		task.suspend(SUSPEND_TIMEOUT, true);
		Thread exchange = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InvokeResponse response = invoke(task, request, trade);
					accept(trade, response.getDelta());
					if (response.getOutArgMap() != null) {
						pits.putOutArgMap(response.getOutArgMap());
					}
					if (response.getError() != null) {
						task.end(new Exception(pits.getDefinitionPath() + ": " + response.getError()));
					} else {
						task.end(response.getEnd());
					}
				} catch (Throwable t) {
					task.end(t);
				}
			}
		}, "TradeClient-" + request.getInvokeId());
		exchange.setDaemon(true);
		exchange.start();
	}

	/**
	 * Sends the request and answers the server's issues until its InvokeResponse comes.
	 */
	private InvokeResponse invoke(LogicRealmTask task, InvokeRequest request, Context trade) throws Exception {
		Object message = post(request);
		while (true) {
			if (message instanceof InvokeResponse) {
				return (InvokeResponse) message;
			} else if (message instanceof IssueRequest) {
				IssueRequest issue = (IssueRequest) message;
				accept(trade, issue.getDelta());
				IssueResponse answer = new IssueResponse();
				answer.setIssueId(issue.getIssueId());
				answer.setParentInvokeId(issue.getParentInvokeId());
				answer.setSubSession(issue.getSubSession());
				IssueRequest previous = trade.getLocal(IssueRequest.class);
				trade.set(IssueRequest.class, issue);
				try {
					answer.setCommandResult(execute(task, issue, answer));
				} finally {
					if (previous == null) {
						trade.remove(IssueRequest.class);
					} else {
						trade.set(IssueRequest.class, previous);
					}
				}
				answer.setDelta(commit(trade));
				message = post(answer);
			} else if (message == null || message instanceof InvokeHangon) {
				// nothing yet, or the server's sign that the invoke still runs: poll again
				message = get();
			} else {
				throw new IOException("unexpected trade message: " + message);
			}
		}
	}

	private static void accept(Context trade, DataModelDelta delta) {
		DataModel dm = delta == null ? null : trade.get(DataModel.class);
		if (dm != null) {
			dm.accept(delta);
		}
	}

	/** The changes made to the trade's data model since the last exchange (DataModel.commit()). */
	private static DataModelDelta commit(Context trade) {
		DataModel dm = trade.get(DataModel.class);
		return dm == null ? null : dm.commit();
	}

	/**
	 * Runs an issued command in the trade's realm with the client's command executor. While it
	 * runs (an open panel until it closes), an IssueHangon goes to the server every HANGON_INTERVAL,
	 * which puts off the issue's timeout there.
	 */
	private CommandResult execute(LogicRealmTask task, final IssueRequest issue, IssueResponse answer) throws Exception {
		final ICommandExecutor executor = context.get(ICommandExecutor.class);
		final AtomicReference<CommandResult> result = new AtomicReference<CommandResult>();
		final CountDownLatch done = new CountDownLatch(1);
		LogicRealmTask issueTask = new LogicRealmTask(task.getRealm(), "TradeClient.issue(" + issue.getIssueId() + ")", new Runnable() {
			@Override
			public void run() {
				executor.execute(issue.getCommand(), new Callback<CommandResult>(new IExceptionHandler() {
					@Override
					public void handleException(Throwable throwable) {
						result.set(new CommandResult(throwable));
					}
				}) {
					@Override
					public void call(CommandResult r) {
						result.set(r);
					}
				});
			}
		});
		// the answer (and with it the next issue's schedule) waits until the command's task has ended
		// and the realm runs on: the next issue then finds the realm running on its own thread or
		// suspended, never resuming
		issueTask.hook(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		issueTask.schedule();
		while (!done.await(HANGON_INTERVAL, TimeUnit.MILLISECONDS)) {
			IssueHangon hangon = new IssueHangon();
			hangon.setIssueId(answer.getIssueId());
			hangon.setParentInvokeId(answer.getParentInvokeId());
			hangon.setSubSession(answer.getSubSession());
			post(hangon);
		}
		return result.get();
	}

	private Object post(Object message) throws Exception {
		return exchange("POST", new JSONData(message).toString());
	}

	private Object get() throws Exception {
		return exchange("GET", null);
	}

	private Object exchange(String method, String body) throws Exception {
		URL url = tradeUrl();
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(120000);
		for (HttpCookie cookie : cookies.getCookieStore().get(url.toURI())) {
			conn.addRequestProperty("Cookie", cookie.toString());
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		int code = conn.getResponseCode();
		cookies.put(url.toURI(), conn.getHeaderFields());
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("交易服务返回：" + code + " " + conn.getResponseMessage());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
			return text.length() == 0 ? null : JSONData.fromString(text).loadObject();
		} finally {
			in.close();
		}
	}
}
