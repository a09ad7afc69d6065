package cn.com.drabevia.ab.a5.runtime.utils;

import org.apache.commons.codec.binary.Base64;

/** Base64 through commons-codec. */
public class Base64Util {

	public static byte[] encodeBase64(byte[] data) {
		return Base64.encodeBase64(data);
	}

	public static byte[] decodeBase64(byte[] data) {
		return Base64.decodeBase64(data);
	}

	/** True when every byte is a Base64 alphabet character, padding or white space. */
	public static boolean isArrayByteBase64(byte[] data) {
		return Base64.isBase64(data);
	}
}
