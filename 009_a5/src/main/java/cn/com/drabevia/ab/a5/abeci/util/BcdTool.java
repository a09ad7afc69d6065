package cn.com.drabevia.ab.a5.abeci.util;

/**
 * BCD packing of ASCII digits (two digits a byte) for ISO8583 fields.
 */
public class BcdTool {

	public static byte[] ascToBcd(byte[] asc, int fillNum, boolean leftFill) {
		return ascToBcd(asc, fillNum, leftFill, asc.length);
	}

	/**
	 * Packs len digits: an odd count is completed with the fill digit on the left or the right.
	 * Hex digits a-f/A-F pack as their values.
	 */
	public static byte[] ascToBcd(byte[] asc, int fillNum, boolean leftFill, int len) {
		int digits = Math.max(len, asc.length);
		int n = (digits + 1) / 2;
		int[] nibbles = new int[n * 2];
		int pad = n * 2 - asc.length;
		for (int i = 0; i < n * 2; i++) {
			int idx = leftFill ? i - pad : i;
			nibbles[i] = (idx >= 0 && idx < asc.length) ? nibble(asc[idx]) : (fillNum & 0x0F);
		}
		byte[] ret = new byte[n];
		for (int i = 0; i < n; i++) {
			ret[i] = (byte) ((nibbles[2 * i] << 4) | nibbles[2 * i + 1]);
		}
		return ret;
	}

	/**
	 * Unpacks len digits (all when len is 0 or less), dropping the fill digit at the left or right
	 * end of an odd count.
	 */
	public static byte[] bcdToAsc(byte[] bcd, int fillNum, boolean leftFill, int len) {
		int total = bcd.length * 2;
		int digits = len <= 0 || len > total ? total : len;
		byte[] ret = new byte[digits];
		int offset = leftFill ? total - digits : 0;
		for (int i = 0; i < digits; i++) {
			int pos = offset + i;
			int v = (pos % 2 == 0) ? (bcd[pos / 2] >> 4) & 0x0F : bcd[pos / 2] & 0x0F;
			ret[i] = (byte) (v < 10 ? '0' + v : 'A' + v - 10);
		}
		return ret;
	}

	public static byte[] str2Bcd(String s) {
		return ascToBcd(s.getBytes(), 0, true);
	}

	private static int nibble(byte b) {
		if (b >= '0' && b <= '9') {
			return b - '0';
		}
		if (b >= 'a' && b <= 'f') {
			return b - 'a' + 10;
		}
		if (b >= 'A' && b <= 'F') {
			return b - 'A' + 10;
		}
		return b & 0x0F;
	}
}
