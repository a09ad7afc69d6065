/*
 * Converts text between a raw value and its display form, using a picture pattern written between
 * double quotes. The getValue overloads read the pattern from the "picture" entry of a data map
 * and strip it from the text: they cut or zero-fill the decimals, then drop text characters that
 * sit under literal pattern characters. formatValue works the other way: it fits the decimals,
 * inserts the literal pattern characters and left-pads with '$' up to the width that
 * getLimitLength gives. Both directions size a pattern with netLength, which counts the pattern
 * characters found in FLAG2.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.util;

import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;

import java.util.Map;

public class PictureUtil {

	/**
	 * addFlag inserts into the text each pattern character that is not in this set.
	 */
	private final static String FLAG_WITHOUT_POINT = "90^$AN!CFXP";

	/**
	 * Each pattern character in this set holds one text character: netLength counts them, and both
	 * directions pass text through these positions.
	 */
	private final static String FLAG2 = "90^$AN!CXF.";

	public static String getValue(UIModel uiModel, String text) {
		return getValue(uiModel.getDataMap(), text);
	}

	/**
	 * Formatting happens only when the map's "picture" entry and the text are both non-blank;
	 * otherwise text comes back as given, null included.
	 */
	public static String getValue(Map<String, Object> uiDataMap, String text) {
		String picture = (String) uiDataMap.get("picture");

		if (picture != null && picture.trim().length() != 0 && text != null && text.toString().trim().length() != 0) {
			return getValue(text, picture);
		}

		return text;
	}

	public static String getValue(String text, String picture) {

		// 为空，取值为空
		if ((text == null) || (text.length() == 0)) {
			return "";
		}

		// 没有格式，取值就是值
		if (picture == null) {
			return text;
		}

		// 为空，取值就是值；
		if ((picture == null) || (picture.length() == 0)) {
			return text;
		}

		// 格式不带引号，取值就是值；
		if (picture.indexOf('\"') == -1) {

			return text;
		}

		// 处理字符串
		picture = picture.substring(picture.indexOf("\"") + 1, picture.lastIndexOf("\""));

		// 负数符号去除
		if ((picture.charAt(0) == '+') || (picture.charAt(0) == '-')) {
			picture = picture.substring(1);
		}

		// A '$' pattern stands for left padding, so any leading '$' characters that formatValue
		// added are removed from the text first.
		if (picture.charAt(0) == '$') {
			// 去除前面的$
			while (text.startsWith("$")) {
				text = text.substring(1);
			}

		}

		// 仅仅包含$或者0去除即可
		if (picture.length() <= 1) {
			return text;
		}

		// 处理文本
		if (picture.indexOf('.') != -1) {
			// Text without a point gets the pattern's literals through addFlag; otherwise a is how
			// many more decimals the text has than the pattern counts. For example, "12.345"
			// against a fraction that netLength counts as 2 gives a = 6 - 2 - 2 - 1 = 1 and
			// becomes "12.34", while a = -1 appends one "0".
			if (text.indexOf('.') == -1) {
				// 不包括小数点，补充完整
				text = addFlag(text, picture);
			} else {
				// 去掉或者添加小数点后的文本
				int a = text.length() - text.indexOf('.') - netLength(picture.substring(picture.indexOf('.') + 1))
						- 1;
				// 去掉多余的小数位
				if (a > 0) {
					text = text.substring(0, text.length() - a);
				} else if (a < 0) {
					// 补0
					for (int i = 0; i < 0 - a; i++) {
						text += '0';
					}
				}

			}
		} else {
			// A pattern without a point keeps only the integer part of the text.
			if (text.indexOf('.') != -1) {
				text = text.substring(0, text.indexOf('.'));
			}
		}
		char[] textArray = text.toCharArray();
		text = "";
		// Walks text and pattern right-aligned: a text character is kept under a FLAG2 position,
		// and under a literal position only when it differs from that literal, so formatting
		// characters are stripped. Text further left than the pattern reaches is dropped.
		for (int i = 0; (i < textArray.length) && (i < picture.length()); i++) {
			if (FLAG2.indexOf(picture.charAt(picture.length() - 1 - i)) != -1) {
				text = textArray[textArray.length - 1 - i] + text;
			} else if (textArray[textArray.length - 1 - i] != picture.charAt(picture.length() - 1 - i)) {
				text = textArray[textArray.length - 1 - i] + text;
			}
		}

		// Leading zeros are removed, but a lone "0" and a "0." start are kept.
		while (text.startsWith("0") && !text.startsWith("0.") && !"0".equals(text)) {
			text = text.substring(1);
		}

		return text;
	}

	/**
	 * Works from the right and inserts, at the same offset in s, every pattern character that is
	 * not in FLAG_WITHOUT_POINT; the loop bound rereads s, so each insertion extends the walk.
	 */
	private static String addFlag(String s, String picture) {
		for (int i = 0; (i < s.length()) && (i < picture.length()); i++) {
			if (FLAG_WITHOUT_POINT.indexOf(picture.charAt(picture.length() - 1 - i)) == -1) {
				s = s.substring(0, s.length() - i) + picture.charAt(picture.length() - 1 - i)
						+ s.substring(s.length() - i);
			}
		}

		return s;
	}

	/**
	 * Counts the characters of str found in FLAG2, which is the number of text positions the
	 * pattern reserves; an empty string gives 0.
	 */
	private static int netLength(String str) {
		final int length = str.length();
		int j = 0;
		for (int i = 0; i < length; i++) {
			if (FLAG2.indexOf(str.charAt(i)) != -1) {
				j++;
			}
		}

		return j;
	}

    public static String formatValue(String text, String picture) {
            // 去除0
            while (text.startsWith("0") && (text.length() > 1) && !text.startsWith("0.")) {
                    text = text.substring(1);
            }

            if ((picture != null) && (picture.length() > 0)) {
                    // 引号计算
                    if (picture.indexOf('\"') == -1) {
                            return text;
                    }

                    // 计算长度
                    final int length = getLimitLength(picture);

                    // 处理字符串
                    picture = picture.substring(picture.indexOf("\"") + 1, picture.lastIndexOf("\""));

                    // 负数符号去除
                    if ((picture.charAt(0) == '+') || (picture.charAt(0) == '-')) {
                            picture = picture.substring(1);
                    }

                    // 处理文本
                    if (picture.length() > 1) {
                            // For a pattern with a point, text without one gets a point plus one
                            // zero per counted fraction position; otherwise the fraction is cut or
                            // zero-filled as in getValue.
                            if (picture.indexOf('.') != -1) {
                                    if (text.indexOf('.') == -1) {
                                            // 不包括小数点，补充完整
                                            text += '.';
                                            for (int i = 0; i < netLength(picture.substring(picture.indexOf('.') + 1)); i++) {
                                                    text += '0';
                                            }
                                    } else {
                                            // 去掉或者添加小数点后的文本
                                            int a = text.length() - text.indexOf('.')
                                                            - netLength(picture.substring(picture.indexOf('.') + 1)) - 1;
                                            // 去掉多余的小数位
                                            if (a > 0) {
                                                    text = text.substring(0, text.length() - a);
                                            } else if (a < 0) {
                                                    // 补0
                                                    for (int i = 0; i < 0 - a; i++) {
                                                            text += '0';
                                                    }
                                            }
                                    }
                            } else {
                                    if (text.indexOf('.') != -1) {
                                            text = text.substring(0, text.indexOf('.'));
                                    }
                            }

                            // 表示长度过长
                            if (text.length() > netLength(picture)) {
                                    // Thrown when the text, after its decimals are fitted, has
                                    // more characters than the pattern's counted positions.
                                    throw new IllegalArgumentException("文本长度大于格式化长度");
                            }

                            // 增加无效格式化字符
                            for (int i = 0; i < text.length(); i++) {
                                    // From the right, every pattern position outside FLAG2 gets
                                    // its literal inserted at the same offset; text.length() grows
                                    // with each insert, so the walk also reaches literals between
                                    // text characters.
                                    if (FLAG2.indexOf(picture.charAt(picture.length() - 1 - i)) == -1) {
                                            text = text.substring(0, text.length() - i) + picture.charAt(picture.length() - 1 - i)
                                                            + text.substring(text.length() - i);
                                    }
                            }

                            // 负数符号添加
                            if (text.length() > 1) {
                                    if (text.charAt(0) == '-') {
                                            // The picture index lines up with text index 1 in
                                            // right alignment; if that position is a literal, the
                                            // character after '-' is dropped so that no literal
                                            // follows the sign.
                                            if (FLAG2.indexOf(picture.charAt(picture.length() - text.length() + 1)) == -1) {
                                                    text = "-" + text.substring(2);
                                            }
                                    }
                            }

                    } else {
                            // A one-character pattern only checks the text against the width from
                            // getLimitLength.
                            if (text.length() > length) {
                                    throw new IllegalArgumentException("文本长度大于格式化长度");
                            }
                    }

                    if (picture.charAt(0) == '$') {
                            // For example, a width of 5 turns "1.5" into "$$1.5".
                            while (text.length() < length) {
                                    text = "$" + text;
                            }
                    }

                    return text;
            }

            return text;
    }

    /**
     * Ignores a leading '-'. A quoted pattern gives its length minus the two quotes, and minus a
     * sign after the opening quote, so "\"+$$$\"" gives 6 - 3 = 3. Otherwise the whole picture, or
     * the part before its first quote, is parsed as an integer, which throws NumberFormatException
     * for non-digits.
     */
    private static int getLimitLength(String picture) {
            // 去除正负号
            if (picture.startsWith("-")) {
                    picture = picture.substring(1);
            }

            if (picture.startsWith("\"")) {
                    if ((picture.charAt(1) == '+') || (picture.charAt(1) == '-')) {
                            return picture.length() - 3;
                    }

                    return picture.length() - 2;
            }

            int index = picture.indexOf("\"");

            if (index == -1) {
                    return Integer.parseInt(picture);
            }

            if (index == 0) {
                    return picture.lastIndexOf("\"") - picture.indexOf("\"") - 1;
            }

            return Integer.parseInt(picture.substring(0, index));
    }

}
