package cn.com.drabevia.ab.testscripts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.SocketAcceptor;
import org.apache.mina.transport.socket.nio.SocketAcceptorConfig;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;
import org.junit.jupiter.api.Test;

/**
 * Messages go over a loopback connection through the CSV codec on both ends
 * (client to an echo server and back), plain and, when large, gzipped.
 */
class CsvProtocolCodecTest {

	private static ABMessage message(String text) {
		ABMessage m = new ABMessage();
		m.setProperty("oid", "cell-1");
		m.setProperty("kind", "a,b");
		m.set("text", text);
		m.set("empty", "");
		m.set("quoted", "say \"hi\",\r\nbye");
		return m;
	}

	@Test
	void messagesSurviveTheWireBothWays() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);

		SocketAcceptor acceptor = new SocketAcceptor();
		SocketAcceptorConfig acceptorConfig = new SocketAcceptorConfig();
		acceptorConfig.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new CsvProtocolEncoder(), new CsvProtocolDecoder()));
		acceptor.bind(address, new IoHandlerAdapter() {
			public void messageReceived(IoSession session, Object message) {
				session.write(message);
			}
		}, acceptorConfig);

		final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
		SocketConnector connector = new SocketConnector();
		SocketConnectorConfig connectorConfig = new SocketConnectorConfig();
		connectorConfig.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new CsvProtocolEncoder(), new CsvProtocolDecoder()));
		try {
			ConnectFuture future = connector.connect(address, new IoHandlerAdapter() {
				public void messageReceived(IoSession session, Object message) {
					received.add(message);
				}
			}, connectorConfig);
			future.join();
			IoSession session = future.getSession();

			StringBuilder big = new StringBuilder();
			for (int i = 0; i < 400; i++) {
				big.append("row ").append(i).append(",\"x\"\n");
			}
			ABMessage[] sent = { message("short, \"one\"\nline two"), message(big.toString()), message("after") };
			for (ABMessage m : sent) {
				session.write(m);
			}
			for (ABMessage m : sent) {
				ABMessage back = (ABMessage) received.poll(10, TimeUnit.SECONDS);
				assertNotNull(back, "no reply");
				assertEquals(m.getPropertiesMap(), back.getPropertiesMap());
				assertEquals(m.getContentMap(), back.getContentMap());
			}
			session.close().join();
		} finally {
			acceptor.unbindAll();
		}
	}
}
