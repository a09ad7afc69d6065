/*
 * Turns raw field strings into fixed-width printable text chosen by a one-character format code,
 * and into Chinese uppercase numerals for money amounts, months, days and digit strings. The two
 * picture methods trim the input and dispatch on the code to one static format_ method; P and Z
 * need a template and go through the three-argument overload, and every other code goes through
 * the two-argument one. The numeric formats edit the decimal text directly with StringBuffer. They
 * complete the fraction, insert thousands commas at offsets counted from the end, reject results
 * wider than the field, and then pad with spaces. No method writes to the static character tables,
 * which format_C, format_7, format_8, format_N and the private predicates share.
 */
package cn.com.drabevia.ab.trade.ext.ftable.antlr.format;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every member is static, so callers use the class directly through picture or one of the format_
 * methods.
 */
public class FFormat {

	// 数字 0-9
	private static final char[] chineseDigit = { '零', '壹', '贰', '叁', '肆', '伍', '陆',
			'柒', '捌', '玖' };

	// 单位数字
	private static final char[] chineseDigitUnit = { '拾', '佰', '仟', '万', '拾', '佰',
			'仟', '亿', '拾', '佰', '仟', '万', '拾' };

	// 大写金额单位
	private static final char[] chineseMoney = { '圆', '拾', '佰', '仟', '万', '拾', '佰',
			'仟', '亿', '拾', '佰', '仟', '万', '拾' };

	/**
	 * Used only by main below.
	 */
	private static final Log logger = LogFactory.getLog(FFormat.class);

	// 前一单位大于后一单位，为错误格式
	private static boolean abnormal(char ch1, char ch2) {
		// Each character's position is its first match in chineseDigitUnit, so a repeated unit
		// such as 拾 always maps to index 0, and a character missing from the table also stays at
		// 0. format_C deletes the second of two adjacent units when this returns true: 亿 (index 7)
		// followed by 万 (index 3) gives true, so 壹亿万圆整 becomes 壹亿圆整.
		int index1 = 0, index2 = 0;
		for (int i = 0; i < chineseDigitUnit.length; i++) {
			if (chineseDigitUnit[i] == ch1) {
				index1 = i;
				break;
			}
		}
		for (int i = 0; i < chineseDigitUnit.length; i++) {
			if (chineseDigitUnit[i] == ch2) {
				index2 = i;
				break;
			}
		}
		if (index1 > index2)
			return true;
		return false;
	}

	/**
	 * 计算字符串长度
	 * <br>转换为GB18030，且中文字符算2个字符
	 * @param s 待计算字符串
	 * @return GB18030字符串长度
	 * @throws UnsupportedEncodingException
	 * @throws StringIndexOutOfBoundsException
	 */
	public static int calcLenth(String s) throws UnsupportedEncodingException,
			StringIndexOutOfBoundsException {
		// The result is the byte count of the GB18030 encoding, not the char count: ASCII
		// characters take one byte and common Chinese characters two, so "ab中" gives 4.
		StringBuffer sBuffer = new StringBuffer(s);
		for (int index = 0; index < sBuffer.length(); index++) {
		}
		return sBuffer.toString().getBytes("GB18030").length;
	}

	/**
	 * 按照7格式进行格式化
	 * @param s 要格式化的数字
	 * @return 格式化过的月份
	 * @throws Exception
	 */
	public static String format_7(String s) throws Exception {
		// The input must be exactly two digit characters, so a one-digit month must already be
		// zero-padded. Below ten the result is 零 plus the digit (05 → 零伍). Ten gives 零 plus 壹拾 (10
		// → 零壹拾). Eleven and twelve give the tens digit, 拾 and the units digit (12 → 壹拾贰).
		if (s.length() != 2)
			throw new Exception("打印格式‘7’错误，数据不是2位：" + s);
		if (!org.apache.commons.lang3.math.NumberUtils.isDigits(s))
			throw new Exception("打印格式‘7’错误，包含非数字：" + s);
		int day = Integer.parseInt(s);
		if (!(day >= 1 && day <= 12))
			throw new Exception("打印格式‘7’错误，月份小于1或大于12：" + s);

		StringBuffer sBuffer = new StringBuffer();
		if (day < 10) {
			sBuffer.append(chineseDigit[0]);
			sBuffer.append(chineseDigit[day]);
		} else if (day % 10 == 0) {
			sBuffer.append(chineseDigit[0]);
			sBuffer.append(chineseDigit[day / 10]);
			sBuffer.append(chineseDigitUnit[0]);
		} else {
			sBuffer.append(chineseDigit[day / 10]);
			sBuffer.append(chineseDigitUnit[0]);
			sBuffer.append(chineseDigit[day % 10]);
		}
		return sBuffer.toString();
	}

	/**
	 * 按照8格式进行格式化
	 * @param s 要格式化的数字
	 * @return 格式化过的日期
	 * @throws Exception
	 */
	public static String format_8(String s) throws Exception {
		// Same rules as format_7 but for days 1 to 31: a round ten keeps the leading 零 (20 → 零贰拾,
		// 30 → 零叁拾), while other values above ten have none (25 → 贰拾伍).
		if (s.length() != 2)
			throw new Exception("打印格式‘8’错误，数据不是2位：" + s);
		if (!org.apache.commons.lang3.math.NumberUtils.isDigits(s))
			throw new Exception("打印格式‘8’错误，包含非数字：" + s);
		int day = Integer.parseInt(s);
		if (!(day >= 1 && day <= 31))
			throw new Exception("打印格式‘8’错误，日期小于1或大于31：" + s);

		StringBuffer sBuffer = new StringBuffer();
		if (day < 10) {
			sBuffer.append(chineseDigit[0]);
			sBuffer.append(chineseDigit[day]);
		} else if (day % 10 == 0) {
			sBuffer.append(chineseDigit[0]);
			sBuffer.append(chineseDigit[day / 10]);
			sBuffer.append(chineseDigitUnit[0]);
		} else {
			sBuffer.append(chineseDigit[day / 10]);
			sBuffer.append(chineseDigitUnit[0]);
			sBuffer.append(chineseDigit[day % 10]);
		}
		return sBuffer.toString();
	}

	/**
	 * 按照9格式对数据格式化
	 * <br>
	 * 左补空格方式补足12位
	 * @param num
	 *            数字字符串
	 * @return 按照格式9格式化过的数字字符串
	 */
	public static String format_9(String num) throws Exception {
		BigInteger bi;
		try {
			// Parsing through BigInteger drops leading zeros, so 000123456789012 becomes
			// 123456789012, which fills the field exactly; surrounding spaces make the parse fail,
			// which is why picture trims first.
			bi = new BigInteger(num);
		} catch (NumberFormatException e) {
			throw new Exception("打印格式‘9’错误，包含非数字型字符：" + num);
		}
		// The 12-character limit counts a minus sign, so negatives allow 11 digits; 123 is
		// left-padded with nine spaces.
		if (bi.toString().length() > 12) {
			throw new Exception("打印格式‘9’错误，数据超过12位：" + num);
		}
		return org.apache.commons.lang3.StringUtils
				.leftPad(bi.toString(), 12);
	}

	/**
	 * 按照A格式对数据进行格式化
	 * <br>
	 * 数据以小数点分割，处理整数和小数部分。<br>
	 * 没有小数部分时补“.00”，小数点后只有1个数字时补零。<br>
	 * 整数部分超过3位时加一个千分位逗号，左补空格方式补足11位。
	 * @param num
	 *            数字字符串，可以为小数
	 * @return 按照格式A格式化过的数字字符串
	 */
	public static String format_A(String num) throws Exception {
		StringBuffer sBuffer = new StringBuffer(org.apache.commons.lang3.StringUtils
				.trim(num));
		int index = sBuffer.indexOf(".");
		// Only a missing point or a single fraction digit is completed to two places; a trailing
		// point (12.) or three or more fraction digits are left as they are, and the comma offsets
		// below assume exactly two.
		if (index < 0) {
			sBuffer.append(".00");
			index = sBuffer.indexOf(".");
		}
		if ((sBuffer.length() - index) == 2)
			sBuffer.append('0');

		// Only one thousands comma fits the width; a second is inserted when needed so the length
		// check below throws. The offset 6 counts the comma past the three-digit fraction and three integer
		// digits: 1234.5 gives 1,234.50.
		if (sBuffer.charAt(0) != '-' && index > 3)
			sBuffer.insert(sBuffer.length() - 6, ',');
		if (sBuffer.charAt(0) != '-' && index > 6)
			sBuffer.insert(sBuffer.length() - 10, ',');
		// For negatives the sign sits at index 0, so a comma is needed only from four integer
		// digits on: -1234.5 becomes -1,234.50. No second comma is tried, and negatives of seven
		// or more digits fail the width check.
		if (sBuffer.charAt(0) == '-' && index > 4)
			sBuffer.insert(sBuffer.length() - 6, ',');

		String res = sBuffer.toString();
		// Up to 11 characters pass: 999,999.99 uses 10, and 1,234.50 is padded with three spaces.
		if (res.length() > 11)
			throw new Exception("打印格式‘A’错误，数据超过11位：" + res);
		return org.apache.commons.lang3.StringUtils.leftPad(res,
				11);
	}


	/**
	 * 按照C格式进行格式
	 * <br>数据不能为负数，负数返回空串
	 * @param s
	 *            要格式的数字字符串，包含小数
	 * @return 按照C格式格式的人民币大写
	 * @throws Exception
	 */
	public static String format_C(String s) throws Exception {
		// An empty value and any negative value give an empty string rather than an error.
		if (s.length() == 0)
			return "";
		StringBuffer sBuffer = new StringBuffer(s.trim());
		if (sBuffer.charAt(0) == '-')
			return "";

		// 去掉数字前的零
		while (sBuffer.length() > 1 && sBuffer.charAt(0) == '0')
			sBuffer.deleteCharAt(0);

		s = sBuffer.toString();
		// 元角分部分
		String s角分, s元;
		int index = s.indexOf('.');
		// With a point, the fraction is zero-padded and cut to the jiao and fen digits, dropping
		// further digits without rounding. Leading zeros were already stripped, so 0.50 arrives as
		// .50 with an empty yuan part.
		if (index >= 0) {
			s角分 = org.apache.commons.lang3.StringUtils.rightPad(s.substring(index + 1),
					2, '0');
			while (s角分.length() > 2) {
				s角分 = s角分.substring(0, 2);
			}
			s元 = s.substring(0, index);
		} else {
			// Without a point the value is read in fen: the last two digits become jiao and fen
			// and the rest is yuan, so 12345 means 123 yuan 4 jiao 5 fen, and 5 is padded to 05.
			while (s.length() < 2)
				s = '0' + s;
			s角分 = s.substring(s.length() - 2);
			s元 = s.substring(0, s.length() - 2);
		}

		// 小写转大写
		StringBuffer sbm = new StringBuffer();
		// The text is built right to left by inserting at position 0. A zero fen digit ends the
		// amount with 整; otherwise the digit and 分 come last. index briefly holds the fen
		// character's code.
		index = s角分.charAt(1);
		if (index == '0')
			sbm.insert(0, "整");
		else {
			sbm.insert(0, "分");
			sbm.insert(0, chineseDigit[Integer.parseInt("" + s角分.charAt(1))]);
		}
		// A zero jiao adds 零 only when fen is non-zero, so 1.05 reads 壹圆零伍分 while 1.00 ends in 圆整.
		if (s角分.charAt(0) == '0') {
			if (sbm.charAt(0) != '整')
				sbm.insert(0, "零");
		} else {
			sbm.insert(0, "角");
			sbm.insert(0, chineseDigit[Integer.parseInt("" + s角分.charAt(0))]);
		}
		// i counts digit positions from the right and picks the unit from chineseMoney, whose 14
		// entries bound the integer part; a longer one throws ArrayIndexOutOfBoundsException. A
		// unit is written for every non-zero digit and always at the 圆, 万 and 亿 positions (i = 0,
		// 4, 8, 12), so these grouping units survive zero digits; zeros become 零 and are cleaned
		// up below.
		for (int i = 0; i < s元.length(); i++) {
			index = s元.length() - 1 - i;
			char ch = s元.charAt(index);
			if (i % 4 == 0 || ch != '0')
				sbm.insert(0, chineseMoney[i]); // 亿万元
			sbm.insert(0, chineseDigit[Integer.parseInt("" + ch)]);
			index -= 1;
		}
		// Leading 零 arise only from the jiao step when the yuan part is empty: 0.05 builds 零伍分 and
		// ends as 伍分.
		while (sbm.charAt(0) == '零')
			sbm.deleteCharAt(0);
		// 连续多个零中间间插仟佰拾的问题
		index = 0;
		// A 零 is dropped when the next character is a unit or another 零, which collapses runs and
		// removes zeros before 圆, 万 or 亿. For example, 1005 builds 壹仟零零伍圆整 and ends as 壹仟零伍圆整, and
		// 100000 builds 壹拾零万零零零零圆整 and ends as 壹拾万圆整. The last character is always 整 or 分, so
		// charAt(index + 1) stays in range.
		while (index < sbm.length()) {
			if (sbm.charAt(index) == '零'
					&& (isChineseDigit(sbm.charAt(index + 1)) == false || sbm
							.charAt(index + 1) == '零'))
				sbm.deleteCharAt(index);
			else
				index += 1;
		}
		// 去除连续单位之间的错误格式
		index = 0;
		// After zero removal, two units can touch, as in 壹亿万圆整 from 100000000.00; abnormal decides
		// whether to delete the second unit of the pair. 圆 is not in chineseDigitUnit, so a unit
		// before 圆 is never removed here.
		while (index < sbm.length()) {
			if (isChineseDigitUnit(sbm.charAt(index))
					&& index + 1 < sbm.length()
					&& isChineseDigitUnit(sbm.charAt(index + 1))) {
				if (abnormal(sbm.charAt(index), sbm.charAt(index + 1)))
					sbm.deleteCharAt(index + 1);
				else
					index++;
			} else
				index++;
		}
		// An all-zero amount leaves only 整, which becomes 零元整; for 0 or 0.00 the yuan part is
		// empty.
		if (sbm.length() == 1 && sbm.charAt(0) == '整')
			sbm.insert(0, "零元");

		return sbm.toString();
	}

	/**
	 * 按照D格式对日期数据进行格式化<br>
	 * 
	 * 日期格式YYYYMMDD，不是8位时原样返回 <br>
	 * 
	 * 数据为0时返回空格
	 * 
	 * @param s
	 *            日期字符串，日期格式YYYYMMDD
	 * @return 按照格式D格式化过的日期字符串，格式YYYY/MM/DD
	 */
	public static String format_D(String s) throws Exception {
		// Values of any other length pass through unchanged, except 0. Like eight zeros or eight
		// blanks, 0 becomes ten spaces, the width of a formatted date.
		if (s.length() != 8 && !"0".equals(s))
			return s;
		if (org.apache.commons.lang3.StringUtils.isBlank(s.trim()))
			return org.apache.commons.lang3.StringUtils.rightPad("", 10);

		if (!org.apache.commons.lang3.math.NumberUtils.isDigits(s)) {
			throw new Exception("打印格式‘D’错误，包含非数字：" + s);
		}
		long k = Long.parseLong(s);
		if (k == 0)
			return org.apache.commons.lang3.StringUtils.rightPad("", 10);

		StringBuffer sBuffer = new StringBuffer(s);
		// The later slash is inserted first so that index 4 still falls between year and month:
		// 12345678 becomes 1234/56/78.
		sBuffer.insert(6, '/');
		sBuffer.insert(4, '/');
		return sBuffer.toString();
	}

	/**
	 * 按照‘E’格式化
	 * <br>
	 * 日期中间加‘-’，格式：YYYY-MM-DD
	 * <br>
	 * 数据为0时返回空格
	 * @param s
	 *            日期字符串，日期格式YYYYMMDD
	 * @return 按照格式E格式化过的日期字符串，格式YYYY-MM-DD
	 */
	public static String format_E(String s) throws Exception {
		// Unlike format_D, a wrong length is an error here; the blank and zero cases still give
		// ten spaces.
		if (s.length() != 8 && !"0".equals(s)) {
			throw new Exception("打印格式‘E’错误，数据不是8位：" + s);
		}

		if (org.apache.commons.lang3.StringUtils.isBlank(s.trim()))
			return org.apache.commons.lang3.StringUtils.rightPad("", 10);
		if (!org.apache.commons.lang3.math.NumberUtils.isDigits(s)) {
			throw new Exception("打印格式‘E’错误，包含非数字：" + s);
		}

		long k = Long.parseLong(s);
		if (k == 0)
			return org.apache.commons.lang3.StringUtils.rightPad("", 10);

		StringBuffer sBuffer = new StringBuffer(s);
		// As in format_D, the later separator goes in first, so 12345678 gives 1234-56-78.
		sBuffer.insert(6, '-');
		sBuffer.insert(4, '-');

		return sBuffer.toString();
	}

	/**
	 * 按照‘I’格式化
	 * <br>按照2位小数，和左补空白13位进行格式化
	 * @param s 要格式化的数字字符串
	 * @return 格式化过的数字字符串
	 * @throws Exception
	 */
	public static String format_I(String s) throws Exception {
		if (!org.apache.commons.lang3.math.NumberUtils.isNumber(s.trim()))
			throw new Exception("打印格式‘I’错误，不是合法数字：" + s);

		StringBuffer sBuffer = new StringBuffer(s.trim());
		// The fraction is brought to at least two digits: 12 → 12.00, 12. → 12.00, 12.5 → 12.50.
		int index = sBuffer.indexOf(".");
		if (index < 0) {
			sBuffer.append(".00");
			index = sBuffer.indexOf(".");
		}
		if ((sBuffer.length() - index) == 1)
			sBuffer.append("00");
		if ((sBuffer.length() - index) == 2)
			sBuffer.append('0');

		// Trailing zeros beyond the second fraction digit are removed, but non-zero digits are
		// kept without a cap: 1.2500 → 1.25, while 1.23456 stays.
		while ((sBuffer.length() - index) > 3
				&& sBuffer.charAt(sBuffer.length() - 1) == '0') {
			sBuffer.deleteCharAt(sBuffer.length() - 1);
		}

		String res = sBuffer.toString();
		// The result must fit 13 characters and is padded on the left.
		if (res.length() > 13)
			throw new Exception("打印格式‘I’错误，数据超过13位：" + res);
		return org.apache.commons.lang3.StringUtils.leftPad(res,
				13);
	}

	/**
	 * 按照J格式进行格式化
	 * 
	 * @param s
	 *            待格式化的原始字符串
	 * @return 格式化过后的字符串
	 * @throws Exception
	 */
	public static String format_J(String s) throws Exception {
		if (!org.apache.commons.lang3.math.NumberUtils.isNumber(s.trim()))
			throw new Exception("打印格式‘J’错误，不是合法数字：" + s);

		StringBuffer sBuffer = new StringBuffer(s.trim());
		int index = sBuffer.indexOf(".");
		if (index < 0) {
			sBuffer.append(".00");
			index = sBuffer.indexOf(".");
		}
		if ((sBuffer.length() - index) == 1)
			sBuffer.append("00");
		if ((sBuffer.length() - index) == 2)
			sBuffer.append('0');

		// Any fraction is cut to two digits without rounding, so 1.239 → 1.23. The 5-character
		// field holds values such as 12.34, and the result is padded on the right.
		while ((sBuffer.length() - index) > 3) {
			sBuffer.deleteCharAt(sBuffer.length() - 1);
		}

		String res = sBuffer.toString();
		if (res.length() > 5)
			throw new Exception("打印格式‘J’错误，数据超过5位：" + res);
		return org.apache.commons.lang3.StringUtils.rightPad(sBuffer
				.toString(), 5);
	}

	/**
	 * 按照K格式进行格式化
	 * 
	 * @param s
	 *            待格式化的原始字符串
	 * @return 格式化过后的字符串
	 * @throws Exception
	 */
	public static String format_K(String s) throws Exception {
		if (!org.apache.commons.lang3.math.NumberUtils.isNumber(s.trim()))
			throw new Exception("打印格式‘K’错误，不是合法数字：" + s);

		StringBuffer sBuffer = new StringBuffer(s.trim());
		int index = sBuffer.indexOf(".");
		if (index < 0) {
			sBuffer.append(".00");
			index = sBuffer.indexOf(".");
		}
		if ((sBuffer.length() - index) == 1)
			sBuffer.append("00");
		if ((sBuffer.length() - index) == 2)
			sBuffer.append('0');

		while ((sBuffer.length() - index) > 3
				&& sBuffer.charAt(sBuffer.length() - 1) == '0') {
			sBuffer.deleteCharAt(sBuffer.length() - 1);
		}

		// After trailing zeros go, the fraction is truncated to four digits: 1.234567 → 1.2345 and
		// 1.50000 → 1.50. The result must fit 7 characters and is padded on the right.
		while ((sBuffer.length() - index) > 5) {
			sBuffer.deleteCharAt(sBuffer.length() - 1);
		}

		String res = sBuffer.toString();
		if (res.length() > 7)
			throw new Exception("打印格式‘K’错误，数据超过7位：" + res);
		return org.apache.commons.lang3.StringUtils.rightPad(sBuffer
				.toString(), 7);
	}

	/**
	 * 按照L格式对数据格式化
	 * <br>
	 * 去掉无用零，补足2位小数，右补空白方式补足9位
	 * @param s
	 *            待格式化的原始字符串
	 * @return 格式化过后的字符串
	 * @throws Exception
	 */
	public static String format_L(String s) throws Exception {
		if (!org.apache.commons.lang3.math.NumberUtils.isNumber(s.trim()))
			throw new Exception("打印格式‘L’错误，不是合法数字：" + s);

		StringBuffer sBuffer = new StringBuffer(s.trim());
		int index = sBuffer.indexOf(".");
		if (index < 0) {
			sBuffer.append(".00");
			index = sBuffer.indexOf(".");
		}
		if ((sBuffer.length() - index) == 1)
			sBuffer.append("00");
		if ((sBuffer.length() - index) == 2)
			sBuffer.append('0');

		while ((sBuffer.length() - index) > 3
				&& sBuffer.charAt(sBuffer.length() - 1) == '0') {
			sBuffer.deleteCharAt(sBuffer.length() - 1);
		}

		// Same steps as format_K but with up to six fraction digits in a 9-character field padded
		// on the right: 3.14159265 → 3.141592.
		while ((sBuffer.length() - index) > 7) {
			sBuffer.deleteCharAt(sBuffer.length() - 1);
		}

		String res = sBuffer.toString();
		if (res.length() > 9)
			throw new Exception("打印格式‘L’错误，数据超过9位：" + res);
		return org.apache.commons.lang3.StringUtils.rightPad(sBuffer
				.toString(), 9);
	}

	/**
	 * 1位数字前补零后，以‘N’格式格式化数字
	 * @param s 要格式化的字符串
	 * @return 格式化过的字符串
	 * @throws Exception
	 */
	public static String format_M(String s) throws Exception {
		if (!org.apache.commons.lang3.math.NumberUtils.isDigits(s.trim()))
			throw new Exception("打印格式‘N’错误，包含非数字：" + s);
		s = s.trim();
		// Only a single digit is widened, so 5 → 零伍 while 123 passes as it is; the error text
		// names format N.
		if (s.length() == 1)
			s = '0' + s;
		return format_N(s);
	}

	/**
	 * 以‘N’格式格式化数字
	 * @param s 要格式化的字符串
	 * @return 格式化过的字符串
	 * @throws Exception
	 */
	public static String format_N(String s) throws Exception {
		if (!org.apache.commons.lang3.math.NumberUtils.isDigits(s.trim()))
			throw new Exception("打印格式‘N’错误，包含非数字：" + s);
		s = s.trim();
		StringBuffer sBuffer = new StringBuffer();
		// Each digit character maps by value to chineseDigit with no place units, so 105 → 壹零伍; an
		// empty string fails isDigits and throws.
		for (int i = 0; i < s.length(); i++) {
			int d = Integer.parseInt("" + s.charAt(i));
			sBuffer.append(chineseDigit[d]);
		}
		return sBuffer.toString();
	}

	/**
	 * 按照P格式对数据进行格式化<br>
	 * 值以格式中的小数点对齐。格式如果以负号开头，则左对齐，否则右对齐<br>
	 * 格式中的数字字符由值中的数字替换，其他字符原样保留<br>
	 * 小数部分不足时补零。
	 * 
	 * @param s
	 *            原始字符串，完全为数字
	 * @param format
	 *            格式字符串，可能是小数.
	 * @return 格式化过后的字符串
	 */
	public static String format_P(String s, String format) throws Exception {
		s = s.trim();
		boolean minus = false;
		// The sign is removed before alignment so that it does not take a template position, and
		// it is put back on the integer part afterwards.
		if (s.length() > 0 && s.charAt(0) == '-') {
			minus = true;
			s = s.substring(1);
		}
		boolean bLeftPadding = true;
		// A leading minus on the template switches to left alignment (padding on the right); the
		// field width is the template length without that minus.
		if (format.startsWith("-")) {
			bLeftPadding = false;
			format = format.substring(1);
		}
		format = format.trim();
		String f整数部分, f小数部分;
		// Any digit character in the template is a placeholder, and other characters such as
		// commas are literals.
		int fIndex = format.indexOf('.');
		if (fIndex < 0) {
			f整数部分 = format;
			f小数部分 = "";
		} else {
			f整数部分 = format.substring(0, fIndex);
			f小数部分 = format.substring(fIndex + 1, format.length());
		}
		String s整数部分, s小数部分;
		int index = s.indexOf('.');
		if (index < 0) {
			s整数部分 = s;
			s小数部分 = "";
		} else {
			s整数部分 = s.substring(0, index);
			s小数部分 = s.substring(index + 1, s.length());
		}
		StringBuffer buf整数部分 = new StringBuffer(), buf小数部分 = new StringBuffer();
		index = s整数部分.length() - 1;
		// The integer part is filled right to left: each template digit takes the next value digit
		// from the right, and a literal is copied only while value digits remain. Template 9,999
		// therefore gives 1,234 for 1234 but 12 for 12, with no dangling comma.
		for (int i = f整数部分.length() - 1; i >= 0; i--) {
			if (isDigit(f整数部分.charAt(i))) {
				if (index < 0) {
					break;
				} else {
					char ch = s整数部分.charAt(index);
					buf整数部分.insert(0, ch);
					index--;
				}
			} else {
				if (index < 0)
					break;
				else
					buf整数部分.insert(0, f整数部分.charAt(i));
			}
		}
		// Digits that do not fit the template are prepended unformatted: 12345 with 9,999 becomes
		// 12,345.
		if (index >= 0) {
			buf整数部分.insert(0, s整数部分.substring(0, index + 1));
		}
		if (minus)
			buf整数部分.insert(0, '-');

		char ch;
		index = 0;
		// The fraction is filled left to right, using 0 once the value's fraction runs out, and
		// extra value digits are dropped without rounding. When the template has no point, the
		// whole fraction is dropped (12.7 with 999 gives 12).
		for (int i = 0; i < f小数部分.length(); i++) {
			if (isDigit(f小数部分.charAt(i))) {
				if (index < s小数部分.length())
					ch = s小数部分.charAt(index);
				else
					ch = '0';
				buf小数部分.append(ch);
				index++;
			} else {
				buf小数部分.append(f小数部分.charAt(i));
			}
		}
		String res;
		if (fIndex < 0)
			res = buf整数部分.toString();
		else {
			res = buf整数部分.toString() + '.' + buf小数部分.toString();
		}
		// Template 999,999.99 with value -1234.5 gives -1,234.50, nine characters, left-padded to
		// the template's ten. When overflow digits make the result longer than the template,
		// padding adds nothing.
		if (bLeftPadding)
			return org.apache.commons.lang3.StringUtils.leftPad(res, format.length());
		else
			return org.apache.commons.lang3.StringUtils.rightPad(res, format.length());
	}

	/**
	 * 以‘Q’格式进行格式化
	 * 
	 * 小数点后不足2个数字补足2位，格式去掉末尾小数0，最大7位小数
	 * 
	 * 左补空格方式补足10位
	 * @param s
	 *            要格式化的原始字符串
	 * @return 格式化过后的字符串
	 * @throws Exception
	 */
	public static String format_Q(String s) throws Exception {
		if (!org.apache.commons.lang3.math.NumberUtils.isNumber(s.trim()))
			throw new Exception("打印格式‘Q’错误，不是合法数字：" + s);

		StringBuffer sBuffer = new StringBuffer(s.trim());
		int index = sBuffer.indexOf(".");
		if (index < 0) {
			sBuffer.append(".00");
			index = sBuffer.indexOf(".");
		}
		if ((sBuffer.length() - index) == 1)
			sBuffer.append("00");
		if ((sBuffer.length() - index) == 2)
			sBuffer.append('0');

		while ((sBuffer.length() - index) > 3
				&& sBuffer.charAt(sBuffer.length() - 1) == '0') {
			sBuffer.deleteCharAt(sBuffer.length() - 1);
		}

		// Same steps but with up to seven fraction digits, truncated, in a 10-character field
		// padded on the left.
		while ((sBuffer.length() - index) > 8) {
			sBuffer.deleteCharAt(sBuffer.length() - 1);
		}

		String res = sBuffer.toString();
		if (res.length() > 10)
			throw new Exception("打印格式‘Q’错误，数据超过10位：" + res);
		return org.apache.commons.lang3.StringUtils.leftPad(sBuffer
				.toString(), 10);
	}

	/**
	 * '打印格式R'
	 * 去掉末尾小数0，最大8位小数，左补空格补足11位
	 * @param s 要格式化的原始字符串
	 * @return 格式化过后的字符串
	 */
	public static String format_R(String s) throws Exception {
		if (!org.apache.commons.lang3.math.NumberUtils.isNumber(s
				.trim()))
			throw new Exception("打印格式‘R’错误，不是合法数字：" + s);

		StringBuffer sBuffer = new StringBuffer(s.trim());
		int index = sBuffer.indexOf(".");
		if (index < 0) {
			sBuffer.append(".00");
			index = sBuffer.indexOf(".");
		}
		if ((sBuffer.length() - index) == 1)
			sBuffer.append("00");
		if ((sBuffer.length() - index) == 2)
			sBuffer.append('0');

		while ((sBuffer.length() - index) > 3
				&& sBuffer.charAt(sBuffer.length() - 1) == '0') {
			sBuffer.deleteCharAt(sBuffer.length() - 1);
		}

		// Up to eight fraction digits in an 11-character field padded on the left, so 0.123456789
		// → 0.12345678, which takes 10 characters and gets one space.
		while ((sBuffer.length() - index) > 9) {
			sBuffer.deleteCharAt(sBuffer.length() - 1);
		}

		String res = sBuffer.toString();
		if (res.length() > 11)
			throw new Exception("打印格式‘R’错误，数据超过11位：" + res);
		return org.apache.commons.lang3.StringUtils.leftPad(sBuffer
				.toString(), 11);
	}

	/**
	 * '打印格式S'<br>
	 * hhmmss格式化为hh:mm:ss
	 * @param s 6位时间字符串
	 * @return 格式化过后的字符串
	 * @throws Exception
	 */
	public static String format_S(String s) throws Exception {
		if (s.length() != 6) {
			throw new Exception("打印格式‘S’错误，数据不是6位：" + s);
		}

		if (!org.apache.commons.lang3.math.NumberUtils.isDigits(s)) {
			throw new Exception("打印格式‘S’错误，包含非数字：" + s);
		}

		StringBuffer sBuffer = new StringBuffer(s);
		// Colons go in from the right so that index 2 stays valid: 123456 → 12:34:56.
		sBuffer.insert(4, ':');
		sBuffer.insert(2, ':');

		return sBuffer.toString();
	}

	/**
	 * 按照T格式对数据进行格式化<br>
	 * 数据以小数点分割，处理整数和小数部分。<br>
	 * 小数点后只有1个数字时右补零<br>
	 * 处理整数部分，加逗号时，要处理负数格式<br>
	 * 如果没有小数部分，补“.00”<br>
	 * 左补空格方式补足22位
	 * @param num
	 *            数字字符串，可以为小数
	 * @return 按照格式T格式化过的数字字符串
	 */
	public static String format_T(String num) throws Exception {
		StringBuffer sBuffer = new StringBuffer(org.apache.commons.lang3.StringUtils
				.trim(num));
		int index = sBuffer.indexOf(".");
		if (index < 0) {
			sBuffer.append(".00");
			index = sBuffer.indexOf(".");
		}
		if ((sBuffer.length() - index) == 2)
			sBuffer.append('0');

		// Each comma shifts later offsets by four (three digits plus the comma), hence 6, 10, 14
		// and 18 from the end, which assumes a two-digit fraction; the index thresholds are
		// integer-digit counts. 1234567.5 becomes 1234567.50, then 1234,567.50, then 1,234,567.50.
		if (sBuffer.charAt(0) != '-' && index > 3)
			sBuffer.insert(sBuffer.length() - 6, ',');
		if (sBuffer.charAt(0) != '-' && index > 6)
			sBuffer.insert(sBuffer.length() - 10, ',');
		if (sBuffer.charAt(0) != '-' && index > 9)
			sBuffer.insert(sBuffer.length() - 14, ',');
		if (sBuffer.charAt(0) != '-' && index > 12)
			sBuffer.insert(sBuffer.length() - 18, ',');

		// For negatives each threshold grows by one because index includes the sign: -1234567
		// gives -1,234,567.00.
		if (sBuffer.charAt(0) == '-' && index > 4)
			sBuffer.insert(sBuffer.length() - 6, ',');
		if (sBuffer.charAt(0) == '-' && index > 7)
			sBuffer.insert(sBuffer.length() - 10, ',');
		if (sBuffer.charAt(0) == '-' && index > 10)
			sBuffer.insert(sBuffer.length() - 14, ',');
		if (sBuffer.charAt(0) == '-' && index > 13)
			sBuffer.insert(sBuffer.length() - 18, ',');

		String res = sBuffer.toString();
		// Results longer than 22 characters are rejected, and shorter ones are padded on the left.
		if (res.length() > 22)
			throw new Exception("打印格式‘T’错误，数据超过22位：" + res);
		return org.apache.commons.lang3.StringUtils.leftPad(res, 22);
	}

	/**
	 * '打印格式U'
	 * 小数点后两位，没有小数部分时补“.00”，整数部分加逗号<br>
	 * rightPad(string,22)
	 * 数据为空时返回空串
	 * @param num 数字字符串，可以为小数。
	 * @return 格式U数据
	 */
	public static String format_U(String num) throws Exception {
		// A null or empty value returns an empty string before any formatting.
		if (num == null)
			return "";
		if (num.length() == 0)
			return "";
		StringBuffer sBuffer = new StringBuffer(org.apache.commons.lang3.StringUtils
				.trim(num));
		// 补足小数部分
		int index = sBuffer.indexOf(".");
		if (index < 0) {
			sBuffer.append(".00");
			index = sBuffer.indexOf(".");
		}
		if ((sBuffer.length() - index) == 2)
			sBuffer.append('0');

		// 处理整数部分，要处理负数,添加逗号
		if (sBuffer.charAt(0) != '-' && index > 3)
			sBuffer.insert(sBuffer.length() - 6, ',');
		if (sBuffer.charAt(0) != '-' && index > 6)
			sBuffer.insert(sBuffer.length() - 10, ',');
		if (sBuffer.charAt(0) != '-' && index > 9)
			sBuffer.insert(sBuffer.length() - 14, ',');
		if (sBuffer.charAt(0) != '-' && index > 12)
			sBuffer.insert(sBuffer.length() - 18, ',');

		if (sBuffer.charAt(0) == '-' && index > 4)
			sBuffer.insert(sBuffer.length() - 6, ',');
		if (sBuffer.charAt(0) == '-' && index > 7)
			sBuffer.insert(sBuffer.length() - 10, ',');
		if (sBuffer.charAt(0) == '-' && index > 10)
			sBuffer.insert(sBuffer.length() - 14, ',');
		if (sBuffer.charAt(0) == '-' && index > 13)
			sBuffer.insert(sBuffer.length() - 18, ',');

		String res = sBuffer.toString();
		if (res.length() > 22)
			throw new Exception("打印格式‘U’错误，数据超过22位：" + res);
		// The comma steps are the same as in format_T, but padding goes on the right, so the text
		// starts at the field's left edge.
		return org.apache.commons.lang3.StringUtils.rightPad(res, 22);
	}

	/**
	 * '打印格式V'
	 * @param num 数字字符串
	 * @return 右补空格补足12位的数字字符串
	 */
	public static String format_V(String num) throws Exception {
		BigInteger bi;
		try {
			bi = new BigInteger(num);
		} catch (NumberFormatException e) {
			throw new Exception("打印格式‘V’错误，包含非数字型字符：" + num);
		}
		if (bi.toString().length() > 12) {
			throw new Exception("打印格式‘V’错误，数据超过12位：" + num);
		}
		// The checks are identical to format_9 and only the padding side differs, so 123 is
		// followed by nine spaces.
		return org.apache.commons.lang3.StringUtils
				.rightPad(bi.toString(), 12);
	}

	/**
	 * '打印格式W'<br>
	 * 加逗号<br>
	 * leftpad(15)
	 * @param num
	 *            待格式化的原始字符串
	 * @return 格式化过后的字符串
	 */
	public static String format_W(String num) throws Exception {
		BigInteger bi;
		try {
			bi = new BigInteger(num);
		} catch (NumberFormatException e) {
			throw new Exception("打印格式‘W’错误，包含非数字型字符：" + num);
		}
		if (bi.toString().length() > 12) {
			throw new Exception("打印格式‘W’错误，数据超过12位：" + num);
		}
		// With no fraction, the comma offsets are 3, 7 and 11 from the end. The thresholds use the
		// BigInteger text, which never gains commas, so they count only digits and sign: 1234567 →
		// 1234,567 → 1,234,567. Twelve digits with three commas, or a sign with eleven digits and
		// three commas, exactly fill the 15-character field.
		StringBuffer sBuffer = new StringBuffer(bi.toString());

		// 加逗号
		if (sBuffer.charAt(0) != '-' && bi.toString().length() > 3)
			sBuffer.insert(sBuffer.length() - 3, ',');
		if (sBuffer.charAt(0) != '-' && bi.toString().length() > 6)
			sBuffer.insert(sBuffer.length() - 7, ',');
		if (sBuffer.charAt(0) != '-' && bi.toString().length() > 9)
			sBuffer.insert(sBuffer.length() - 11, ',');

		// A leading minus raises each threshold by one.
		if (sBuffer.charAt(0) == '-' && bi.toString().length() > 4)
			sBuffer.insert(sBuffer.length() - 3, ',');
		if (sBuffer.charAt(0) == '-' && bi.toString().length() > 7)
			sBuffer.insert(sBuffer.length() - 7, ',');
		if (sBuffer.charAt(0) == '-' && bi.toString().length() > 10)
			sBuffer.insert(sBuffer.length() - 11, ',');

		return org.apache.commons.lang3.StringUtils.leftPad(sBuffer.toString(), 15);
	}

	/**
	 * '打印格式Y'<br>
	 * 小数点后不足3个数字补足3位<br>
	 * 加逗号<br>
	 * leftpad(18)
	 * @param num
	 *            待格式化的原始字符串
	 * @return 格式化过后的字符串
	 */
	public static String format_Y(String num) throws Exception {
		StringBuffer sBuffer = new StringBuffer(org.apache.commons.lang3.StringUtils
				.trim(num));
		// 补足小数部分
		int index = sBuffer.indexOf(".");
		// The fraction is completed to three digits: 12 → 12.000, 12.5 → 12.500, 12.25 → 12.250.
		// The second test sees the length after the first append, so a one-digit fraction gets
		// exactly two zeros.
		if (index < 0) {
			sBuffer.append(".000");
			index = sBuffer.indexOf(".");
		}
		if ((sBuffer.length() - index) == 2)
			sBuffer.append("00");
		if ((sBuffer.length() - index) == 3)
			sBuffer.append('0');

		// 处理整数部分，要处理负数,添加逗号
		if (sBuffer.charAt(0) != '-' && index > 3)
			sBuffer.insert(sBuffer.length() - 7, ',');
		// With a three-digit fraction the first comma sits seven from the end and each further one
		// four more, so 1234567.5 → 1,234,567.500.
		if (sBuffer.charAt(0) != '-' && index > 6)
			sBuffer.insert(sBuffer.length() - 11, ',');
		if (sBuffer.charAt(0) != '-' && index > 9)
			sBuffer.insert(sBuffer.length() - 15, ',');

		if (sBuffer.charAt(0) == '-' && index > 4)
			sBuffer.insert(sBuffer.length() - 7, ',');
		if (sBuffer.charAt(0) == '-' && index > 7)
			sBuffer.insert(sBuffer.length() - 11, ',');
		if (sBuffer.charAt(0) == '-' && index > 10)
			sBuffer.insert(sBuffer.length() - 15, ',');

		String res = sBuffer.toString();
		// Results longer than 18 characters are rejected, and shorter ones are padded on the left.
		if (res.length() > 18)
			throw new Exception("打印格式‘Y’错误，数据超过18位：" + res);
		return org.apache.commons.lang3.StringUtils.leftPad(res,
				18);
	}

	/**
	 * 格式化Z
	 * <br>值中没有小数点而格式中有小数点时，按格式的小数位数在值中插入小数点
	 * <br>然后按P格式格式化
	 * <br>数据为空时返回空串
	 * @param s
	 *            待格式化的原始字符串
	 * @param format
	 *            格式字符串
	 * @return 格式化过后的字符串
	 */
	public static String format_Z(String s, String format) throws Exception {
		// A blank value gives an empty string before the number check.
		s = s.trim();
		if (s.length() == 0)
			return "";
		if (NumberUtils.isNumber(s) == false)
			throw new Exception("打印格式‘Z’错误，不是合法数字：" + s);

		int index = s.indexOf(".");
		format = format.trim();
		int fIndex = format.indexOf('.');
		// An implied decimal applies only when the value has no point and the template has one;
		// the template's fraction length, without commas, sets how many trailing digits become the
		// fraction. Value 5 with template 9.99 is zero-padded to 005 so that an integer digit
		// remains, giving 0.05. -5 gives -0.05 because the sign is set aside first.
		if (index < 0 && fIndex >= 0) {
			String f小数部分 = format.substring(fIndex + 1, format.length());
			int 小数部分Length = StringUtils.remove(f小数部分, ",").length();
			String sign = s.startsWith("-") ? "-" : "";
			s = s.substring(sign.length());
			while (s.length() <= 小数部分Length)
				s = '0' + s;
			StringBuffer sb = new StringBuffer(s);
			sb.insert(sb.length() - 小数部分Length, '.');
			s = sign + sb.toString();
		}
		// Values that already contain a point, or any value under a template without a point,
		// reach format_P unchanged.
		return format_P(s, format);
	}

	/**
	 * 判断一个字符是否是代表数字的汉字
	 * @return 是返回true.
	 */
	private static boolean isChineseDigit(char ch) {
		// 零 counts as a digit here, so format_C's zero cleanup tests separately for a following 零.
		for (int i = 0; i < chineseDigit.length; i++)
			if (ch == chineseDigit[i])
				return true;
		return false;

	}

	/**
	 * 判断一个字符是否表示数字单位的汉字
	 * @return 是返回true
	 */
	private static boolean isChineseDigitUnit(char ch) {
		// The table repeats 拾, 佰, 仟 and 万, but only membership is tested here, so the repeats do
		// not matter.
		for (int i = 0; i < chineseDigitUnit.length; i++)
			if (ch == chineseDigitUnit[i])
				return true;
		return false;
	}

	/**
	 * 判断一个字符是否代表一个数字
	 * @return 是返回true
	 */
	private static boolean isDigit(char ch) {
		// Uses the same test as NumberUtils.isDigits on a one-character string, so any character
		// it accepts serves as a placeholder in format_P templates.
		if (org.apache.commons.lang3.math.NumberUtils.isDigits(""+ch))
			return true;
		return false;
	}

	public static void main(String[] args) {
		// Logs two sample format_9 results at debug level; when debug logging is off, nothing is
		// formatted.
		try {
			if (logger.isDebugEnabled())
				logger.debug("main(String[]) - 12位左去0["
						+ format_9("000123456789012") + "]");
			if (logger.isDebugEnabled())
				logger.debug("main(String[]) - 补空格到12位 ["
						+ format_9("123") + "]");
		} catch (Exception e) {
			logger.error("main(String[])", e);
		}
	}

	/**
	 * 格式化数据
	 * @param formatType
	 *            格式类型
	 * @param s
	 *            原始数据
	 * @return 格式化过后的数据
	 * @throws Exception
	 *             错误时抛出异常
	 */
	public static String picture(String formatType, String s) throws Exception {
		// The value is trimmed once here, so the format methods see no surrounding spaces, and the
		// code match is exact and case-sensitive. X returns the trimmed value unchanged, while P
		// and Z fall through to the unknown-code exception because they need a template.
		s = s.trim();
		if (formatType.equals("9"))
			return format_9(s);
		if (formatType.equals("V"))
			return format_V(s);
		if (formatType.equals("W"))
			return format_W(s);
		if (formatType.equals("X"))
			return s;
		if (formatType.equals("A"))
			return format_A(s);
		if (formatType.equals("T"))
			return format_T(s);
		if (formatType.equals("Y"))
			return format_Y(s);
		if (formatType.equals("U"))
			return format_U(s);
		if (formatType.equals("D"))
			return format_D(s);
		if (formatType.equals("E"))
			return format_E(s);
		if (formatType.equals("S"))
			return format_S(s);
		if (formatType.equals("I"))
			return format_I(s);
		if (formatType.equals("J"))
			return format_J(s);
		if (formatType.equals("K"))
			return format_K(s);
		if (formatType.equals("L"))
			return format_L(s);
		if (formatType.equals("R"))
			return format_R(s);
		if (formatType.equals("Q"))
			return format_Q(s);
		if (formatType.equals("C"))
			return format_C(s);
		if (formatType.equals("N"))
			return format_N(s);
		if (formatType.equals("M"))
			return format_M(s);
		if (formatType.equals("8"))
			return format_8(s);
		if (formatType.equals("7"))
			return format_7(s);
		throw new Exception("未知格式类型：" + formatType);
	}

	/**
	 * 
	 * @param formatType
	 *            格式化类型
	 * @param s
	 *            要格式化的字符串
	 * @param format
	 *            TABLE中的格式化方式
	 * @return 格式化过后的数据
	 * @throws Exception
	 */
	public static String picture(String formatType, String s, String format)
			throws Exception {
		// Both value and template are trimmed, so a left-alignment minus must be the template's
		// first non-blank character; only P and Z are accepted here.
		s = s.trim();
		format = format.trim();
		if (formatType.equals("P"))
			return format_P(s, format);
		if (formatType.equals("Z"))
			return format_Z(s, format);
		throw new Exception("未知格式类型：" + formatType);
	}

}
