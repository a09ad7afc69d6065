package cn.com.drabevia.commons.util.codec;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 of byte arrays (commons-codec's Base64).
 */
public class Base64Util {

	public static byte[] encodeBase64(byte[] data) {
		return Base64.encodeBase64(data);
	}

	public static byte[] decodeBase64(byte[] data) {
		return Base64.decodeBase64(data);
	}

	/**
	 * Whether every byte is a Base64 character (or white space).
	 */
	public static boolean isArrayByteBase64(byte[] data) {
		return Base64.isBase64(data);
	}
}
