package cn.com.drabevia.ab.communication.mina;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Serializes the message and writes it Base64 encoded between blank lines.
 */
public class Base64ProtocolEncoder implements ProtocolEncoder {

	public void dispose(IoSession session) throws Exception {
		// nothing to do.
	}

	public void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) throws Exception {
		// The serialized message must fit in this 256 KiB buffer.
		ByteBuffer bbObject = ByteBuffer.allocate(256 * 1024);
		bbObject.putObject(message);
		bbObject.flip();

		// Room for the encoded text plus four newlines. For example, 10 bytes give 10*4/3+8 = 21,
		// and 16 characters plus 4 newlines need 20.
		ByteBuffer bbMessage = ByteBuffer.allocate(bbObject.remaining() * 4
				/ 3 + 8);
		// The leading newlines make the decoder flush and clear any leftover data before this
		// object.
		bbMessage.put((byte) '\n').put((byte) '\n');		// Leading two \n
		Base64.encodeBase64Buffer(bbObject, bbMessage);
		bbMessage.put((byte) '\n').put((byte) '\n');		// Trailing two \n
		bbMessage.flip();
		
		out.write(bbMessage);

		bbObject.release();

	}

}
