package cn.com.drabevia.ab.a5.runtime.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Exact decimal arithmetic on numeric strings; results are plain strings. */
public class MathUtil {

	public static String addBigDecimal(String a, String b) {
		return new BigDecimal(a).add(new BigDecimal(b)).toPlainString();
	}

	public static String subtractBigDecimal(String a, String b) {
		return new BigDecimal(a).subtract(new BigDecimal(b)).toPlainString();
	}

	public static String multiplyBigDecimal(String a, String b) {
		return new BigDecimal(a).multiply(new BigDecimal(b)).toPlainString();
	}

	/** The product rounded half-up to scale decimal places. */
	public static String multiplyBigDecimal(String a, String b, int scale) {
		return new BigDecimal(a).multiply(new BigDecimal(b)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	/** The quotient rounded half-up to scale decimal places; a zero divisor throws ArithmeticException. */
	public static String divideBigDecimal(String a, String b, int scale) {
		return new BigDecimal(a).divide(new BigDecimal(b), scale, RoundingMode.HALF_UP).toPlainString();
	}

	/** -1, 0 or 1 as a is less than, equal to or greater than b (by value, not scale). */
	public static int compare(String a, String b) {
		return new BigDecimal(a).compareTo(new BigDecimal(b));
	}
}
