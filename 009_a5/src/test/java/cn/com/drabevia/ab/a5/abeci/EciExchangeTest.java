package cn.com.drabevia.ab.a5.abeci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import cn.com.drabevia.ab.a5.abeci.base.AbstractDatagram;
import cn.com.drabevia.ab.a5.abeci.config.MessageConfig;
import cn.com.drabevia.ab.a5.abeci.out.adaptor.SocketOutAdaptor;
import cn.com.drabevia.ab.a5.abeci.parser.RcdDocumentParser;
import cn.com.drabevia.ab.a5.abeci.service.EciService;
import cn.com.drabevia.ab.a5.abeci.util.SocketTool;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.expression.IExpressionEngine;

/**
 * ECI: a fixed-length request is packed from an .rcd message tree, exchanged with a loopback peer
 * through the Socket out adaptor, and the peer's answer is unpacked.
 */
class EciExchangeTest {

	private static final String REQUEST = "<?xml version='1.0' encoding='UTF-8'?>\n<MessageMap><Message ClassName='req'>"
			+ "<Field FieldName='code' FieldType='String'><PackExpr Expr='code'/>"
			+ "<Method Name='StringFormat.fmtFill' Parameter='0,6,LEFT'/></Field>"
			+ "<Field FieldName='name' FieldType='String'><PackExpr Expr='name'/>"
			+ "<Method Name='StringFormat.fmtFill' Parameter='20,8,RIGHT'/></Field>"
			+ "</Message></MessageMap>";

	private static final String RESPONSE = "<?xml version='1.0' encoding='UTF-8'?>\n<MessageMap><Message ClassName='rsp'>"
			+ "<Field FieldName='status' FieldType='String'><Parameter Name='字段长度' Value='2'/><PackExpr Expr='status'/></Field>"
			+ "<Field FieldName='echo' FieldType='String'><Parameter Name='字段长度' Value='-1'/><PackExpr Expr='echo'/></Field>"
			+ "</Message></MessageMap>";

	private static MessageConfig parse(String xml) throws Exception {
		return (MessageConfig) new RcdDocumentParser().parse("test.rcd", new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void packExchangeUnpack() throws Exception {
		AtomicReference<String> received = new AtomicReference<String>();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread peer = new Thread(() -> {
				try (Socket s = server.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					byte[] head = new byte[4];
					in.readFully(head);
					byte[] body = new byte[Integer.parseInt(new String(head, StandardCharsets.US_ASCII))];
					in.readFully(body);
					received.set(new String(body, StandardCharsets.UTF_8));
					byte[] answer = ("00" + received.get()).getBytes(StandardCharsets.UTF_8);
					OutputStream out = s.getOutputStream();
					out.write(String.format("%04d", answer.length).getBytes(StandardCharsets.US_ASCII));
					out.write(answer);
					out.flush();
				} catch (Exception e) {
					received.set("peer failed: " + e);
				}
			});
			peer.start();

			// The flow's request data that pack expressions ("request().code") read.
			Map<String, Object> request = new HashMap<String, Object>();
			request.put("code", "123");
			request.put("name", "abc");
			byte[] sendData = pack("FixAnalyzer", parse(REQUEST), request);
			assertEquals("000123abc     ", new String(sendData, StandardCharsets.UTF_8));

			Map<String, String> config = new HashMap<String, String>();
			config.put("ip", "127.0.0.1");
			config.put("port", String.valueOf(server.getLocalPort()));
			config.put("joinSendHeaderOrNot", "true");
			config.put("sendHeaderLength", "4");
			config.put("headLengthFormatType", "lfmt");
			config.put("receiveHeaderLength", "4");
			config.put("timeout", "5000");
			byte[] recvData = new SocketOutAdaptor().execute(config, sendData);
			peer.join(5000);
			assertEquals("000123abc     ", received.get());

			EciService unpack = new EciService("FixAnalyzer");
			AbstractDatagram result = unpack.unPackData(parse(RESPONSE), "FixAnalyzer", recvData, "UTF-8");
			assertEquals("00", result.getNodeMap().get("request().status"));
			assertEquals("000123abc     ", result.getNodeMap().get("request().echo"));
		}
	}

	@Test
	void structureFieldsGoIntoTheStructureMap() throws Exception {
		String rcd = "<?xml version='1.0' encoding='UTF-8'?>\n<MessageMap><Message ClassName='rsp'><Category Name='head'>"
				+ "<Field FieldName='status' FieldType='String'><Parameter Name='字段长度' Value='2'/><PackExpr Expr='status'/></Field>"
				+ "</Category></Message></MessageMap>";
		AbstractDatagram result = new EciService("FixAnalyzer").unPackData(parse(rcd), "FixAnalyzer",
				"00".getBytes(StandardCharsets.UTF_8), "UTF-8");
		assertEquals("00", ((Map) result.getNodeMap().get("head")).get("request().status"));
	}

	@Test
	void fieldAfterLoopIsStoredNormally() throws Exception {
		String rcd = "<?xml version='1.0' encoding='UTF-8'?>\n<MessageMap><Message ClassName='rsp'>"
				+ "<Field FieldName='n' FieldType='String'><Parameter Name='字段长度' Value='1'/><PackExpr Expr='n'/></Field>"
				+ "<Loop Name='items' Count='request().n' LoopVarName='i'>"
				+ "<Field FieldName='item' FieldType='String'><Parameter Name='字段长度' Value='1'/><PackExpr Expr='item'/></Field></Loop>"
				+ "<Field FieldName='tail' FieldType='String'><Parameter Name='字段长度' Value='-1'/><PackExpr Expr='tail'/></Field>"
				+ "</Message></MessageMap>";
		Context.getCurrent().set(IExpressionEngine.class, new IExpressionEngine() {
			public Object evaluate(String expression) {
				return null;
			}

			public void assign(String expression, Object value) {
			}
		});
		AbstractDatagram result;
		try {
			result = new EciService("FixAnalyzer").unPackData(parse(rcd), "FixAnalyzer",
					"2abZZ".getBytes(StandardCharsets.UTF_8), "UTF-8");
		} finally {
			Context.getCurrent().remove(IExpressionEngine.class);
		}
		assertEquals(Arrays.asList("a", "b"), result.getNodeMap().get("request().item"));
		assertEquals("ZZ", result.getNodeMap().get("request().tail"));
	}

	@Test
	void natpRequestWithoutFillDirectionKeepsTheTrailingDelimiter() throws Exception {
		String rcd = "<?xml version='1.0' encoding='UTF-8'?>\n<MessageMap><Message ClassName='req'>"
				+ "<Field FieldName='code' FieldType='String'><PackExpr Expr='code'/></Field>"
				+ "<Field FieldName='name' FieldType='String'><PackExpr Expr='name'/></Field>"
				+ "</Message></MessageMap>";
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("code", "123");
		request.put("name", "abc");
		assertEquals("code=123|name=abc|", new String(pack("NatpDelimiterAnalyzer", parse(rcd), request), StandardCharsets.UTF_8));
	}

	/** Packs a message with the analyzer, its pack expressions ("request().code") reading and writing the flow's request data. */
	private static byte[] pack(String analyzer, MessageConfig message, Map<String, Object> request) throws Exception {
		Context.getCurrent().set(IExpressionEngine.class, new IExpressionEngine() {
			public Object evaluate(String expression) {
				return request.get(expression.substring("request().".length()));
			}

			public void assign(String expression, Object value) {
				request.put(expression.substring("request().".length()), value);
			}
		});
		try {
			return new EciService(analyzer).packData(message, analyzer, "UTF-8");
		} finally {
			Context.getCurrent().remove(IExpressionEngine.class);
		}
	}

	@Test
	void malformedRcdIsReported() {
		assertThrows(IOException.class, () -> parse("<MessageMap><Message ClassName='rsp'>"));
	}

	@Test
	void lengthHeaderSplitOverReadsIsJoined() throws Exception {
		// The reply arrives one byte per read, as over a slow network.
		InputStream slow = new FilterInputStream(new ByteArrayInputStream("0003abc".getBytes(StandardCharsets.US_ASCII))) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		byte[] reply = SocketTool.readStream(new DataInputStream(slow), null, false, 4, "UTF-8", "");
		assertEquals("abc", new String(reply, StandardCharsets.UTF_8));
	}

	@Test
	void replyWithoutEndMarkerEnds() {
		byte[] reply = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> SocketTool.readStream(
				new DataInputStream(new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8))),
				"#".getBytes(StandardCharsets.UTF_8), false, -1, "UTF-8", ""));
		assertEquals("abc", new String(reply, StandardCharsets.UTF_8));
	}
}
