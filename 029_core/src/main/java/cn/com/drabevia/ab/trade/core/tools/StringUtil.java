package cn.com.drabevia.ab.trade.core.tools;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String conversions for trades.
 */
public class StringUtil {

	/**
	 * Parses str as a date in the java.text.SimpleDateFormat pattern (e.g. yyyyMMdd); text that
	 * does not match the pattern throws ParseException.
	 */
	public static Date toDate(String str, String pattern) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(str, pos);
		if (date == null || pos.getIndex() != str.length()) {
			int errorIndex = pos.getErrorIndex() >= 0 ? pos.getErrorIndex() : pos.getIndex();
			throw new ParseException("Unparseable date: \"" + str + "\"", errorIndex);
		}
		return date;
	}
}
