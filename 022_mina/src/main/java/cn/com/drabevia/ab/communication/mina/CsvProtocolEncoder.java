/*
 * Writes an ABMessage in the format CsvProtocolDecoder reads: "P", the property lines, a blank
 * line, "C", the content lines and a closing blank line. Text under 1400 bytes is sent unchanged.
 * Larger text is gzip-compressed and sent as "Z", one Base64 line and a blank line, but only when
 * that lowers the count of whole 1400-byte units. Any other message type throws.
 */
package cn.com.drabevia.ab.communication.mina;

import cn.com.drabevia.ab.communication.ABMessage;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class CsvProtocolEncoder implements ProtocolEncoder {

	public void dispose(IoSession session) throws Exception {
	}

	public void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) throws Exception {
		if (message instanceof ABMessage) {
			ABMessage m = (ABMessage) message;
			StringBuffer sb = new StringBuffer();
			// 写入状态
			sb.append("P");
			sb.append("\n");
			// 写入属性
			if (!m.getPropertiesMap().isEmpty()) {
				sb.append(CsvUtil.mapToCsv(m.getPropertiesMap())).append('\n');
			}
			sb.append("\n");
			// 写入内容
			sb.append("C");
			sb.append("\n");
			if (!m.getContentMap().isEmpty()) {
				sb.append(CsvUtil.mapToCsv(m.getContentMap())).append('\n');
			}
			// 写入结束符
			sb.append('\n');

			byte[] bytes = sb.toString().getBytes("UTF-8");
			int mtu = 1400;
			if (bytes.length < mtu) {
				// 直接写入
				out.write(ByteBuffer.wrap(bytes));
			} else {
				// 用GZIP压缩后，再看看长度
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				GZIPOutputStream gos = new GZIPOutputStream(baos);
				gos.write(bytes);
				gos.close();
				byte[] zippedBytes = baos.toByteArray();
				// Base64编码长度计算
				int base64Length = zippedBytes.length * 4 / 3 + 8;
				// Example: 5000 bytes compressing to 1500 gives a Base64 size of 2008, and 1 < 3
				// units, so "Z" is sent; 2000 bytes giving 1608 is 1 against 1, so the plain text
				// goes out. The capacity also fits the four framing bytes, since 4·ceil(n/3) + 4 ≤
				// n·4/3 + 8.
				if (base64Length / mtu < bytes.length / mtu) {
					// 压缩编码有效
					ByteBuffer base64Buffer = ByteBuffer.allocate(base64Length);
					for (byte b : "Z".getBytes()) {
						base64Buffer.put(b);
					}
					base64Buffer.put((byte) '\n');
					Base64.encodeBase64Buffer(ByteBuffer.wrap(zippedBytes),
							base64Buffer);
					base64Buffer.put((byte) '\n').put((byte) '\n');
					out.write(base64Buffer.flip());
				} else {
					out.write(ByteBuffer.wrap(bytes));
				}
			}
		} else {
			throw new Exception("Bad Message Type:" + message.getClass());
		}
	}

}
