package cn.com.drabevia.ab.a5.abeci.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * ASCII (GBK) to EBCDIC conversion for host messages: IBM935 (simplified Chinese host code page)
 * where the JDK has it, IBM037 otherwise.
 */
public class EbcdicTool {

	private static final String EBCDIC = Charset.isSupported("x-IBM935") ? "x-IBM935" : "IBM037";

	public static byte[] asciiToEbcd(byte[] ascii) throws UnsupportedEncodingException {
		if (ascii == null) {
			return null;
		}
		return new String(ascii, AS400EbcdicTool.ENCODING).getBytes(EBCDIC);
	}
}
