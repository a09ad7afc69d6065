package cn.com.drabevia.ab.product.bec.util;

import java.math.BigDecimal;

public class MathUtil {

	/**
	 * The exact sum of two decimal numbers given as text; an empty or null text counts as 0.
	 */
	public static String addBigDecimal(String a, String b) {
		return toDecimal(a).add(toDecimal(b)).toPlainString();
	}

	private static BigDecimal toDecimal(String s) {
		return s == null || s.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(s.trim());
	}
}
