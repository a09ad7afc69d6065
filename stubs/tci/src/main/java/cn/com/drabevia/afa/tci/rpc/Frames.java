/*
 * Part of the TCI stand-in: the wire form shared by {@link SocketTradeInvoker} and the stand-in
 * trade server. Each string is a 4-byte length followed by UTF-8 bytes (length -1 for null).
 * Request: id, mc, tc, data. Answer: status (0 ok, 1 error), then the answer or error text.
 */
package cn.com.drabevia.afa.tci.rpc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class Frames {

	private Frames() {
	}

	public static void writeString(DataOutputStream out, String s) throws IOException {
		if (s == null) {
			out.writeInt(-1);
			return;
		}
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
	}

	public static String readString(DataInputStream in) throws IOException {
		int len = in.readInt();
		if (len < 0) {
			return null;
		}
		byte[] b = new byte[len];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}
}
