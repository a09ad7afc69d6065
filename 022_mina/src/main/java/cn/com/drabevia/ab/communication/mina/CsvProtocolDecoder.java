/*
 * Turns a MINA byte stream into ABMessage objects. Each decode call converts the new bytes to
 * UTF-8 characters and keeps any incomplete trailing sequence in a session attribute for the next
 * call. The characters go to a per-session CsvParser, and a listener attached for that call hands
 * each parsed line to handleLine. handleLine runs a per-session state machine: "P" starts a
 * message and reads property lines, "C" reads content lines, and a null line ends the current
 * section; the end of the content section emits the message. "Z" marks one Base64 line of
 * gzip-compressed text, which is decoded, decompressed and fed back through the same parser.
 * dispose removes all four session attributes.
 */
package cn.com.drabevia.ab.communication.mina;

import cn.com.drabevia.ab.communication.ABMessage;
import cn.com.drabevia.commons.csv.CsvListener;
import cn.com.drabevia.commons.csv.CsvParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class CsvProtocolDecoder implements ProtocolDecoder {

	private static final Log logger = LogFactory
			.getLog(CsvProtocolDecoder.class);

	private static final String MESSAGE = CsvProtocolDecoder.class.getName()
			+ ".message";

	private static final String PARSER = CsvProtocolDecoder.class.getName()
			+ ".parser";

	private static final int ST_CONTENT = 2;

	private static final int ST_GZIP = 3;

	private static final int ST_NONE = 0;

	private static final int ST_PROPERTIES = 1;

	private static final String STATE = CsvProtocolDecoder.class.getName()
			+ ".state";

	private static final String TAIL = CsvProtocolDecoder.class.getName()
			+ ".tail";

	private static CharsetDecoder utf8Decoder = Charset.forName("UTF-8")
			.newDecoder();

	/**
	 * The listener is added only for the length of this call, so lines reach handleLine with this
	 * call's session and out. It is removed once parsing returns.
	 */
	public void decode(final IoSession session, ByteBuffer in,
			final ProtocolDecoderOutput out) throws Exception {
		// 转换
		CharBuffer charBuffer = toCharBuffer(session, in);
		CsvParser parser = getCsvParser(session);
		CsvListener listener = new CsvListener() {

			public void handleCsvLine(CsvParser parser, List<String> line) {
				handleLine(session, line, out, parser);
			}
		};
		parser.addListener(listener);
		parser.handle(charBuffer);
		parser.removeListener(listener);
	}

	public void dispose(IoSession session) throws Exception {
		session.removeAttribute(PARSER);
		session.removeAttribute(TAIL);
		session.removeAttribute(STATE);
		session.removeAttribute(MESSAGE);
	}

	public void finishDecode(IoSession session, ProtocolDecoderOutput out)
			throws Exception {
	}

	private CsvParser getCsvParser(IoSession session) {
		CsvParser parser = (CsvParser) session.getAttribute(PARSER);
		if (parser == null) {
			parser = new CsvParser();
			// This is set once per session parser; a Z block carries a whole compressed message as
			// a single field.
			parser.setFieldLengthLimit(10000000);
			session.setAttribute(PARSER, parser);
		}
		return parser;
	}

	private void handleLine(IoSession session, List<String> line,
			ProtocolDecoderOutput out, CsvParser parser) {
		AtomicInteger state = (AtomicInteger) session.getAttribute(STATE);
		if (state == null) {
			state = new AtomicInteger(ST_NONE);
			session.setAttribute(STATE, state);
		}
		switch (state.get()) {
		// In this state a null line is ignored. An unknown header is logged and resets the parser.
		case ST_NONE:
			if (line != null) {
				if ("P".equals(line.get(0))) {
					// 初始化状态行
					state.set(ST_PROPERTIES);
					session.setAttribute(MESSAGE, new ABMessage());
				} else if ("C".equals(line.get(0))) {
					// 初始化状态行
					state.set(ST_CONTENT);
				} else if ("Z".equals(line.get(0))) {
					state.set(ST_GZIP);
				} else {
					logger.error("未知的状态标题:" + line);
					parser.reset();
				}
			}
			break;
		case ST_PROPERTIES:
			if (line != null) {
				ABMessage message = (ABMessage) session.getAttribute(MESSAGE);
				message.setProperty(line.get(0), line.get(1));
			} else {
				state.set(ST_NONE);
			}
			break;
		case ST_CONTENT:
			ABMessage message = (ABMessage) session.getAttribute(MESSAGE);
			if (line != null) {
				if (line.size() < 2) {
					logger.warn("CONTENT非法内容行格式:" + line);
					parser.reset();
				} else {
					message.set(line.get(0), line.get(1));
				}
			} else {
				// The finished message is taken out of the session before it is written, so the
				// next "P" starts a new one.
				session.removeAttribute(MESSAGE);
				out.write(message);
				state.set(ST_NONE);
			}
			break;
		case ST_GZIP:
			// The state returns to NONE before decompressing because parser.handle below re-enters
			// handleLine through this call's listener. The decompressed text is the encoder's full
			// P/C block, so it starts with its own header.
			state.set(ST_NONE);
			if (line.size() != 1) {
				logger.warn("GZIP非法内容行格式:" + line);
				parser.reset();
			} else {
				String base64Str = line.get(0);
				// Every four characters decode to at most three bytes, so this is an upper bound.
				// For example, 8 characters give 6 bytes, and padding only lowers the count.
				ByteBuffer decodedBuffer = ByteBuffer.allocate(base64Str
						.length()
						/ 4 * 3);
				Base64 base64Decoder = new Base64();
				base64Decoder.decodeBase64Buffer(
						ByteBuffer.wrap(base64Str.getBytes()), decodedBuffer,
						this);

				decodedBuffer.flip();
				GZIPInputStream buinput = null;
				try {
					// 重置parser，解析解压后的内容
					parser.reset();
					// 开始解压缩
					buinput = new GZIPInputStream(decodedBuffer.asInputStream());
					Reader reader = new InputStreamReader(buinput, "UTF-8");
					CharBuffer charBuffer = CharBuffer.allocate(1024);
					while (reader.read(charBuffer) > 0) {
						charBuffer.flip();
						parser.handle(charBuffer);
						charBuffer.clear();
					}
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				} finally {
					if (buinput != null) {
						try {
							buinput.close();
						} catch (IOException e) {
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private CharBuffer toCharBuffer(IoSession session, ByteBuffer in) {
		ByteBuffer tail = (ByteBuffer) session.getAttribute(TAIL);
		if (tail != null) {
			tail.put(in);
			tail.flip();
			in = tail;
			session.removeAttribute(TAIL);
		}
		CharBuffer charBuffer = CharBuffer.allocate(in.remaining());
		// With endOfInput false, a character split across packets leaves its first bytes unread in
		// "in". They go into an auto-expanding tail that the next call prepends. UTF-8 never
		// yields more chars than bytes, so the CharBuffer cannot overflow.
		Charset.forName("UTF-8").newDecoder().decode(in.buf(), charBuffer, false);// 字符可能在中间被分开，所以endOfInput为false
		charBuffer.flip();
		if (in.remaining() > 0) {
			tail = ByteBuffer.allocate(in.remaining());
			tail.setAutoExpand(true);
			tail.put(in);
			session.setAttribute(TAIL, tail);
		}
		return charBuffer;
	}

}
