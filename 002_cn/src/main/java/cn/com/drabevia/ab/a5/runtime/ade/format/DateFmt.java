package cn.com.drabevia.ab.a5.runtime.ade.format;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date field methods named in message configurations and atomic data entries
 * ("DateFmt.fmtSysDate").
 */
public class DateFmt {

	/**
	 * The system date in the pattern given as parameter (yyyyMMdd when empty); the field's own
	 * value is ignored.
	 */
	public static byte[] fmtSysDate(byte[] byField, String parameter) {
		String pattern = parameter == null || parameter.trim().isEmpty() ? "yyyyMMdd" : parameter.trim();
		return new SimpleDateFormat(pattern).format(new Date()).getBytes();
	}
}
