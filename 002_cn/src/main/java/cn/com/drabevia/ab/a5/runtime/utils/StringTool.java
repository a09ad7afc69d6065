package cn.com.drabevia.ab.a5.runtime.utils;

/** String and byte helpers. */
public class StringTool {

	/** The int held in the first four bytes, big-endian. */
	public static int b2i(byte[] b) {
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	/** The four bytes of i, big-endian. */
	public static byte[] i2b(int i) {
		return new byte[] { (byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i };
	}

	/**
	 * Pads str with c up to length characters, on the left when leftPad is true, else on the right.
	 * A string already that long is returned unchanged.
	 */
	public static String fill(String str, char c, int length, boolean leftPad) {
		if (str == null)
			str = "";
		if (str.length() >= length)
			return str;
		StringBuilder pad = new StringBuilder(length - str.length());
		for (int i = str.length(); i < length; i++)
			pad.append(c);
		return leftPad ? pad + str : str + pad;
	}
}
