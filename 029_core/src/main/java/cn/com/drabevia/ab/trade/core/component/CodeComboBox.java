/*
 * Keeps an ordered code-to-text map under "pairs", and holds the selection as a matching "code"
 * and "text" pair. setCodeTextPairs builds the map. setCode and setText find an entry's position
 * and write both its code and its text, so the two stay in step. Selection does nothing until
 * pairs are stored.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.MapDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class CodeComboBox extends Component {

	/**
	 * @param trade_
	 *            -公式处理者
	 * @param name_
	 *            -变量名
	 */
	public CodeComboBox(Trade trade_, String name_) {
		super(trade_, name_);
	}

	@Override
	public String getText() {
		return (String) trade.getProperty(name, "text");
	}

	/**
	 * 根据给定的编码，进行选择项设置。
	 * 
	 * @param code
	 *            给定的编码值。字符串。
	 */
	public void setCode(String code) {
		Map pairs = (Map) trade.getProperty(name, "pairs");
		if (pairs == null) {
			return;
		}
		// For a map from setCodeTextPairs, a LinkedHashMap, keys and values iterate in insertion
		// order, so index i in both arrays is the same entry.
		String[] codeArray = (String[]) pairs.keySet().toArray(
				new String[pairs.size()]);
		String[] textArray = (String[]) pairs.values().toArray(
				new String[pairs.size()]);
		if (codeArray == null || codeArray.length == 0) {
			return;
		}
		if (code == null) { // 无空值
			return;
		}
		// An unknown code falls back to the first entry: with codes {"A","B"} and code "C", index
		// 0 selects "A" and its text.
		int index = Arrays.asList(codeArray).indexOf(code); // 找出匹配的编码
		if (index < 0) {
			index = 0;
		}
		trade.delta(new StringDelta(name, "code", codeArray[index]));
		trade.delta(new StringDelta(name, "text", textArray[index]));
	}

	/**
	 * 获得当前选择项编码。
	 * 
	 * @return 当前选择项编码。
	 */
	public String getCode() {
		return (String) trade.getProperty(name, "code");
	}

	/**
	 * 根据给定的文本项值，进行选择项设置。
	 * 
	 * @param text
	 *            给定的文本项值。字符串。
	 */
	public void setText(String text) {
		Map pairs = (Map) trade.getProperty(name, "pairs");
		if (pairs == null) {
			return;
		}
		String[] codeArray = (String[]) pairs.keySet().toArray(
				new String[pairs.size()]);
		String[] textArray = (String[]) pairs.values().toArray(
				new String[pairs.size()]);
		if (textArray == null || textArray.length == 0) {
			return;
		}
		if (text == null) { // 无空值
			return;
		}
		// An unknown text likewise falls back to the first entry. With duplicate texts, the first
		// one found wins.
		int index = Arrays.asList(textArray).indexOf(text); // 找出匹配的文本
		if (index < 0) {
			index = 0;
		}
		trade.delta(new StringDelta(name, "text", textArray[index]));
		trade.delta(new StringDelta(name, "code", codeArray[index]));
	}

	/**
	 * 根据给定编码数组和文本数组，设置编码和文本的对应关系。
	 * 
	 * @param codeArray
	 *            给定的编码数组。字符串数组。
	 * @param textArray
	 *            给定的文本数组。字符串数组。
	 */
	public void setCodeTextPairs(String[] codeArray, String[] textArray) {
		if (codeArray == null || textArray == null) {
			return;
		}
		// Surplus elements of the longer array are dropped: 3 codes and 2 texts give 2 pairs. A
		// repeated code keeps its first position but takes the later text.
		int length = Math.min(codeArray.length, textArray.length);
		Map pairs = new LinkedHashMap();
		
		for (int i = 0; i < length; i++) {
			pairs.put(codeArray[i], textArray[i]);
		}
		trade.delta(new MapDelta(name, "pairs", pairs));
	}
}
