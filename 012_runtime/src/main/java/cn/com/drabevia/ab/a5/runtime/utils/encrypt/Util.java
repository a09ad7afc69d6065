package cn.com.drabevia.ab.a5.runtime.utils.encrypt;

/** Hex conversions for the cipher helpers. */
public class Util {

	/** Bytes of a hex string (either case); an odd length or a non-hex character throws. */
	public static byte[] hexToByte(String hex) {
		if (hex == null || hex.length() % 2 != 0)
			throw new IllegalArgumentException("Invalid hex string: " + hex);
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new IllegalArgumentException("Invalid hex string: " + hex);
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	/** Upper-case hex text of the bytes. */
	public static String byteToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
					.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		}
		return sb.toString();
	}
}
