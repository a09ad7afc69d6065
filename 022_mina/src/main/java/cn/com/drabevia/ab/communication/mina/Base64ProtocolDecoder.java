package cn.com.drabevia.ab.communication.mina;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Each newline ends one object: the bytes decoded since the previous newline are read back as a
 * serialized Java object. Blank lines produce nothing.
 */
public class Base64ProtocolDecoder implements ProtocolDecoder,
		Base64.DecodeListener {

	private static final Log logger = LogFactory
			.getLog(Base64ProtocolDecoder.class);

	private static final String DECODER = Base64ProtocolDecoder.class
			+ ".decoder";
	private static final String OBJECTBUFFER = Base64ProtocolDecoder.class
			+ ".objectBuffer";

	public void decode(IoSession session, ByteBuffer in,
			ProtocolDecoderOutput out) throws Exception {

		ByteBuffer objectBuffer = (ByteBuffer) session
				.getAttribute(OBJECTBUFFER);

		if (objectBuffer == null) {
			// One 256 KiB buffer per session, so a decoded object must fit within it.
			objectBuffer = ByteBuffer.allocate(256 * 1024);
			session.setAttribute(OBJECTBUFFER, objectBuffer);
		}

		Base64 decoder = (Base64) session.getAttribute(DECODER);
		if (decoder == null) {
			decoder = new Base64();
			session.setAttribute(DECODER, decoder);
		}
		// Set on every call; the decoder lives in the session, and this is what makes newlines
		// reach handleNewLine.
		decoder.setDecodeListner(this);

		// out travels as the external argument so handleNewLine can emit the object.
		decoder.decodeBase64Buffer(in, objectBuffer, out);
	}

	public void dispose(IoSession session) throws Exception {
		ByteBuffer bb = (ByteBuffer) session.removeAttribute(OBJECTBUFFER);
		if (bb != null) {
			bb.release();
		}
		Base64 decoder = (Base64) session.removeAttribute(DECODER);
		if (decoder != null) {
			decoder.dispose();
		}
	}

	public void finishDecode(IoSession session, ProtocolDecoderOutput out)
			throws Exception {
		// nothing to do

	}

	public void handleNewLine(Base64 decoder, ByteBuffer in,
			ByteBuffer objectBuffer, Object external) {
		try {
			// An empty buffer means nothing arrived since the last newline, for example on the
			// blank lines around a message.
			if (objectBuffer.position() > 0) {
				objectBuffer.flip();
				try {
					ProtocolDecoderOutput out = (ProtocolDecoderOutput) external;
					out.write(objectBuffer.getObject());
				} catch (ClassNotFoundException e) {
					logger.error(e.getMessage(), e);
				}
			}
		} finally {
			// Cleared even when reading fails, so a bad object does not leak into the next one.
			objectBuffer.clear();
		}
	}

}
