/*
 * Runs a MINA socket server that accepts clients on one or more configured ports, keeps each open
 * session in a map keyed by its remote address text, and hands incoming messages to a listener.
 * The constructor reads the ports and the idle disconnect timeout from platform preferences.
 * start() then builds the acceptor, adds SSL, CSV codec and executor filters, and binds every port
 * to one shared handler. The handler echoes empty messages back and tags other messages with a
 * "cId" property holding the sender's address. send() uses that same "cId" to find the session to
 * reply on, and stop() unbinds and closes every tracked session.
 */
package cn.com.drabevia.ab.communication.mina;

import cn.com.drabevia.ab.communication.ABMessage;
import cn.com.drabevia.ab.communication.ABThreadGroup;
import cn.com.drabevia.ab.communication.ChildException;
import cn.com.drabevia.ab.communication.IExceptionListener;
import cn.com.drabevia.ab.communication.IMQChannel;
import cn.com.drabevia.ab.communication.IMessageListener;
import cn.com.drabevia.monitor.MonitorMBean;
import cn.com.drabevia.monitor.MonitorNotificationType;
import cn.com.drabevia.monitor.MonitorPlugin;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoAcceptor;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.ThreadModel;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.SocketAcceptor;
import org.apache.mina.transport.socket.nio.SocketAcceptorConfig;
import org.eclipse.core.runtime.Platform;

/**
 * Names the "connect" and "disconnect" notification types, the same strings that sessionOpened and
 * sessionClosed send through monitorMBean.
 */
@MonitorNotificationType( { "connect", "disconnect" })
public class MinaServerMQChannel implements IMQChannel {
	private static final Log logger = LogFactory.getLog(MinaServerMQChannel.class);

	// Created by start(); stop() uses it directly, so stop() must follow a start().
	private IoAcceptor acceptor;

	private IExceptionListener exceptionListener;

	// Shared by every bound port; every callback keys sessions by
	// session.getRemoteAddress().toString(), which is also the "cId" value that send() looks up.
	private IoHandler handler = new IoHandler() {

		@Override
		public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
			String channelId = session.getRemoteAddress().toString();
			// The oid is the one send() stored on this session, and it is null if no outgoing
			// message carried an "aOid" property.
			String childOid = (String) session.getAttribute(MinaServerMQChannel.class.getName() + "." + "aOid");
			MinaServerMQChannel.logger.error("连接异常! 关闭session. channelId:" + channelId + ", childOid:" + childOid, cause);

			ChildException e = new ChildException(childOid, channelId, cause);
			// Closed before the listener runs; the ChildException carries the oid and the address
			// so the listener can tell which client failed.
			session.close();
			if (exceptionListener != null) {
				exceptionListener.onException(e);
			}
		}

		@Override
		public void messageReceived(IoSession session, Object message) throws Exception {
			// Non-ABMessage objects, and messages that arrive before a listener is set, are
			// dropped.
			if (messageListener != null && message instanceof ABMessage) {
				ABMessage m = (ABMessage) message;
				// A message with neither properties nor content never reaches the listener.
				if (m.getPropertiesMap().isEmpty() && m.getContentMap().isEmpty()) {
					session.write(m);// 返回ping data
				} else {
					// Stamps the sender's address so a reply built from these properties is routed
					// back to this session by send().
					m.setProperty("cId", session.getRemoteAddress().toString());
					messageListener.onMessage(m);
				}
			}
		}

		@Override
		public void messageSent(IoSession session, Object message) throws Exception {
		}

		@Override
		public void sessionClosed(IoSession session) throws Exception {
			// Keeps sessionMap, and so getConnections(), in step with live connections.
			sessionMap.remove(session.getRemoteAddress().toString());
			monitorMBean.sendNotification("disconnect", "断开连接", new String[] { "remoteAddress", session.getRemoteAddress().toString() });
		}

		@Override
		public void sessionCreated(IoSession session) throws Exception {
			// With the default 180000 ms timeout the idle interval is 180000 / 4000 = 45 seconds;
			// a timeout under 4000 ms yields 0.
			sessionMap.put(session.getRemoteAddress().toString(), session);
			// idle checks run at a quarter of the disconnect timeout (in seconds)
			session.setIdleTime(IdleStatus.BOTH_IDLE, (int) prefAutoDisconnectTimeout / 4000);
		}

		@Override
		public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
			// BOTH_IDLE fires on read or write inactivity, but the age is measured from the last
			// read only, so a session that is written to but never reads is still closed.
			long idleTime = System.currentTimeMillis() - session.getLastReadTime();
			if (idleTime > prefAutoDisconnectTimeout) {
				session.close();
			}
		}

		@Override
		public void sessionOpened(IoSession session) throws Exception {
			monitorMBean.sendNotification("connect", "连接", new String[] { "remoteAddress", session.getRemoteAddress().toString() });
		}
	};

	private IMessageListener messageListener;

	// Milliseconds; defaults to three minutes and can be changed with the
	// "prefAutoDisconnectTimeout" preference.
	private long prefAutoDisconnectTimeout;

	// Parsed from prefPortStr; start() binds each entry separately.
	private int[] prefPort;

	private String prefPortStr;

	// Hashtable locks each call, because the I/O callbacks and send() touch it from different
	// threads.
	private Hashtable<String, IoSession> sessionMap = new Hashtable<String, IoSession>();

	private boolean started;

	// Registered during construction, so each instance gets a monitor bean even if it is never
	// started.
	private MonitorMBean monitorMBean = MonitorPlugin.registerMonitorMBean(this);

	public MinaServerMQChannel() {
		// Port parsing runs here, so a malformed port setting fails the constructor.
		loadPreference();
	}

	public void addExtraProducers(int count) {
		// nothing to do
	}

	public int getConnections() {
		return sessionMap.size();
	}

	public int getPort() {
		// With "50000,50001" configured, this returns 50000.
		if (prefPort.length > 0) {
			return prefPort[0];
		}
		return 0;
	}

	public boolean isStarted() {
		return started;
	}

	private void loadPreference() {
		prefPortStr = "50000";
		prefAutoDisconnectTimeout = 3 * 60 * 1000;

		if (Platform.getPreferencesService() != null) {
			// broker port setting, overridden by the mina plugin setting
			prefPortStr = Platform.getPreferencesService().getString("cn.com.drabevia.ab.broker", "port", prefPortStr, null);
			// Each lookup receives the previous value as its default, so the mina plugin's port
			// overrides the broker's, which overrides "50000".
			prefPortStr = Platform.getPreferencesService().getString("cn.com.drabevia.ab.communication.mina", "port", prefPortStr, null);
			prefAutoDisconnectTimeout = Platform.getPreferencesService().getLong("cn.com.drabevia.ab.communication.mina", "prefAutoDisconnectTimeout", prefAutoDisconnectTimeout, null);
		}

		// A comma-separated list such as "50000, 50001" becomes {50000, 50001}; a segment that is
		// not an integer throws NumberFormatException.
		String[] portSegs = prefPortStr.split(",");
		prefPort = new int[portSegs.length];
		for (int i = 0; i < portSegs.length; i++) {
			prefPort[i] = Integer.parseInt(portSegs[i].trim());
		}
	}

	@Override
	public void send(Properties props, Map map) throws IOException {
		String sessionId = props.getProperty("cId");
		String assignedOid = props.getProperty("aOid");
		// A "cId" that matches no session gives null and falls to the EOFException below, the same
		// as a disconnected session.
		IoSession session = sessionMap.get(sessionId);
		if (session != null && session.isConnected()) {
			if (assignedOid != null) {
				// Remembered on the session so exceptionCaught can report which oid the failing
				// client had.
				session.setAttribute(MinaServerMQChannel.class.getName() + "." + "aOid", assignedOid);
			}
			session.write(new ABMessage(props, map));
		} else {
			throw new EOFException("连接已断开");
		}
	}

	@Override
	public void setExceptionListener(IExceptionListener exceptionListener) {
		this.exceptionListener = exceptionListener;
	}

	@Override
	public void setMessageListener(IMessageListener messageListener) throws IOException {
		this.messageListener = messageListener;
	}

	@Override
	public void start() throws IOException {
		// Once a start has succeeded, further calls return at once.
		if (started) {
			return;
		}

		synchronized (this) {
			ByteBuffer.setUseDirectBuffers(false);			
			int numCpu = Runtime.getRuntime().availableProcessors();

			// SynchronousQueue with an unbounded maximum starts a new thread for each task that
			// finds no idle one. The factory puts threads created from an "Acceptor" group thread
			// into their own ABThreadGroup, named like "Acceptor0.Processor0", and puts any other
			// thread into a new "AcceptorN" group.
			ThreadPoolExecutor acceptorThreadPool = new ThreadPoolExecutor(numCpu + 1, Integer.MAX_VALUE, 3600L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
					new ThreadFactory() {
						private AtomicInteger acceptorNumber = new AtomicInteger(0);// Acceptor的序列号
						private AtomicInteger processorNumber = new AtomicInteger(0);// Processor的序列号

						@Override
						public Thread newThread(Runnable r) {
							String currentGroupName = Thread.currentThread().getThreadGroup().getName();
							if (currentGroupName.startsWith("Acceptor")) {
								String name = currentGroupName + ".Processor" + processorNumber.getAndIncrement();
								ThreadGroup group = new ABThreadGroup(name);
								return new Thread(group, r, name, 0);
							} else {
								ThreadGroup group = new ThreadGroup("Acceptor" + acceptorNumber.getAndIncrement());
								return new Thread(group, r, group.getName());
							}
						}
					});
			// Uses numCpu I/O processors, each taking its threads from the pool above.
			acceptor = new SocketAcceptor(numCpu, acceptorThreadPool);
			SocketAcceptorConfig cfg = new SocketAcceptorConfig();
			cfg.setReuseAddress(true);

			try {
				// custom filter
				cfg.getFilterChain().addFirst("SSL", new AgreeSSLFilter(BogusSslContextFactory.getInstance(true)));
			} catch (GeneralSecurityException e1) {
				logger.error(e1.getMessage(), e1);
				// Wraps the failure with its cause, so callers of start() see only IOException.
				IOException ioe = new IOException("无法初始化SSL: " + e1.getMessage());
				ioe.initCause(e1);
				throw ioe;
			}

			// mina codec filter
			cfg.getFilterChain().addLast("codec", new ProtocolCodecFilter(new CsvProtocolEncoder(), new CsvProtocolDecoder()));
			
			// Filter order matters: SSL comes first, then bytes are decoded to messages, and only
			// then are messages handed to executor threads for the handler.
			cfg.getFilterChain().addLast("async executor", new ABExecutorFilter(new ABExecutorFilter.ExecutorFactory() {				
				@Override
				public Executor createExecutor(){
					// One core thread; extra threads end after 15 idle seconds and take names like
					// "<creating group>.Worker1".
					ThreadPoolExecutor result = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 15, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
							new ThreadFactory() {
						private AtomicInteger threadNumber = new AtomicInteger(1); // 线程的序列号
						
						@Override
						public Thread newThread(Runnable r) {
							String groupName = Thread.currentThread().getThreadGroup().getName();
							String name = groupName + ".Worker" + threadNumber.getAndIncrement();
							return new Thread(r, name);
						}
					});
					MonitorPlugin.registerMonitorMBean(result, "processor", Thread.currentThread().getName());
					return result;
				}
			}));

			// MANUAL keeps MINA from adding its own executor, so the only asynchronous handling is
			// the filter above.
			cfg.setThreadModel(ThreadModel.MANUAL);
			// A bind failure throws IOException out of this block, so started stays false while
			// ports bound earlier in the loop remain bound.
			for (int port : prefPort) {
				acceptor.bind(new InetSocketAddress(port), handler, cfg);
			}

			started = true;
		}
		if (!started) {
			logger.warn("无法启动服务");
			throw new IOException("无法启动服务器。请检查：\n1、网络连接\n2、网络设置\n3、服务器是否有效");
		} else {
			logger.info("通讯服务已经启动!");
		}
	}

	public synchronized void stop() {
		acceptor.unbindAll();
		// Copied first, because closing fires sessionClosed, which removes entries from
		// sessionMap.
		List<IoSession> sessions = new ArrayList<IoSession>(sessionMap.values());
		for (IoSession session : sessions) {
			// immediately close;
			session.close();
		}
		// Also drops sessions whose close has not yet reached sessionClosed.
		sessionMap.clear();
		started = false;
	}

	@Override
	public SocketAddress getLocalAddress() {
		return null;
	}

	@Override
	public SocketAddress getRemoteAddress() {
		return null;
	}
}
