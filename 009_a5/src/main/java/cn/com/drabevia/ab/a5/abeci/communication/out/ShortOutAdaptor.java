/*
 * Opens one TCP socket per session to a configured host and port, keeps it for that session until
 * it is returned, then closes it. borrowOutRequest looks the session up in a concurrent map and
 * only builds a new RequestStream when none is held. createSocket resolves the host either as a
 * literal name or as an expression evaluated over the request context, and connectForSocket
 * connects, with connect timeouts retried up to three times. returnOutRequest closes the streams
 * and socket, while doStart and doStop only set the running and routing flags.
 */
package cn.com.drabevia.ab.a5.abeci.communication.out;

import cn.com.drabevia.ab.a5.abeci.base.Adaptor;
import cn.com.drabevia.ab.a5.abeci.communication.IOutAdaptor;
import cn.com.drabevia.ab.a5.abeci.communication.IRequest;
import cn.com.drabevia.ab.a5.abeci.communication.RequestStream;
import cn.com.drabevia.ab.a5.abeci.util.OgnlHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 短连接客户端出适配器
 */
@Adaptor(name = "ShortOutAdaptor")
public class ShortOutAdaptor implements IOutAdaptor {

	private static final Log logger = LogFactory
			.getLog(ShortOutAdaptor.class);

	/**
	 * Maps each session id to its RequestStream; an entry lives from the first borrow for that
	 * session until returnOutRequest removes it.
	 */
	private Map requestsInUsed = new ConcurrentHashMap();

	private boolean running;
	
	/**
	 * 远程主机地址
	 */
	private String host;

	private int port;

	/**
	 * 端口使用表达式配置
	 */
	private String varPort;

	/**
	 * Read timeout in milliseconds for each socket, 60000 unless configured; the connect timeout
	 * is separate and fixed at 5000 ms.
	 */
	private int timeout = 60000;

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

	@Override
	public IRequest borrowOutRequest(String sessionId, Map context)
			throws Exception {
		// A session that already holds a stream gets the same one back, so the context is only
		// used when the first socket for that session is built.
		IRequest request = (IRequest) getRequestsInUsed().get(sessionId);
		if (request == null) {
			request = generateRequest(context);
			getRequestsInUsed().put(sessionId, request);
		}
		return request;
	}

	private IRequest generateRequest(Map context) throws Exception {
		RequestStream requestStream = new RequestStream();
		Socket socket = null;
		socket = createSocket(context);
		if (routing) {
			// 没有找到满足条件的路由，使用默认的适配器配置
			if (socket == null) {
				if (logger.isInfoEnabled()) {
					logger.info("未找到满足条件的路由,使用适配器默认配置");
				}
				try {
					socket = createSocket(context);
				} catch (Exception e) {
					inValidRoute.clear();
					throw e;
				}
			}
		}
		// Reads on either stream that block longer than this many milliseconds throw
		// SocketTimeoutException instead of waiting without end.
		socket.setSoTimeout(getTimeout());
		requestStream.setDataSource(socket);
		requestStream.setInputStream(socket.getInputStream());
		requestStream.setOutputStream(socket.getOutputStream());
		return requestStream;
	}

	private Socket createSocket(Map context) throws IOException {
		String hostName = null;
		try {
			if (getHost().indexOf(".") > -1
					|| getHost().trim().equalsIgnoreCase("localhost")) {
				hostName = getHost().trim();
			} else {
				Object hostObj = OgnlHelper.parseExpressionResult(context,
						getHost());
				if (hostObj != null) {
					if (hostObj instanceof String) {
						hostName = ((String) hostObj).trim();
					} else if (hostObj instanceof byte[]) {
						hostName = new String((byte[]) hostObj);
					}
				} else {
					hostName = getHost();
				}
			}
		} catch (Exception e) {
			// Any failure while resolving, including a null host, falls back to the raw host value
			// rather than aborting the borrow.
			if (logger.isWarnEnabled())
				logger.warn("解析主机名称失败，使用:" + getHost(), e);
			hostName = getHost();
		}
		int tmpPort = getPort();
		Socket ret = null;
		IOException ex = null;
		// SocketTimeoutException is caught before IOException because it is a subclass; in the
		// other order timeouts would be thrown without retry. Each attempt waits at most 5000 ms
		// to connect, so three timeouts take roughly 15 s plus name lookup.
		for (int i = 0; i < 3; i++) {
			try {
				ret = connectForSocket(hostName, tmpPort);
				break;
			} catch (SocketTimeoutException e) {
				// 如果是连接超时，那么进行重试
				ex = e;
				logger.debug("短连接客户端接出适配器@ 尝试获取连接：" + hostName + ":"
						+ tmpPort + " 发生超时，再次尝试");
			} catch (IOException e) {
				// 如果是连接异常，那就直接抛出异常即可
				logger.error("短连接客户端接出适配器@ 获取连接异常，目标地址：" + hostName + ":"
						+ tmpPort, e);
				throw e;
			}
		}
		// Reached with ret null only after three timeouts, in which case the last timeout is
		// thrown.
		if (ret == null) {
			if (ex != null)
				throw ex;
		}
		return ret;
	}

	private Socket connectForSocket(String hostName, int tmpPort)
			throws IOException {
		// InetAddress.getByName resolves a null name to the loopback address.
		InetAddress address = InetAddress.getByName(hostName);
		Socket socket = new Socket();
		InetSocketAddress socketAddr = new InetSocketAddress(address, tmpPort);
		socket.setSoTimeout(getTimeout());
		if (logger.isDebugEnabled()) {
			logger.debug("短连接客户端接出适配器@ 尝试获取连接:" + socketAddr);
		}
		// SO_REUSEADDR only takes effect if set before the socket is bound, which happens inside
		// connect; TCP_NODELAY sends small writes at once instead of batching them.
		socket.setReuseAddress(true);
		socket.setTcpNoDelay(true);
		socket.connect(socketAddr, 5000);
		return socket;
	}

	@Override
	public void suspendOutRequest(String sessionId, IRequest request)
			throws Exception {
	}

	@Override
	public void returnOutRequest(String sessionId) throws Exception {
		// Streams and socket are closed in order; an IOException from one skips the rest and is
		// logged, not thrown, while the entry is already removed.
		IRequest request = (IRequest) getRequestsInUsed().remove(sessionId);
		if (request != null) {
			try {
				((RequestStream) request).getInputStream().close();
				((RequestStream) request).getOutputStream().close();
				((Socket) ((RequestStream) request).getDataSource()).close();
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	public Map getRequestsInUsed() {
		return requestsInUsed;
	}

	public void setRequestsInUsed(Map requestsInUsed) {
		this.requestsInUsed = requestsInUsed;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getVarPort() {
		return varPort;
	}

	public void setVarPort(String varPort) {
		this.varPort = varPort;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	@Override
	public void doStart() throws Exception {
		this.running = true;
		if ("是".equals(routingFlag)) {
			routing = true;
		} else {
			routing = false;
		}

	}

	@Override
	public void doStop() throws Exception {
		// Only the flag changes; sockets still held in requestsInUsed stay open until their
		// sessions return them.
		this.running = false;

	}

	public void doFail() {
		System.err.println("ShortOutAdaptor.doFail()");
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

	private Map<String, Long> inValidRoute = new ConcurrentHashMap<String, Long>();

	@Override
	public boolean isRunning() throws Exception {
		return this.running;
	}

}
