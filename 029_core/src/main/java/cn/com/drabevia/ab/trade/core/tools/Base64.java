package cn.com.drabevia.ab.trade.core.tools;

/**
 * Base64 encoding of trade data and images; hands the work on to commons-codec.
 */
public class Base64 {

	public static byte[] encodeBase64(byte[] binaryData) {
		return org.apache.commons.codec.binary.Base64.encodeBase64(binaryData);
	}

	public static byte[] decodeBase64(byte[] base64Data) {
		return org.apache.commons.codec.binary.Base64.decodeBase64(base64Data);
	}
}
