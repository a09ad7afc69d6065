/*
 * Keeps one MINA socket session to one of several server URLs, sends ABMessage objects through it
 * and hands received non-empty messages to a message listener. start() shuffles the URL list once,
 * tries each URL through doStart until one connects, and moves the working URL to the front for
 * the next start. Connector, address and config are built once per URL and cached statically, and
 * every channel shares one thread pool. The IoHandler sends a keep-alive when reads go quiet,
 * closes the session after a longer silence, and on errors closes the session, notifies the
 * exception listener and calls stop().
 */
package cn.com.drabevia.ab.testscripts;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;

/**
 * 与服务器维持一个mina的connection，用来发送与接受消息。自动与服务器保持心跳，超时无通信则自动关闭connection。
 */
@SuppressWarnings("unchecked")
public class CsvClientMQChannel extends SecurityManager implements IMQChannel {
	/**
	 * Lazily builds the one pool used by every connector and executor filter; with core size 0, a
	 * SynchronousQueue and a 2-second keep-alive, each task is handed to a free thread or to a new
	 * one at once, and idle threads end after 2 seconds.
	 */
	private static synchronized ThreadPoolExecutor getExecutor() {
		if (threadPoolExecutor == null) { //不使用队列是缺省值，哪怕建立多个connection，也只会有一个线程池。此处无需限制。
			threadPoolExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 2L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}
		return threadPoolExecutor;
	}

	/**
	 * Returns connector, address and config for a URL at indexes 0, 1 and 2, the order doStart
	 * reads them back, building them on the first call and caching them by URL string; the method
	 * is synchronized, so the check and the put happen as one step.
	 */
	private static synchronized Object[] getParams(String url) throws Exception {
		Object[] result = (Object[]) cachedParams.get(url);
		if (result != null) {
			return result;
		}

		result = new Object[3];

		SocketConnector connector = new SocketConnector(50, getExecutor());
		connector.setWorkerTimeout(0);
		URI uri = new URI(url);

		String host = uri.getHost();
		// manually convert ip into address, so no dns resolve is needed
		InetAddress hostAddr = null;
		Matcher ipMatcher = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)").matcher(host);
		if (ipMatcher.matches()) {
			hostAddr = InetAddress.getByAddress(host, new byte[] { (byte) Integer.parseInt(ipMatcher.group(1)), (byte) Integer.parseInt(ipMatcher.group(2)), (byte) Integer.parseInt(ipMatcher.group(3)), (byte) Integer.parseInt(ipMatcher.group(4)) });
		}
		else {
			hostAddr = InetAddress.getByName(host);
		}

		// A URL without a port gives -1 here, which InetSocketAddress rejects with
		// IllegalArgumentException.
		int port = uri.getPort();
		SocketAddress socketAddr = new InetSocketAddress(hostAddr, port);
		SocketConnectorConfig cfg = new SocketConnectorConfig();
		// The connect timeout is kept in milliseconds and passed in seconds: 60,000 ms becomes 60.
		cfg.setConnectTimeout(prefConnectTimeout / 1000);
		// The executor filter sits before the codec, so decoding and the handler callbacks run on
		// the shared pool.
		cfg.getFilterChain().addLast("executor", new ExecutorFilter(getExecutor()));
		cfg.getFilterChain().addLast("codec", new ProtocolCodecFilter(new CsvProtocolEncoder(), new CsvProtocolDecoder()));

		result[0] = connector;
		result[1] = socketAddr;
		result[2] = cfg;

		cachedParams.put(url, result);

		return result;
	}

	/**
	 * Fixed settings in milliseconds: a 10-minute retry window, 60 seconds to connect and 3
	 * minutes of read silence before the session is closed.
	 */
	private static void loadPreference() {
		prefTryUrlsInOrder = false;
		prefWorkTimeCanRetry = 10 * 60 * 1000;
		prefConnectTimeout = 60 * 1000;
		prefAutoDisconnectTimeout = 3 * 60 * 1000;
	}

	private static Map cachedParams = new Hashtable();

	private static final Log logger = LogFactory.getLog(CsvClientMQChannel.class);

	static {
		// Runs once at class load, so buffers come from the heap and the timeouts are set before
		// getParams or the handler read them.
		ByteBuffer.setUseDirectBuffers(false);

		loadPreference();
	}

	/**
	 * Milliseconds of read silence after which sessionIdle closes the session; half of it triggers
	 * a keep-alive, and a quarter, in seconds, is the reader-idle period set in doStart.
	 */
	private static long prefAutoDisconnectTimeout;

	private static int prefConnectTimeout;

	private static boolean prefTryUrlsInOrder;

	private static long prefWorkTimeCanRetry;

	private static ThreadPoolExecutor threadPoolExecutor;

	/**
	 * Candidate server URLs; start() replaces this with a shuffled copy and may swap entries so
	 * the last working URL comes first.
	 */
	private String[] connectionUrls;

	private IExceptionListener exceptionListener;

	/**
	 * Session callbacks for every connection this channel makes; they read and write the channel's
	 * usedUrl slots and listener fields.
	 */
	private IoHandler handler = new IoHandler() {
		public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
			logger.error(new StringBuilder("连接异常! 关闭CsvClientMQChnannel. channelId:").append(session.getRemoteAddress()).toString(), cause);

			// A session that fails within the retry window, 10 minutes from its creation, clears
			// both usedUrl slots; an older one clears them only when both hold the same URL.
			if ((System.currentTimeMillis() - session.getCreationTime()) <= prefWorkTimeCanRetry) {
				usedUrl[0] = usedUrl[1] = null;
			}
			else if (usedUrl[0] != null && usedUrl[1] != null && usedUrl[0].equals(usedUrl[1])) {
				usedUrl[0] = usedUrl[1] = null;
			}

			// Closing here also makes MINA call sessionClosed, which reports an EOFException to
			// the same listener, and stop() marks the channel not started so a later start()
			// reconnects.
			session.close();

			if (exceptionListener != null) {
				exceptionListener.onException(cause);
			}

			stop();
		}

		public void messageReceived(IoSession session, Object message) throws Exception {
			// Messages that are not ABMessage, or that arrive while no listener is set, are
			// dropped.
			if (messageListener != null && message instanceof ABMessage) {
				ABMessage m = (ABMessage) message;
				if (m.getPropertiesMap().isEmpty()) {
					// empty message is a keep-alive, nothing to deliver
					return;
				}

				messageListener.onMessage(m);
			}
		}

		public void messageSent(IoSession session, Object message) throws Exception {
		}

		// Any close, whether it comes from the peer, from stop() or from the idle check, reaches
		// the exception listener as an EOFException.
		public void sessionClosed(IoSession session) throws Exception {
			if (exceptionListener != null) {
				exceptionListener.onException(new EOFException());
			}
		}

		public void sessionCreated(IoSession session) throws Exception {

		}

		public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
			// With the 3-minute timeout, more than 90 seconds without a read sends an empty
			// ABMessage and more than 180 seconds closes the session.
			long idleTime = System.currentTimeMillis() - session.getLastReadTime();
			if (idleTime > prefAutoDisconnectTimeout) { // connection has timeout before, we have to disconnect it, if in next timeout circle, we receive nothing, we think it's dead
				session.close();
			}
			else if (idleTime > (prefAutoDisconnectTimeout / 2)) {
				// send an empty message to keep the connection from going idle
				session.write(new ABMessage());
			}
		}

		public void sessionOpened(IoSession session) throws Exception {

		}
	};

	private IMessageListener messageListener;

	private IoSession session;

	private boolean shuffled;

	private boolean started;

	private String[] usedUrl = new String[2];

	public CsvClientMQChannel(String[] connectionUrls) {
		this.connectionUrls = connectionUrls;
	}

	public void addExtraProducers(int producerCount) {
	}

	/**
	 * Connects to one URL by index and blocks until the attempt ends; a failed connect, a bad URI
	 * or an unknown host throws and leaves started false, so start() moves to the next URL.
	 */
	private synchronized void doStart(int urlIndex) throws Exception {
		if (started) {
			return;
		}

		boolean logFlag = false;
		// getClassContext, inherited from SecurityManager, returns the classes on the current call
		// stack; the start message is logged only when a class with the name below is among them.
		Class[] classes =getClassContext();
		for (int i = 0; i < classes.length; i++) {
			if (classes[i].getName().equals("cn.com.drabevia.ab.communication.Cell")) {
				logFlag = true;
			}
		}

		Object[] connectParams = getParams(connectionUrls[urlIndex]);
		SocketConnector connector = (SocketConnector) connectParams[0];
		SocketAddress socketAddr = (SocketAddress) connectParams[1];
		SocketConnectorConfig cfg = (SocketConnectorConfig) connectParams[2];

		ConnectFuture future = connector.connect(socketAddr, handler, cfg);
		// join() waits until the connect attempt ends, and isConnected then tells success from
		// failure.
		future.join();

		if (!future.isConnected()) {
			throw new IOException(new StringBuilder("连接").append(socketAddr).append("失败").toString());
		}

		session = future.getSession();
		// The reader-idle period is in seconds: 180,000 / 4000 = 45, so sessionIdle runs after
		// each 45 seconds without reads.
		session.setIdleTime(IdleStatus.READER_IDLE, (int) (prefAutoDisconnectTimeout / 4000));
		if(logFlag) {
		logger.info("客户端连接已启动!");
		}
		// started is set only after session is stored, so start()'s loop stops at the first URL
		// that connected and send() finds a session.
		started = true;
	}

	public int getNumExtraConsumers() {
		return 0;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Must follow a successful start(), since session stays null until then; the MINA write is
	 * queued and returns without waiting for delivery.
	 */
	public void send(Properties msgProperties, Map contentMap) throws IOException {

		session.write(new ABMessage(msgProperties, contentMap));
	}

	public void setExceptionListener(IExceptionListener exceptionListener) {
		this.exceptionListener = exceptionListener;
	}

	public void setMessageListener(IMessageListener messageListener) throws IOException {
		this.messageListener = messageListener;
	}

	/**
	 * This unsynchronized check returns early for a running channel; doStart repeats the check
	 * under the lock.
	 */
	public void start() throws IOException {
		if (started) {
			return;
		}

		synchronized (this) {
			if ("sequence".equals(prefTryUrlsInOrder)) {
				shuffled = true;
			}

			// Arrays.asList gives a view backed by the array, so the shuffle also reorders the
			// array passed to the constructor before the field gets a fresh copy; shuffled keeps
			// later starts from reshuffling, so the swap below carries over.
			if (connectionUrls.length > 1 && !shuffled) {
				List connectionUrlList = Arrays.asList(connectionUrls);
				Collections.shuffle(connectionUrlList);
				connectionUrls = (String[]) connectionUrlList.toArray(new String[connectionUrls.length]);

				shuffled = true; // only shuffle once
			}

			// i counts attempts: a success on the third URL leaves i at 3, one past the working
			// index.
			int i = 0;
			for (; !started && i < connectionUrls.length; i++) { // io exception will cause looping into next connection url 
				try {
					doStart(i);
				}
				catch (Exception e) {
					logger.warn(e.getMessage(), e);
				}
			}

			// throw failed connection to trail
			if (started && i > 1) {
				// With i = 3 the URL at index 2 trades places with the one at index 0, so the next
				// start() tries the working URL first; i = 1 means index 0 worked and nothing
				// moves.
				int index = i - 1;
				String tmp = connectionUrls[0];
				connectionUrls[0] = connectionUrls[index];
				connectionUrls[index] = tmp;
			}
		}

		// If every URL failed, each failure has already been logged as a warning, and the caller
		// gets one IOException.
		if (!started) {
			logger.warn("无法连接到服务器。");
			throw new IOException("无法连接到服务器。请检查：\n1、网络连接\n2、网络设置\n3、服务器是否有效");
		}
	}

	/**
	 * Requires at least one successful start(), since session is null until then; closing the
	 * session leads to sessionClosed on the handler.
	 */
	public synchronized void stop() {
		session.close();
		started = false;
	}
}
