package cn.com.drabevia.ab.a5.abeci.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * String helpers of the message analyzers and the logiclets: padding, int/byte conversion, hex
 * dumps and printable forms of field values.
 */
public class StringTool {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * The int held in the first four bytes, big-endian.
	 */
	public static int b2i(byte[] b) {
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	/**
	 * The four bytes of i, big-endian.
	 */
	public static byte[] i2b(int i) {
		return new byte[] { (byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i };
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Pads s with c to length, on the left when left is true; a longer s is returned unchanged.
	 */
	public static String fill(String s, char c, int length, boolean left) {
		String str = s == null ? "" : s;
		if (str.length() >= length) {
			return str;
		}
		char[] pad = new char[length - str.length()];
		Arrays.fill(pad, c);
		return left ? new String(pad) + str : str + new String(pad);
	}

	public static String fillChar(String s, char c, int length, boolean left) {
		return fill(s, c, length, left);
	}

	public static String firstLetterToUpper(String s) {
		if (isEmpty(s)) {
			return s;
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * Bytes as hex digits, e.g. {0x01, 0x2C} gives "012C".
	 */
	public static String bytesToString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(HEX[(x >> 4) & 0x0F]).append(HEX[x & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * A delimiter setting as bytes: "0x1C" (or "0x1C0x1D") gives the bytes it spells in hex,
	 * anything else its own characters.
	 */
	public static byte[] convertStringToCharArray(String s) {
		if (s == null) {
			return new byte[0];
		}
		if (s.startsWith("0x") || s.startsWith("0X")) {
			String hex = s.replace("0x", "").replace("0X", "");
			byte[] b = new byte[hex.length() / 2];
			for (int i = 0; i < b.length; i++) {
				b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return b;
		}
		return s.getBytes();
	}

	public static String toHexTable(byte[] b) {
		return toHexTable(b, 16, 1);
	}

	/**
	 * A hex dump: perLine bytes a line, a space after every group bytes, then the printable
	 * characters.
	 */
	public static String toHexTable(byte[] b, int perLine, int group) {
		if (b == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (int line = 0; line < b.length; line += perLine) {
			sb.append('\n');
			int end = Math.min(b.length, line + perLine);
			for (int i = line; i < line + perLine; i++) {
				if (i < end) {
					sb.append(HEX[(b[i] >> 4) & 0x0F]).append(HEX[b[i] & 0x0F]);
				} else {
					sb.append("  ");
				}
				if ((i - line + 1) % group == 0) {
					sb.append(' ');
				}
			}
			sb.append(" | ");
			for (int i = line; i < end; i++) {
				sb.append(b[i] >= 0x20 && b[i] < 0x7F ? (char) b[i] : '.');
			}
		}
		return sb.toString();
	}

	public static String toString(Object o) {
		if (o instanceof byte[]) {
			return new String((byte[]) o);
		}
		return String.valueOf(o);
	}

	/**
	 * A printable form of a field value: byte arrays as text, maps and collections element by
	 * element.
	 */
	@SuppressWarnings("rawtypes")
	public static String getString(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof byte[]) {
			return new String((byte[]) o);
		}
		if (o instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Iterator it = ((Map) o).entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				sb.append(e.getKey()).append('=').append(getString(e.getValue()));
				if (it.hasNext()) {
					sb.append(", ");
				}
			}
			return sb.append('}').toString();
		}
		if (o instanceof Collection) {
			StringBuilder sb = new StringBuilder("[");
			for (Iterator it = ((Collection) o).iterator(); it.hasNext();) {
				sb.append(getString(it.next()));
				if (it.hasNext()) {
					sb.append(", ");
				}
			}
			return sb.append(']').toString();
		}
		return o.toString();
	}
}
