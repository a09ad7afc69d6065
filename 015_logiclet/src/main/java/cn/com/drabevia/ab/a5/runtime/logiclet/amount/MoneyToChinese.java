/*
 * Turns a numeric money string into Chinese uppercase text and renames its units for a chosen
 * currency code. call reads the inputs and, when asked, marks a dotless amount as whole yuan by
 * adding ".00". It then passes the amount to money_to_chinese, which splits off two fraction
 * digits and builds the text right to left. money_to_chinese then drops surplus 零 and stacked
 * units using isChineseDigit, isChineseDigitUnit and abnormal. Any exception thrown during
 * conversion goes to callback.handleException instead of a result.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.amount;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@Logiclet(caption = "金额转换为汉字大写",group = "金额处理类组件/金额转换为汉字大写",
		name = "MoneyToChinese",level=Level.PLATFORM, 
		inArgs={
				@Parameter(caption = "输入金额String", name = "moneyAmount", required = false,description = "类型:String"),
				@Parameter(caption = "选择要输入的币种，币种应该是可选择的，此处有01:人民币，12:英镑，13:港币，14:美元，15:法郎，18:新加坡元，27:日元，28,:加元，29:澳元，30:欧元，24:挪威克朗，22:丹麦克朗，21:瑞典克朗，87:新西兰元", name = "bz", required = false,description = "类型:String，输入币种前缀"),
				@Parameter(caption = "是否以元为单位(默认以分为单位)", name = "isYuanUnit", required = false)
		}, 
		outArgs={
				@Parameter(caption = "转换为中文的金额字符串", name = "showChinese", required = false,description = "类型:String")
		},
		out={
				@End(caption = "转换成功", name =  End.EndType.SUCCESS)
		}
)  //大写金额，精确到分，默认单位为分
public class MoneyToChinese implements ILogiclet{
	
	@Override
	public void call(Map<String, Object> inArgMap,Callback<ProcessResult> callback)
	{
		String moneyAmount=null;
		String bz = null;
		boolean isYuanUnit = false;
		String showChinese;
		try
		{
			moneyAmount = (String) inArgMap.get("moneyAmount");
			bz =  (String) inArgMap.get("bz");
			// The value must be a Boolean; anything else fails the cast and ends in
			// handleException.
			isYuanUnit = (inArgMap.get("isYuanUnit")!=null)?((boolean)inArgMap.get("isYuanUnit")):false;
			showChinese = null;
		} catch (ClassCastException e)
		{
			callback.handleException(e);
			return;
		}	
		
		try
		{
			// Without this, a dotless amount is read in fen, so "12345" means 123.45. A null
			// moneyAmount throws NullPointerException, which is caught below.
			if(isYuanUnit && (moneyAmount.indexOf(".")<0))
				moneyAmount = moneyAmount+".00";
			showChinese = money_to_chinese(moneyAmount,bz);

		}catch(Exception e)
		{
			callback.handleException(e);
			return ;
		}
	
		ProcessResult lr = new ProcessResult();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("showChinese", showChinese);
		lr.setOutArgMap(map);
		lr.setEnd("success");
		callback.call(lr);
	}

		private static final char[] chineseDigit = { '零', '壹', '贰', '叁', '肆','伍', '陆', '柒', '捌', '玖' };
		// Holds the unit after the digit at position i, counted from the right of the integer
		// part. It has 14 entries, so a longer integer part throws ArrayIndexOutOfBoundsException.
		private static final char[] chineseMoney = new char[] {'元', '拾', '佰', '仟', '万','拾', '佰', '仟', '亿', '拾', '佰', '仟', '万', '拾' };
		// Holds the units without 元, in the order abnormal uses to rank them. The lookup stops at
		// the first match, so 拾 ranks 0, 万 ranks 3 and 亿 ranks 7.
		private static final char[] chineseDigitUnit = new char[] {'拾', '佰', '仟', '万','拾', '佰', '仟', '亿', '拾', '佰', '仟', '万', '拾' };

		/**
		 * 将小写金额字符串转换为汉字大写，小数点后超过两位时只取两位
		 * @param s
		 *            金额字符串
		 * @param bz
		 *            币种编号
		 * @return String
		 * @exception Exception
		 */
		public static String money_to_chinese(String s,String bz) throws Exception{
			StringBuffer resBuffer = null;
			String s元 = null, s角分 = null;
			int i, index;
			char ch;
			
			StringBuffer sBuffer = new StringBuffer(s.trim());
			// Leading '0' characters are dropped, but one character is always kept; commas are
			// removed, except one at index 0.
			while (sBuffer.length() > 1 && sBuffer.charAt(0) == '0') {
				sBuffer.deleteCharAt(0);
			}
			while (sBuffer.length() > 1 && sBuffer.indexOf(",") > 0) {
				sBuffer.deleteCharAt(sBuffer.indexOf(","));
			}
			s = sBuffer.toString();

			// 取小数点
			index = s.indexOf('.');
			if (index >= 0) {
				// The fraction is padded or cut to two digits without rounding, so "1234.5" gives
				// "50" and "1.239" gives "23".
				s角分 = StringUtils.rightPad(s.substring(index + 1), 2, '0');
				while (s角分.length() > 2) {
					s角分 = s角分.substring(0, 2);
				}
				s元 = s.substring(0, index);
			} else {
				// Without a point the last two digits are jiao and fen, so "5" becomes "05", with
				// an empty yuan part.
				while (s.length() < 2) {
					s = '0' + s;
				}
				s角分 = s.substring(s.length() - 2);
				s元 = s.substring(0, s.length() - 2);
			}

			//将小数部分，精确到后两位的字符串，变为各个带有汉字单位的字符串连接 到一起	
			resBuffer = new StringBuffer();
			// Text is built right to left with insert(0). A zero fen gives 整, so the buffer always
			// ends with 整 or 分, never with 零.
			if (s角分.charAt(1) == '0') {
				resBuffer.insert(0, "整");
			} else {
				resBuffer.insert(0, "分");
				resBuffer.insert(0, chineseDigit[Integer.parseInt(""
						+ s角分.charAt(1))]);
			}
			// A zero jiao before a nonzero fen reads as 零, so "05" gives 零伍分; "50" gives 伍角整 and
			// "00" gives just 整.
			if (s角分.charAt(0) == '0') {
				if (resBuffer.charAt(0) != '整') {
					resBuffer.insert(0, "零");
				}
			} else {
				resBuffer.insert(0, "角");
				resBuffer.insert(0, chineseDigit[Integer.parseInt(""
						+ s角分.charAt(0))]);
			}

			//将小数点左侧部分，给每四位加上单位，之前的数字改为大写的中文形式
			for (i = 0; i < s元.length(); i++) {
				index = s元.length() - 1 - i;
				ch = s元.charAt(index);
				// Every fourth position gets its unit (元, 万, 亿, 万) even for a zero digit, while
				// other zero digits get none; 1005 builds 壹仟零零伍元.
				if (i % 4 == 0 || ch != '0') {
					resBuffer.insert(0, chineseMoney[i]);
				}
				resBuffer.insert(0, chineseDigit[Integer.parseInt("" + ch)]);
			}

			//去掉多余的零和重复的单位
			while (resBuffer.charAt(0) == '零') {
				resBuffer.deleteCharAt(0);
			}
			// A 零 is dropped when it is followed by 零 or by a non-digit, so 壹万零零零零元 becomes 壹万元.
			// index + 1 stays in range because the buffer never ends in 零.
			for (index = 0; index < resBuffer.length();) {
				if (resBuffer.charAt(index) == '零'
						&& (!isChineseDigit(resBuffer.charAt(index + 1)) || resBuffer
								.charAt(index + 1) == '零')) {
					resBuffer.deleteCharAt(index);
				} else {
					index++;
				}
			}
			// Drops the second of two adjacent units when the first ranks higher; 100000000 reads
			// 壹亿万元 after the zero pass and becomes 壹亿元.
			for (index = 0; index < resBuffer.length();) {
				if (isChineseDigitUnit(resBuffer.charAt(index))
						&& (index + 1) < resBuffer.length()
						&& isChineseDigitUnit(resBuffer.charAt(index + 1))
						&& abnormal(resBuffer.charAt(index),
								resBuffer.charAt(index + 1))) {
					resBuffer.deleteCharAt(index + 1);
				} else {
					index++;
				}
			}
			// A zero amount leaves only 整, which becomes 零元整.
			if (resBuffer.length() == 1 && resBuffer.charAt(0) == '整') {
				resBuffer.insert(0, "零元");
			}

			String tmp = "";
			//将汉字大写、表示人民币的货币符号换为选择的币种的货币名称
			switch (bz == null ? 0 : Integer.parseInt(bz)) {
				// When 角 is present, jiao and fen are read as tens and units of the minor unit, so
				// 壹元伍角叁分 becomes 壹镑伍拾叁便士.
				case 12://英镑：L
					tmp = resBuffer.toString().replaceAll("元","镑");
					if(tmp.indexOf("分")>0)
						tmp = tmp.replaceAll("分", "便士");
					if(tmp.indexOf("角")>0){
						if(tmp.indexOf("整")>0)
							tmp = tmp.replaceAll("整","便士");
						tmp = tmp.replaceAll("角", "拾");
					}
					break;
				case 13://港币：H
			        tmp = resBuffer.toString().replaceAll("角", "毫");
			        tmp = tmp.replaceAll("分","仙");
					break;
				case 14://美元：US$
					tmp = resBuffer.toString();
					if(tmp.indexOf("分")>0)
						tmp = tmp.replaceAll("分", "美分");
					if(tmp.indexOf("角")>0){
						if(tmp.indexOf("整")>0)
							tmp = tmp.replaceAll("整","美分");
						tmp = tmp.replaceAll("角", "拾");
					}
					break;
				case 15://法郎：SF
					 tmp = resBuffer.toString().replaceAll("元", "法郎");
				     if(tmp.indexOf("分")>0)
					     tmp = tmp.replaceAll("分","生丁");
					 if(tmp.indexOf("角")>0){
						 if(tmp.indexOf("整")>0)
							 tmp = tmp.replaceAll("整","生丁");
						 tmp = tmp.replaceAll("角", "拾");
					 }
					break;
				// Keeps 元 and 分 and only folds a present 角 into tens of 分, so 伍角整 becomes 伍拾分.
				case 18://新加坡：S$
					tmp = resBuffer.toString();
					if(tmp.indexOf("角")>0){
						if(tmp.indexOf("整")>0)
							tmp = tmp.replaceAll("整","分");
						tmp = tmp.replaceAll("角", "拾");
					}
					break;
				case 21://瑞典：SKr
					tmp = resBuffer.toString().replaceAll("元","克朗");
					if(tmp.indexOf("角")>0){
						if(tmp.indexOf("整")>0)
							tmp = tmp.replaceAll("整","分");
						tmp = tmp.replaceAll("角", "拾");
					}
					break;
				case 22://丹：DKr
					tmp = resBuffer.toString().replaceAll("元","克朗");
					if(tmp.indexOf("角")>0){
						if(tmp.indexOf("整")>0)
							tmp = tmp.replaceAll("整","分");
						tmp = tmp.replaceAll("角", "拾");
					}
					break;
				case 24://挪威：NKr
				// Code 23 shares the Norwegian branch.
				case 23:
					tmp = resBuffer.toString().replaceAll("元","克朗");
					if(tmp.indexOf("角")>0){
						if(tmp.indexOf("整")>0)
							tmp = tmp.replaceAll("整","分");
						tmp = tmp.replaceAll("角", "拾");
					}
					break;
				case 27://日元：Y
					tmp = resBuffer.toString().replaceAll("元", "元");
					break;
				case 29://澳元：A$
					tmp = resBuffer.toString();
					if(tmp.indexOf("角")>0){
						if(tmp.indexOf("整")>0)
							tmp = tmp.replaceAll("整","分");
						tmp = tmp.replaceAll("角", "拾");
					}
					break;
				case 28://加元：C$
				case 87://新西兰：NZ$
					tmp = resBuffer.toString();
					if(tmp.indexOf("角")>0){
						if(tmp.indexOf("整")>0)
							tmp = tmp.replaceAll("整","分");
						tmp = tmp.replaceAll("角", "拾");
					}
					break;
					
				case 38:
					 tmp = resBuffer.toString().replaceAll("元", "元");
				     if(tmp.indexOf("角")>0){
					     if(tmp.indexOf("整")>0)
						     tmp = tmp.replaceAll("整","分");
					     tmp = tmp.replaceAll("角", "拾");
				     }
				     break;
				// Used for 01, for a null bz and for any code without a case; the text is returned
				// as built.
				default:
					tmp = resBuffer.toString();
			}
			return tmp;
		}

		private static boolean isChineseDigit(char ch) {
			for (int i = 0; i < chineseDigit.length; i++) {
				if (ch == chineseDigit[i]) {
					return true;
				}
			}
			return false;
		}

		private static boolean isChineseDigitUnit(char ch) {
			for (int i = 0; i < chineseDigitUnit.length; i++) {
				if (ch == chineseDigitUnit[i]) {
					return true;
				}
			}
			return false;
		}

		// Returns true when ch1 ranks above ch2 in chineseDigitUnit; callers check first that both
		// are units.
		private static boolean abnormal(char ch1, char ch2) {
			int i, i1 = 0, i2 = 0;

			for (i = 0; i < chineseDigitUnit.length; i++) {
				if (chineseDigitUnit[i] == ch1) {
					i1 = i;
					break;
				}
			}
			for (i = 0; i < chineseDigitUnit.length; i++) {
				if (chineseDigitUnit[i] == ch2) {
					i2 = i;
					break;
				}
			}

			if (i1 > i2) {
				return true;
			}
			return false;
		}

}
