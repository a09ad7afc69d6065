package cn.com.drabevia.ab.testscripts;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 
 * @Name: CsvProtocolEncoder
 * @Function:协议编码器
 */
public class CsvProtocolEncoder implements ProtocolEncoder {

	public void dispose(IoSession session) throws Exception {
	}

	/**
	 * Layout: "P", then the property CSV, then an empty line, then "C", then the content CSV, then
	 * an empty line. This matches the decoder's state machine.
	 */
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		if (!(message instanceof ABMessage)) {
			throw new Exception(new StringBuilder("Bad Message Type:").append(message.getClass()).toString());
		}

		ABMessage m = (ABMessage) message;
		StringBuffer sb = new StringBuffer();
		sb.append(ICommunicationConstants.PROTOCOL_PROPERTIES).append("\n");
		if (!m.getPropertiesMap().isEmpty()) {
			sb.append(CsvUtil.mapToCsv(m.getPropertiesMap())).append('\n');
		}
		sb.append("\n"); // empty line to indicate end prop and start content

		sb.append(ICommunicationConstants.PROTOCOL_CONTENT).append("\n");
		if (!m.getContentMap().isEmpty()) {
			sb.append(CsvUtil.mapToCsv(m.getContentMap())).append('\n');
		}
		sb.append('\n'); // empty line for end message

		byte[] bytes = sb.toString().getBytes("UTF-8");

		// messages of at least one MTU are sent gzipped and base64 encoded when that saves at least one MTU
		int mtu = 1400;

		// Below 1400 bytes, the plain UTF-8 text is always sent.
		if (bytes.length < mtu) { // small messages are sent without zip
			out.write(ByteBuffer.wrap(bytes));
		}
		else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(baos);
			gos.write(bytes);
			gos.close();

			byte[] zippedBytes = baos.toByteArray();
			// Base64 output is about 4/3 of the input, so 900 zipped bytes give 1200, plus 8 bytes
			// for "Z\n" and the two closing newlines.
			int base64Length = (zippedBytes.length * 4 / 3) + 8; // extra room for the status line and the trailing line breaks
			// Integer division counts whole MTUs. 3000 plain bytes (2) against 1208 base64 bytes
			// (0) uses zip, and 1500 plain bytes (1) against 1400 base64 bytes (1) does not.
			if ((base64Length / mtu) < (bytes.length / mtu)) { // zipped base64 can save at least 1 MTU size
				ByteBuffer base64Buffer = ByteBuffer.allocate(base64Length);
				for (byte b : ICommunicationConstants.PROTOCOL_GZIP.getBytes()) {
					base64Buffer.put(b);
				}
				base64Buffer.put((byte) '\n');

				Base64.encodeBase64Buffer(ByteBuffer.wrap(zippedBytes), base64Buffer);
				// The second newline is the empty line that ends the "Z" block.
				base64Buffer.put((byte) '\n').put((byte) '\n'); // end 2 control characters

				out.write(base64Buffer.flip());
			}
			else {
				out.write(ByteBuffer.wrap(bytes)); // we got a worse zipped size, use original text
			}
		}
	}

}
