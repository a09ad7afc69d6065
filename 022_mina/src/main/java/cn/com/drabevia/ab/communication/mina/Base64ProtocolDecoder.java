/*
 * Turns Base64 text from a MINA session back into message objects. decode keeps one Base64 decoder
 * and one 256 KB object buffer per session as session attributes, and passes each input buffer to
 * that decoder. The decoder calls handleNewLine through the DecodeListener interface.
 * handleNewLine deserializes what has been buffered with getMessage, writes the object to the
 * output and clears the buffer. dispose removes and releases both attributes.
 */
package cn.com.drabevia.ab.communication.mina;

import cn.com.drabevia.ab.communication.ABMessage;

import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.nio.BufferUnderflowException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.BufferDataException;
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class Base64ProtocolDecoder implements ProtocolDecoder,
		Base64.DecodeListener {

	private static final Log logger = LogFactory
			.getLog(Base64ProtocolDecoder.class);

	/**
	 * Session attribute keys are prefixed with the class, so they don't clash with other
	 * attributes on the same session.
	 */
	private static final String DECODER = Base64ProtocolDecoder.class
			+ ".decoder";
	private static final String OBJECTBUFFER = Base64ProtocolDecoder.class
			+ ".objectBuffer";

	/**
	 * The classes that a message (an ABMessage and its maps) is made of: the only classes read.
	 */
	private static final Map<String, Class<?>> MESSAGE_CLASSES = new HashMap<String, Class<?>>();

	static {
		// Keyed by binary class name, the form a class descriptor carries.
		for (Class<?> c : new Class<?>[] { ABMessage.class, LinkedHashMap.class, HashMap.class }) {
			MESSAGE_CLASSES.put(c.getName(), c);
		}
	}

	public void decode(IoSession session, ByteBuffer in,
			ProtocolDecoderOutput out) throws Exception {

		ByteBuffer objectBuffer = (ByteBuffer) session
				.getAttribute(OBJECTBUFFER);

		// Created on the first call and then reused, so bytes of a partly received object survive
		// between decode calls.
		if (objectBuffer == null) {
			objectBuffer = ByteBuffer.allocate(256 * 1024);
			session.setAttribute(OBJECTBUFFER, objectBuffer);
		}

		Base64 decoder = (Base64) session.getAttribute(DECODER);
		if (decoder == null) {
			decoder = new Base64();
			session.setAttribute(DECODER, decoder);
		}
		// Set on every call because the decoder is stored per session.
		decoder.setDecodeListner(this);

		// out is passed through; handleNewLine casts its external argument back to
		// ProtocolDecoderOutput.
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
			// With nothing buffered, no object is written.
			if (objectBuffer.position() > 0) {
				objectBuffer.flip();
				try {
					ProtocolDecoderOutput out = (ProtocolDecoderOutput) external;
					out.write(getMessage(objectBuffer));
				} catch (ClassNotFoundException e) {
					// Only a ClassNotFoundException is logged here. A refused class arrives as a
					// BufferDataException and propagates.
					logger.error(e.getMessage(), e);
				}
			}
		} finally {
			// Cleared in finally, so bytes from a failed object never run into the next one.
			objectBuffer.clear();
		}
	}

	/**
	 * Reads an object as {@link ByteBuffer#getObject()} does (a length, then a serialization
	 * stream whose class descriptors are a flag byte and, for a class, its name), but gives only
	 * the classes of MESSAGE_CLASSES and refuses any other class before it is loaded.
	 */
	private static Object getMessage(ByteBuffer buf) throws ClassNotFoundException {
		// Needs the 4-byte length and that many following bytes.
		if (!buf.prefixedDataAvailable(4)) {
			throw new BufferUnderflowException();
		}
		int length = buf.getInt();
		if (length <= 4) {
			throw new BufferDataException("Object length should be greater than 4: " + length);
		}
		int oldLimit = buf.limit();
		// For example, position 4 and length 100 give limit 104, so the stream cannot read past
		// this object.
		buf.limit(buf.position() + length);
		try {
			ObjectInputStream in = new ObjectInputStream(buf.asInputStream()) {
				protected ObjectStreamClass readClassDescriptor() throws IOException,
						ClassNotFoundException {
					// Type 1 carries only a name, which is checked against MESSAGE_CLASSES before
					// any class is loaded.
					int type = read();
					if (type < 0) {
						throw new EOFException();
					}
					switch (type) {
					case 0: // a primitive type
						return super.readClassDescriptor();
					case 1: // a class, by name
						return ObjectStreamClass.lookup(messageClass(readUTF()));
					default:
						throw new StreamCorruptedException("Unexpected class descriptor type: " + type);
					}
				}

				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException {
					return messageClass(desc.getName());
				}

				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException {
					// Proxy classes are refused outright.
					throw new InvalidClassException("proxy", "消息中不允许的类");
				}
			};
			return in.readObject();
		} catch (IOException e) {
			// I/O failures, refused classes included, surface as BufferDataException.
			throw new BufferDataException(e);
		} finally {
			// The old limit is restored, so any bytes after the object stay readable.
			buf.limit(oldLimit);
		}
	}

	private static Class<?> messageClass(String name) throws InvalidClassException {
		Class<?> c = MESSAGE_CLASSES.get(name);
		if (c == null) {
			throw new InvalidClassException(name, "消息中不允许的类");
		}
		return c;
	}

}
