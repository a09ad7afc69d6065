/*
 * Reads and splits combo-box items of the form prefix, separator, label. The separator comes from
 * the data map's "comboItemsSplitor" entry and defaults to "-". getItems normalizes the
 * "comboItems" entries, getPrefix and getSelectData split a single text, and getText and
 * getAllText search the normalized items for a given prefix.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.util;

import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * 与选择控件相关的帮助类，用来获得选择控件的文本和值, 属性文件标签名：comboItems
 *
 */
public class SelectUtil {
	private SelectUtil() {

	}

	/**
	 * 根据前缀获取选择控件中对应的完整文本
	 *
	 * @param prefix
	 *            前缀
	 */
	public static String getText(UIModel uiModel, String prefix) {
		String text = "";
		String[] items = SelectUtil.getItems(uiModel);
		if (items.length > 0) {
			// The loop does not stop at a match, so the last item whose prefix matches, ignoring
			// case, wins; "" is returned when none matches.
			for (int i = 0; i < items.length; i++) {
				String tmp = items[i].trim();
				if (SelectUtil.getPrefix(uiModel.getDataMap(), tmp).equalsIgnoreCase(prefix)) {
					text = tmp;
				}
			}
			return text;
		} else {
			return text;
		}
	}

	public static String getPrefix(UIModel uiModel, String text) {
		return getPrefix(uiModel.getDataMap(), text);
	}

	/**
	 * 获取选择控件的前缀
	 *
	 * @param text
	 *            content text
	 */
	public static String getPrefix(Map<String, Object> uiDataMap, String text) {
		if (text == null) {
			return "";
		}
		String splitor = (String) uiDataMap.get("comboItemsSplitor");
		if (splitor == null || splitor.length() == 0) {
			splitor = "-";
		}
		int minusIndex = text.indexOf(splitor);

		// The separator must come after position 0; a text that starts with it or lacks it is
		// returned whole, trimmed.
		if (minusIndex > 0) {
			String prefix = text.substring(0, minusIndex);
			return prefix.trim();
		}
		return text.trim();

	}

	/**
	 * The key ends at the first whitespace or separator, whichever comes first. The value skips
	 * exactly one character after that point and loses a trailing "[...]" block, so "01-Cash [x]"
	 * yields {"01", "Cash"}.
	 */
	private static String[] split(String line, String splitor) {
		int index = line.length();
		for (int i = 0; i < line.length(); i++) {
			if (Character.isWhitespace(line.charAt(i))) {
				index = i;
				break;
			}
		}
		int index1 = line.indexOf(splitor);
		if (index1 == -1) {
			index1 = line.length();
		}

		index = Math.min(index, index1);

		String key = line.substring(0, index);
		String value = "";
		if (index < line.length()) {
			value = line.substring(index + 1).trim();
		}

		if (value.endsWith("]")) {
			index = value.indexOf('[');
			if (index >= 0) {
				value = value.substring(0, index).trim();
			}
		}

		return new String[] { key, value };
	}

	public static String[] getItems(UIModel uiModel) {
		String[] olditems = (String[]) uiModel.getValue("comboItems");
		if (olditems == null) {
			return new String[0];
		}
		if (olditems.length == 0) {
			return olditems;
		}
		String splitor = (String) uiModel.getDataMap().get("comboItemsSplitor");
		if (splitor == null || splitor.length() == 0) {
			splitor = "-";
		}

		// Each item is rebuilt as key, separator, value, or as the key alone when there is no
		// value.
		String[] newItems = new String[olditems.length];
		for (int j = 0; j < olditems.length; j++) {
			String line = olditems[j];
			String[] keyValue = split(line, splitor);
			String key = keyValue[0];
			String value = keyValue[1];
			if (value.length() == 0) {
				newItems[j] = key;
			} else {
				newItems[j] = key + splitor + value;
			}
		}

		return newItems;
	}

	public static String[] getSelectData(UIModel uiModel, String text) {
		return SelectUtil.getSelectData(uiModel.getDataMap(), text);
	}

	// String 0 前缀 String 1 显示 String 2 全称
	public static String[] getSelectData(Map<String, Object> uiDataMap, String text) {
		if (text == null) {
			return new String[] { "", "", "" };
		}
		String splitor = (String) uiDataMap.get("comboItemsSplitor");
		if (splitor == null || splitor.length() == 0) {
			splitor = "-";
		}
		// showPrefix defaults to true. When it is false and the text has no separated part, the
		// text is treated as a label and matched against the item suffixes.
		boolean showPrefix = (Boolean) uiDataMap.getOrDefault("showPrefix", true);
		String[] comboItems = null;
		if (!showPrefix && text.split(Pattern.quote(splitor)).length == 1) {
			comboItems = (String[]) uiDataMap.get("comboOriginItems");
			if (comboItems == null) {
				comboItems = (String[]) uiDataMap.get("comboItems");
			}
			for (String comboItem : comboItems) {
				// The suffix is everything after the first separator, or the whole item when there
				// is no separator.
				String suffix = comboItem.substring(comboItem.indexOf(splitor) + 1, comboItem.length());
				if (suffix.equals(text)) {
					return new String[] { comboItem.indexOf(splitor) >= 0
							? comboItem.substring(0, comboItem.indexOf(splitor)) : comboItem.trim(), comboItem.trim(),
							comboItem.trim() };
				}
			}
			// When no item matches, the text is returned as both label and full text, with an
			// empty prefix.
			return new String[] { "", text.trim(), text.trim() };
		}

		int minusIndex = text.indexOf(splitor);

		// For example, "01-Cash" gives {"01", "Cash", "01-Cash"}; a text without a separator, or
		// with one at index 0, gives {text, "", text}.
		if (minusIndex > 0) {
			String prefix = text.substring(0, minusIndex);
			String suffix = text.substring(minusIndex + 1).trim();
			return new String[] { prefix.trim(), suffix.trim(), text.trim() };
		} else {
			return new String[] { text.trim(), "", text.trim() };
		}
	}

	// String[0] 完整前缀， String[1] 完整label， String[2] 与buttonText一致
	public static String[] getAllText(UIModel uiModel, String prefix) {
		// Unlike getText, the prefix must match exactly and the first match is returned; with no
		// match, prefix fills both outer slots and the label is empty.
		String[] items = getItems(uiModel);
		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				String text = items[i].trim();
				String[] selectData = SelectUtil.getSelectData(uiModel, text);
				if (selectData[0].equals(prefix)) {
					return selectData;
				}
			}
		}
		return new String[] { prefix, "", prefix };
	}
}
