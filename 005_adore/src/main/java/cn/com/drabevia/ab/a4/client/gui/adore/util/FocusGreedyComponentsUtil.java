/*
 * Decides whether a button's text marks it as one that grabs focus. The list of texts comes once
 * from preferences as comma-separated values, defaulting to three, and is stored trimmed and
 * uppercased.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.util;

import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.ArrayList;
import java.util.List;

public class FocusGreedyComponentsUtil {
	private static List<String> focusGreedBtnTexts = new ArrayList<String>();
	
	static{
		// Entries are normalised at load time.
		String btnTexts = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui",
				"focusGreedBtnTexts", "退出,取消,关闭");
		String[] btnTextArr =CsvUtil.csvToStringArray(btnTexts);
		for(String text : btnTextArr){
			focusGreedBtnTexts.add(text.trim().toUpperCase());
		}
	}
	
	/**
	 * 判断提供文本是否是需要获取焦点的文本
	 * 文本去除空格和全角空格后比较，忽略大小写
	 * @param text 按钮文本
	 * @return 是否需要获取焦点
	 */
	public static boolean isFocusGreedyComponents(String text){
		if(text == null){
			return false;
		}
		/** 文本除去半角空格和全角空格 */
		String newText = text.replaceAll("\\s", "").replaceAll("\u3000", "");
		
		// Lookups normalise the same way, so " 取消 " matches 取消.
		return focusGreedBtnTexts.contains(newText.trim().toUpperCase());
	}
}
