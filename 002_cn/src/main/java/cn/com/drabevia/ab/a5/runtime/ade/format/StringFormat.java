package cn.com.drabevia.ab.a5.runtime.ade.format;

/**
 * String field methods named in message configurations and atomic data entries
 * ("StringFormat.fmtFill", "fmtTrim", "fmtHex2Asc").
 */
public class StringFormat {

	/**
	 * Pads (or cuts) the field to a fixed length. Parameter "fillChar,length,LEFT|RIGHT": fillChar
	 * is one character, or two hex digits for a byte value, or empty for a space; LEFT pads on the
	 * left. A longer field keeps its first bytes when padded right, its last bytes when padded left.
	 */
	public static byte[] fmtFill(byte[] byField, String parameter) throws Exception {
		String[] parts = parameter.split(",", -1);
		if (parts.length < 2) {
			throw new Exception("fmtFill参数错误: " + parameter);
		}
		byte fill = fillByte(parts[0]);
		int length = Integer.parseInt(parts[1].trim());
		boolean left = parts.length > 2 && "LEFT".equalsIgnoreCase(parts[2].trim());
		byte[] src = byField == null ? new byte[0] : byField;
		byte[] ret = new byte[length];
		if (src.length >= length) {
			System.arraycopy(src, left ? src.length - length : 0, ret, 0, length);
			return ret;
		}
		int pad = length - src.length;
		for (int i = 0; i < length; i++) {
			ret[i] = fill;
		}
		System.arraycopy(src, 0, ret, left ? pad : 0, src.length);
		return ret;
	}

	/**
	 * Removes the fill character from the field's ends. Parameter "fillChar,LEFT|RIGHT|BOTH"
	 * (space and BOTH when empty).
	 */
	public static byte[] fmtTrim(byte[] byField, String parameter) {
		if (byField == null) {
			return null;
		}
		String[] parts = parameter == null ? new String[0] : parameter.split(",", -1);
		byte fill = fillByte(parts.length > 0 ? parts[0] : "");
		String side = parts.length > 1 ? parts[1].trim().toUpperCase() : "BOTH";
		int start = 0;
		int end = byField.length;
		if (!"RIGHT".equals(side)) {
			while (start < end && byField[start] == fill) {
				start++;
			}
		}
		if (!"LEFT".equals(side)) {
			while (end > start && byField[end - 1] == fill) {
				end--;
			}
		}
		byte[] ret = new byte[end - start];
		System.arraycopy(byField, start, ret, 0, ret.length);
		return ret;
	}

	/**
	 * Hex text to the bytes it spells, e.g. "3132" gives "12"; characters of the separator
	 * parameter between digit pairs are skipped.
	 */
	public static byte[] fmtHex2Asc(byte[] byField, String parameter) {
		String hex = new String(byField);
		if (parameter != null && !parameter.isEmpty()) {
			hex = hex.replace(parameter, "");
		}
		byte[] ret = new byte[hex.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return ret;
	}

	private static byte fillByte(String s) {
		if (s == null || s.isEmpty()) {
			return ' ';
		}
		if (s.length() == 2) {
			return (byte) Integer.parseInt(s, 16);
		}
		return (byte) s.charAt(0);
	}
}
