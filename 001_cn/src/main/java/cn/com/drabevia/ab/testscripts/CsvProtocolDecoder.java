/*
 * Turns the byte stream of one MINA session into ABMessage objects. Each chunk is decoded as
 * UTF-8, any incomplete trailing bytes are kept for the next chunk, and the text goes to a
 * per-session CsvParser whose line callbacks drive a small state machine: a P line starts a
 * message and collects properties, a C line collects content, a null line ends a section, and the
 * message is emitted when content ends. A Z line is followed by one base64 line of gzipped text,
 * which is unpacked and fed back into the same parser. Parser, state, pending message and tail
 * live in session attributes that dispose removes.
 */
package cn.com.drabevia.ab.testscripts;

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
	private static final Log logger = LogFactory.getLog(CsvProtocolDecoder.class);

	/**
	 * Session attribute keys are prefixed with the class name so they stay apart from other
	 * attributes on the session.
	 */
	private static final String MESSAGE = new StringBuilder(String.valueOf(CsvProtocolDecoder.class.getName())).append(".message").toString();

	private static final String PARSER = new StringBuilder(String.valueOf(CsvProtocolDecoder.class.getName())).append(".parser").toString();

	private static final int ST_CONTENT = 2;

	private static final int ST_GZIP = 3;

	private static final int ST_NONE = 0;

	private static final int ST_PROPERTIES = 1;

	private static final String STATE = new StringBuilder(String.valueOf(CsvProtocolDecoder.class.getName())).append(".state").toString();

	private static final String TAIL = new StringBuilder(String.valueOf(CsvProtocolDecoder.class.getName())).append(".tail").toString();

	private static CharsetDecoder utf8Decoder = Charset.forName("UTF-8").newDecoder();

	/**
	 * The listener is added only for one handle call because it captures this call's out; a line
	 * finished by a later chunk reaches the later call's listener.
	 */
	public void decode(final IoSession session, ByteBuffer in, final ProtocolDecoderOutput out) throws Exception {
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

	public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
	}

	/**
	 * Returns the session's parser, creating it on first use, so partial lines carry over between
	 * chunks.
	 */
	private CsvParser getCsvParser(IoSession session) {
		CsvParser parser = (CsvParser) session.getAttribute(PARSER);
		if (parser == null) {
			parser = new CsvParser();
			// Fields of up to 10,000,000 characters are accepted, which bounds the length of one
			// base64 GZIP line.
			parser.setFieldLengthLimit(10 * 1000 * 1000); // one parser per session, kept alive with the session
			session.setAttribute(PARSER, parser);
		}

		return parser;
	}

	/**
	 * Runs once per parsed line, with null marking the end of a section; the state is an
	 * AtomicInteger attribute, so it carries across decode calls.
	 */
	private void handleLine(IoSession session, List<String> line, ProtocolDecoderOutput out, CsvParser parser) {
		AtomicInteger state = (AtomicInteger) session.getAttribute(STATE);
		if (state == null) {
			state = new AtomicInteger(ST_NONE);
			session.setAttribute(STATE, state);
		}

		switch (state.get()) {
		case ST_NONE:
			if (line == null) {
				break;
			}

			// Only the first field is read as the header; P also creates the message that later
			// property and content lines fill.
			if (ICommunicationConstants.PROTOCOL_PROPERTIES.equals(line.get(0))) {
				state.set(ST_PROPERTIES);
				session.setAttribute(MESSAGE, new ABMessage());
			}
			else if (ICommunicationConstants.PROTOCOL_CONTENT.equals(line.get(0))) {
				state.set(ST_CONTENT);
			}
			else if (ICommunicationConstants.PROTOCOL_GZIP.equals(line.get(0))) {
				state.set(ST_GZIP);
			}
			else { // something bad, skip to next stage
				logger.error(new StringBuilder("未知的状态标题:").append(line).toString());

				// The state stays NONE after the reset, so the next line is again read as a
				// header.
				parser.reset();
			}

			break;
		// A property line needs at least two fields: the first is the name and the second the
		// value, and any further fields are ignored.
		case ST_PROPERTIES:
			if (line == null) {
				state.set(ST_NONE);
			}
			else { // properties are just fields
				((ABMessage) session.getAttribute(MESSAGE)).setProperty(line.get(0), line.get(1));
			}

			break;
		case ST_CONTENT:
			ABMessage message = (ABMessage) session.getAttribute(MESSAGE);
			if (line == null) {
				// The attribute is removed before the message is written, so the next P header
				// starts a new one.
				session.removeAttribute(MESSAGE);

				out.write(message);
				state.set(ST_NONE);
			}
			else {
				// A content line with fewer than two fields is logged and the parser reset, but
				// the state stays CONTENT, so the rest of the message is still collected.
				if (line.size() < 2) {
					logger.warn(new StringBuilder("CONTENT非法内容行格式:").append(line).toString());

					parser.reset();
				}
				else {
					message.set(line.get(0), line.get(1));
				}
			}

			break;
		case ST_GZIP:
			// The state returns to NONE before the unzipped text is parsed, so its P and C lines
			// are handled as a new message by nested calls to this method.
			state.set(ST_NONE);

			if (line.size() != 1) {
				logger.warn(new StringBuilder("GZIP非法内容行格式:").append(line).toString());

				parser.reset();
			}
			else {
				String base64Str = line.get(0);

				// Every 4 base64 characters give at most 3 bytes, so a 1,400-character line needs
				// at most 1,050 bytes.
				ByteBuffer decodedBuffer = ByteBuffer.allocate((base64Str.length() / 4 * 3));
				Base64 base64Decoder = new Base64();
				base64Decoder.decodeBase64Buffer(ByteBuffer.wrap(base64Str.getBytes()), decodedBuffer, this);

				// flip makes the filled bytes readable from the start for the input stream.
				decodedBuffer.flip();

				GZIPInputStream in = null;
				try {
					// must call parser.reset() before calling parser.handle(), cause parser.handle() will raise CsvListener.handleCsvLine()
					parser.reset();
					in = new GZIPInputStream(decodedBuffer.asInputStream());

					Reader reader = new InputStreamReader(in, "UTF-8");
					CharBuffer charBuffer = CharBuffer.allocate(1024);

					// Reads up to 1024 characters at a time, and each block goes to the parser,
					// which may call this method again for each complete inner line.
					while (reader.read(charBuffer) > 0) {
						charBuffer.flip();
						parser.handle(charBuffer);
						charBuffer.clear();
					}
				}
				catch (IOException e) {
					// A broken gzip stream is only logged; the state is already NONE, so the next
					// header starts cleanly.
					logger.error(e.getMessage(), e);
				}
				finally {
					if (in != null) {
						try {
							in.close();
						}
						catch (IOException e) {
							// ignore
						}
					}
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Joins bytes left over from the previous chunk with the new one and decodes as much UTF-8 as
	 * forms whole characters; if a three-byte character is split after its first two bytes, those
	 * two stay in the tail until the rest arrives.
	 */
	private CharBuffer toCharBuffer(IoSession session, ByteBuffer in) {
		// add tail of previous loop if any
		ByteBuffer tail = (ByteBuffer) session.getAttribute(TAIL);
		if (tail != null) {
			// The tail was created with auto-expand, so putting the whole new chunk into it grows
			// it as needed.
			tail.put(in);

			// change stack to insert appended tail from previous loop
			tail.flip();
			in = tail;

			// free memory after processed the tail
			session.removeAttribute(TAIL);
		}

		// convert to char buffer from byte buffer
		CharBuffer charBuffer = CharBuffer.allocate(in.remaining());
		// Decoding with endOfInput false stops before an incomplete sequence and leaves those
		// bytes unread in in; one char per byte is enough room, since UTF-8 never yields more
		// chars than bytes.
		Charset.forName("UTF-8").newDecoder().decode(in.buf(), charBuffer, false);
		charBuffer.flip();

		// keep possible incomplete tail to next loop
		if (in.remaining() > 0) {
			// Leftover bytes are copied into a new buffer stored on the session, which the next
			// call reads first.
			tail = ByteBuffer.allocate(in.remaining());
			tail.setAutoExpand(true);

			tail.put(in);

			session.setAttribute(TAIL, tail);
		}

		return charBuffer;
	}

}
