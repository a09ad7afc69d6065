/*
 * Converts dates between the display forms used by date fields and the digits-only form kept in
 * the data model. Both directions reduce the display pattern to its letters, strip non-digits from
 * the input, parse it and then reformat it. An input that reformats differently, such as 20121332
 * rolling over to 20140201, is treated as invalid and becomes an empty string.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
  * 用于对ECDateTextField,ECDateField日期组件的处理工具
  *
 */
public class DateTextUtil{
	
	/**
	 * ECDateField/ECDateTextField的显示值转换为DM上的值
	 * @param format 日期格式，如yyyy'年'MM'月'dd'日',yyyyMMdd,yyyy-MM-dd
	 * @param input	 待转换日期
	 * @return 只保留数字的日期，如输入2012-12-18得到20121218；日期不合法时返回空串
	 */
	public static String dateTextToDM(String format, String input){
		// With no pattern there is nothing to validate against, so the input is passed through
		// unchanged.
		if( format == null || "".equals(format)){
			return input;
		}
		
		String editFormat = getEditFormat(format);
		// Unlike dmToDateText, this method does no null check, so input must not be null.
		input = getRealValue(input);

		DateFormat ef = new SimpleDateFormat(editFormat);

		//19000101与空串不做校验，原样返回
		if (input.equals("19000101")||input.equals("")) {
			return input;
		}

		try {
			Date d = ef.parse(input);
			// The round-trip comparison catches the lenient rollover that parse alone would
			// accept.
			if (!ef.format(d).equals(input)) {
				throw new ParseException(input, 0);
			}
			return input;
		} catch (ParseException e) {
			return "";
		}

	}

	/**
	 * 格式转换
	 * @param format 显示格式，如yyyy'年'MM'月'dd'日',yyyyMMdd,yyyy-MM-dd
	 * @param input 待转换格式
	 * @return 根据format格式化，如input为20121218 format为yyyy'年'MM'月'dd'日'，得到的格式化数据为2012年12月18日
	 */
	public static String dmToDateText(String format, String input){
		if( format == null || "".equals(format)){
			return input;
		}
		if( input == null){
			return "";
		}
	
		String editFormat = getEditFormat(format);
		input = DateTextUtil.getRealValue(input);
		
		DateFormat ef = new SimpleDateFormat(editFormat);
		// The full display pattern keeps its quoted literals, so 20121218 with yyyy'年'MM'月'dd'日'
		// gives 2012年12月18日.
		DateFormat f = new SimpleDateFormat(format);
		if( input.equals("")){
			return input;
		}
		try {
			Date d = ef.parse(input);
			if( !ef.format(d).equals(input)){
				throw new ParseException(input,0);
			}
			return f.format(d);
		} catch (ParseException e) {
			return "";
		} 
		
	}


	/**
	 * 编辑格式化
	 * @param format 格式化
	 * @return 编辑格式化，若format为yyyy'年'MM'月'dd'日'，则有yyyyMMdd
	 */
	private static String getEditFormat(String format){
		// Quoted literals are removed first and separators after them: yyyy'年'MM'月'dd'日' and
		// yyyy-MM-dd both become yyyyMMdd.
		return format.replaceAll("'[^']*'", "").replaceAll("[^a-zA-Z]","");
	}
	

	/**
	 * 去除非数字字符
	 * @param input 待处理数据
	 * @return 只含数字的字符串，如2012-12-18得到20121218
	 */
	private static String getRealValue(String input){
		return input.replaceAll("[^0-9]", "");
	}
}
