package cn.com.drabevia.ab.a4.client.gui.adore.picture.util;

import cn.com.drabevia.ab.a4.client.gui.adore.picture.exception.OverLengthException;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;

/**
 * Pictures (display formats) of text fields. A picture is a quoted pattern, optionally led by a
 * sign, e.g. "\"9(5).99\"" or -"$$$,$$9.99": 9 and 0 stand for digits, $ for a digit or a leading
 * filler, A for a letter, N for a letter or digit, X, C, F, ^ and ! for any character; a count in
 * parentheses repeats the character before it. Other characters (",", "/", ...) are shown as
 * they are. An unquoted number is a plain length limit. The conversions between shown text and
 * value are those of util.PictureUtil; this class adds quoting, expansion and checks.
 */
public class PictureUtil {

	/** Characters that make a picture non-numeric. */
	private static final String NON_NUM = "^AN!CFX";

	/** Placeholder characters (see util.PictureUtil). */
	private static final String PLACEHOLDERS = "90^$AN!CXF";

	/**
	 * Quotes a bare pattern: 9(5) becomes "9(5)", -9(5) becomes -"9(5)"; a quoted picture or a
	 * plain length stays as it is.
	 */
	public static String addPictureQuote(String picture) {
		if (picture == null || picture.trim().length() == 0 || picture.indexOf('"') != -1) {
			return picture;
		}
		if (isDigits(picture)) {
			return picture;
		}
		if (picture.startsWith("-") || picture.startsWith("+")) {
			return picture.charAt(0) + "\"" + picture.substring(1) + "\"";
		}
		return "\"" + picture + "\"";
	}

	/**
	 * The real picture: the quoted picture with every repeat count expanded, "9(3).99" giving
	 * "999.99". With a maxLength above zero, a pattern with more placeholders than that loses its
	 * leftmost ones.
	 */
	public static String getRealPicture(String picture, Integer maxLength) {
		return initPicture(picture, maxLength == null ? -1 : maxLength.intValue());
	}

	public static String initPicture(String picture, int maxLength) {
		if (picture == null || picture.trim().length() == 0) {
			return picture;
		}
		picture = addPictureQuote(picture);
		int start = picture.indexOf('"');
		int end = picture.lastIndexOf('"');
		if (start == -1 || end <= start) {
			return picture;
		}
		String pattern = expand(picture.substring(start + 1, end));
		if (maxLength > 0) {
			int count = 0;
			for (int i = 0; i < pattern.length(); i++) {
				if (PLACEHOLDERS.indexOf(pattern.charAt(i)) != -1) {
					count++;
				}
			}
			int i = 0;
			while (count > maxLength && i < pattern.length()) {
				if (PLACEHOLDERS.indexOf(pattern.charAt(i)) != -1) {
					pattern = pattern.substring(0, i) + pattern.substring(i + 1);
					count--;
				} else {
					i++;
				}
			}
		}
		return picture.substring(0, start + 1) + pattern + picture.substring(end);
	}

	private static String expand(String pattern) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '(' && sb.length() > 0) {
				int close = pattern.indexOf(')', i);
				if (close == -1) {
					throw new IllegalArgumentException("非法的picture:" + pattern);
				}
				int n = Integer.parseInt(pattern.substring(i + 1, close).trim());
				char prev = sb.charAt(sb.length() - 1);
				for (int j = 1; j < n; j++) {
					sb.append(prev);
				}
				i = close;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String getValue(String text, String picture) {
		return cn.com.drabevia.ab.a4.client.gui.adore.util.PictureUtil.getValue(text, picture);
	}

	/**
	 * The value to keep in the data model for a shown text: the text without the picture's
	 * literals and fillers, and for a numeric picture without grouping characters, so "1,234.50"
	 * under "9,999.99" gives "1234.50"; an empty numeric value is "0" when isEmptyNumToZero is on.
	 */
	public static String getValue4dm(String text, String picture) {
		if ((text == null || text.trim().length() == 0) && picture != null && isNum(picture) && isEmptyNumToZero()) {
			text = "0";
		}
		String value = getValue(text, picture);
		if (picture != null && isNum(picture) && value != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if ((c >= '0' && c <= '9') || c == '.' || (c == '-' && sb.length() == 0)) {
					sb.append(c);
				}
			}
			value = sb.toString();
		}
		return value;
	}

	/**
	 * The shown text for a value; a value longer than the picture throws OverLengthException.
	 */
	public static String formatValue(String text, String picture) {
		if (text == null) {
			return null;
		}
		try {
			return cn.com.drabevia.ab.a4.client.gui.adore.util.PictureUtil.formatValue(text, picture);
		} catch (OverLengthException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			if ("文本长度大于格式化长度".equals(e.getMessage())) {
				throw new OverLengthException(e.getMessage());
			}
			throw e;
		}
	}

	/**
	 * Checks a text against a real picture: null when it fits, else the message to show.
	 */
	public static String validate(String text, String picture) {
		if (text == null || text.length() == 0 || picture == null || picture.trim().length() == 0) {
			return null;
		}
		int start = picture.indexOf('"');
		int end = picture.lastIndexOf('"');
		if (start == -1 || end <= start) {
			if (isDigits(picture.trim()) && text.length() > Integer.parseInt(picture.trim())) {
				return "输入内容长度不能超过" + picture.trim();
			}
			return null;
		}
		String pattern = picture.substring(start + 1, end);
		if (pattern.length() > 0 && (pattern.charAt(0) == '+' || pattern.charAt(0) == '-')) {
			pattern = pattern.substring(1);
		}
		if (isNum(picture)) {
			String value = getValue4dm(text, picture);
			if (value.length() > 0 && !value.matches("-?\\d*(\\.\\d*)?")) {
				return "输入内容必须为数字";
			}
			try {
				formatValue(value, picture);
			} catch (OverLengthException e) {
				return "输入内容长度超过格式长度";
			}
			return null;
		}
		if (text.length() > pattern.length()) {
			return "输入内容长度超过格式长度";
		}
		// characters are matched from the left against the pattern
		for (int i = 0; i < text.length(); i++) {
			char p = pattern.charAt(i);
			char c = text.charAt(i);
			if ((p == '9' || p == '0') && !Character.isDigit(c)) {
				return "第" + (i + 1) + "位必须为数字";
			}
			if (p == 'A' && !Character.isLetter(c)) {
				return "第" + (i + 1) + "位必须为字母";
			}
			if (p == 'N' && !Character.isLetterOrDigit(c)) {
				return "第" + (i + 1) + "位必须为字母或数字";
			}
		}
		return null;
	}

	/**
	 * Preference: whether an empty value of a numeric field counts as zero.
	 */
	public static boolean isEmptyNumToZero() {
		return PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui.adore", "isEmptyNumToZero", false);
	}

	/**
	 * Whether a picture is numeric: it holds none of ^ A N ! C F X.
	 */
	public static boolean isNum(String picture) {
		if (picture == null || picture.length() == 0) {
			return false;
		}
		for (int i = 0; i < NON_NUM.length(); i++) {
			if (picture.indexOf(NON_NUM.charAt(i)) != -1) {
				return false;
			}
		}
		return true;
	}

	private static boolean isDigits(String s) {
		if (s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) < '0' || s.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}
}
