/*
 * Holds a mutable default encoding name and a byte whitespace test: isWhiteSpace scans
 * WHITE_SPACE_CHARS linearly, returning true on the first equal entry and false otherwise.
 */
package cn.com.drabevia.ab.a5.abeci.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AS400EbcdicTool {
	/**
	 * 日志对象
	 */
	public static final Log logger = LogFactory.getLog(AS400EbcdicTool.class);

	public static String ENCODING = "GBK";
	static byte[] WHITE_SPACE_CHARS = { 32, 9, 13, 10, 12 };

	static boolean isWhiteSpace(byte b) {
		boolean yes = false;
		for (int i = 0; i < WHITE_SPACE_CHARS.length; i++) {
			if (b == WHITE_SPACE_CHARS[i]) {
				yes = true;
				break;
			}
		}
		return yes;
	}

}
