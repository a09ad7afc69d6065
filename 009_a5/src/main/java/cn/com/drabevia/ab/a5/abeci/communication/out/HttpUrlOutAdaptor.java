/*
 * Opens HTTP POST connections that send JSON to the configured url, one per borrow, and keeps them
 * per session so they can be disconnected later. borrowOutRequest gets a RequestData from
 * generateRequest, which retries connect timeouts, and files it under the session id in a
 * concurrent map. returnOutRequest removes that entry and disconnects it, while doStop disconnects
 * every entry still held and empties the map. doStart turns routingFlag into the routing switch
 * and, with routing off, rejects a null url before marking the adaptor started.
 */
package cn.com.drabevia.ab.a5.abeci.communication.out;

import cn.com.drabevia.ab.a5.abeci.base.Adaptor;
import cn.com.drabevia.ab.a5.abeci.communication.IOutAdaptor;
import cn.com.drabevia.ab.a5.abeci.communication.IRequest;
import cn.com.drabevia.ab.a5.abeci.communication.RequestData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Http接出适配器，url为远程主机地址
 */
@Adaptor(name = "HttpUrlOutAdaptor")
public class HttpUrlOutAdaptor implements IOutAdaptor {

	private static final Log logger = LogFactory
			.getLog(HttpUrlOutAdaptor.class);

	/**
	 * 是否已经启动
	 */
	private boolean started;

	/**
	 * url为远程主机地址
	 */
	protected String url;

	/**
	 * 超时时间
	 */
	protected int timeout;

	/**
	 * Maps each session id to the RequestData lent to it; filled by borrowOutRequest, emptied by
	 * returnOutRequest per session or by doStop all at once.
	 */
	private Map requestsInUsed = new ConcurrentHashMap();

	/**
	 * 是否启用路由
	 */
	private boolean routing;

	private String routingFlag;

	/**
	 * 路由规则
	 */
	private String routingRule;

	/**
	 * 最终目的地变量
	 */
	private String routingVar;

	private Map<String, Long> inValidRoute = new ConcurrentHashMap<String, Long>();

	/**
	 * Every call opens a new connection instead of looking up a stored one, and put replaces any
	 * entry already held under sessionId.
	 */
	@Override
	public IRequest borrowOutRequest(String sessionId, Map context)
			throws Exception {
		RequestData requestData = null;
		requestData = generateRequest(url, 0);
		if (routing) {
			// 没有找到满足条件的路由，使用默认的适配器配置
			if (requestData == null) {
				try {
					requestData = generateRequest(url, 0);
				} catch (Exception e) {
					inValidRoute.clear();
					throw e;
				}
				logger.info("HTTP接出适配器 @ 未找到满足条件的路由,使用适配器默认配置");
			}
		}
		getRequestsInUsed().put(sessionId, requestData);
		return requestData;

	}

	/**
	 * Makes up to three connect attempts; only SocketTimeoutException is retried, so any other
	 * IOException, including a malformed url, leaves at once. The port argument is not read. After
	 * three timeouts the last SocketTimeoutException is thrown.
	 */
	protected RequestData generateRequest(String url, int port)
			throws IOException {
		// Created once before the loop, so a retry fills the same object; its data source stays
		// unset until a connect succeeds.
		RequestData requestData = new RequestData();
		for (int i = 0; i < 3; i++) {
			try {
				URL uri = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) uri
						.openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-type",
						"application/json; charset=UTF-8");
				// With the default timeout of 0, HttpURLConnection waits without limit, so a
				// connect timeout and the retries only come into play for a positive value.
				conn.setConnectTimeout(timeout);
				// Only the link is opened here; writing the POST body and reading the reply are
				// left to whoever reads the data source.
				conn.connect();
				requestData.setDataSource(conn);
				break;
			} catch (SocketTimeoutException e) {
				if (i == 2) {
					throw e;
				}
				logger.debug("HTTP接出适配器@ 尝试获取连接：" + url + " 发生超时，再次尝试");
			}
		}

		return requestData;
	}

	@Override
	public void returnOutRequest(String sessionId) throws Exception {
		// Removing before disconnecting means a second return for the same session finds nothing
		// and does nothing.
		RequestData requestData = (RequestData) getRequestsInUsed().remove(
				sessionId);
		if (requestData != null) {
			HttpURLConnection connection = (HttpURLConnection) requestData
					.getDataSource();
			connection.disconnect();
		}
	}

	@Override
	public void suspendOutRequest(String sessionId, IRequest request)
			throws Exception {
	}

	public void doFail() {

	}

	@Override
	public void doStart() throws Exception {
		// Only the exact string 是 turns routing on; null or any other value turns it off and then
		// makes a non-null url mandatory.
		if ("是".equals(routingFlag)) {
			routing = true;
		} else {
			routing = false;
			if (url == null) {
				throw new Exception("HTTP接出适配器 @ 请求远程主机为空");
			}
		}
			started = true;

	}

	@Override
	public void doStop() throws Exception {
		// Every connection still lent out is disconnected before the maps are cleared, so sessions
		// that never returned theirs are closed too.
		Map map = getRequestsInUsed();
		Set set = map.keySet();
		Iterator iter = set.iterator();
		while (iter.hasNext()) {
			String element = (String) iter.next();
			RequestData requestData = (RequestData) (map.get(element));
			if (requestData != null) {
				HttpURLConnection connection = (HttpURLConnection) requestData
						.getDataSource();
				connection.disconnect();
			}

		}

		requestsInUsed.clear();
		inValidRoute.clear();
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map getRequestsInUsed() {
		return requestsInUsed;
	}

	public void setRequestsInUsed(Map requestsInUsed) {
		this.requestsInUsed = requestsInUsed;
	}

	public boolean isRouting() {
		return routing;
	}

	public void setRouting(boolean routing) {
		this.routing = routing;
	}

	public String getRoutingRule() {
		return routingRule;
	}

	public void setRoutingRule(String routingRule) {
		this.routingRule = routingRule;
	}

	public String getRoutingVar() {
		return routingVar;
	}

	public void setRoutingVar(String routingVar) {
		this.routingVar = routingVar;
	}

	public String getRoutingFlag() {
		return routingFlag;
	}

	public void setRoutingFlag(String routingFlag) {
		this.routingFlag = routingFlag;
	}

	@Override
	public boolean isRunning() throws Exception {
		// Reports the flag that a successful doStart sets and doStop clears; a doStart that throws
		// leaves it unchanged.
		return isStarted();
	}

}
