/*
 * Runs an ABMessage through CsvProtocolEncoder and then CsvProtocolDecoder without a network. It
 * prints the message before encoding, the encoded buffer, each decoded message and the elapsed
 * time. Minimal session and output classes satisfy the codec interfaces: the encoder output keeps
 * the last buffer written, and main passes that buffer straight to the decoder.
 */
package cn.com.drabevia.ab.communication.mina;

import cn.com.drabevia.ab.communication.ABMessage;

import java.net.SocketAddress;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoFilterChain;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoService;
import org.apache.mina.common.IoServiceConfig;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.IoSessionConfig;
import org.apache.mina.common.TransportType;
import org.apache.mina.common.WriteFuture;
import org.apache.mina.common.support.BaseIoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class TestEncodeAndDecode {
	/**
	 * Controls printing in both output classes; main sets it to true.
	 */
	private static boolean log = true;

	private static final class DecoderOutput implements ProtocolDecoderOutput {
		@Override
		public void flush() {
		}

		@Override
		public void write(Object message) {
			if (log) {
				System.out.println("write decoded:\n" + message);
			}
		}
	}

	private static final class EncoderOutput implements ProtocolEncoderOutput {
		/**
		 * Holds only the buffer from the most recent write call, which main then decodes.
		 */
		public ByteBuffer lastBuf;

		@Override
		public WriteFuture flush() {
			return null;
		}

		@Override
		public void mergeAll() {
		}

		@Override
		public void write(ByteBuffer buf) {
			if (log) {
				System.out.println("write encoded:\n" + buf);
			}
			lastBuf=buf;
		}
	}

	/**
	 * Every accessor returns null, so the codec gets only BaseIoSession's own behaviour.
	 */
	private static final class Session extends BaseIoSession {
		@Override
		public IoSessionConfig getConfig() {
			return null;
		}

		@Override
		public IoFilterChain getFilterChain() {
			return null;
		}

		@Override
		public IoHandler getHandler() {
			return null;
		}

		@Override
		public SocketAddress getLocalAddress() {
			return null;
		}

		@Override
		public SocketAddress getRemoteAddress() {
			return null;
		}

		@Override
		public IoService getService() {
			return null;
		}

		@Override
		public SocketAddress getServiceAddress() {
			return null;
		}

		@Override
		public IoServiceConfig getServiceConfig() {
			return null;
		}

		@Override
		public TransportType getTransportType() {
			return null;
		}

		@Override
		protected void updateTrafficMask() {
		}
	}

	public static void main(String[] args) {
		ProtocolEncoder encoder = new CsvProtocolEncoder();
		ProtocolDecoder decoder = new CsvProtocolDecoder();
		// Raise this to time repeated round trips; with log on, each iteration still prints.
		int loop = 1;
		log = true;
		ByteBuffer.setUseDirectBuffers(false);
		IoSession encodeSession = new Session();
		EncoderOutput encodeOut = new EncoderOutput();
		IoSession decodeseSession = new Session();
		ProtocolDecoderOutput decodeOut = new DecoderOutput();

		ABMessage message = new ABMessage();
		// Values include quotes, a newline and a space to exercise CSV quoting.
		message.set("k1","v1asdf\"as\ndfasdf");
		message.set("k2","v2as\"\"\"\"\" \"dfasd");
		message.set("k3","v3sdfasdf");
		StringBuffer sb = new StringBuffer();
		for(int i =0;i<600;i++){
			sb.append(i);
		}
		// Appends 0 through 599, so k4 is 10 + 180 + 1500 = 1690 characters long.
		message.set("k4",sb.toString());
		message.setProperty("p1", "ppp1");
		message.setProperty("p2", "ppp2");
		long t1 = System.currentTimeMillis();
		for (int i=0;i<loop;i++) {
			try {
				System.out.println("before encode:");
				System.out.println(message);
				encoder.encode(encodeSession, message, encodeOut);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// If encoding threw, lastBuf still holds the previous iteration's buffer, or null
				// on the first pass.
				decoder.decode(decodeseSession, encodeOut.lastBuf, decodeOut);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		long t2 = System.currentTimeMillis();
		
		// The elapsed time includes all console printing.
		System.out.println("loop:"+loop+" ,time:"+(t2-t1));
	}
}
