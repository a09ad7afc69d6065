package cn.com.drabevia.ab.trade.core.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	/**
	 * 86,400,000 milliseconds.
	 */
	private static long millisecondsOfOneDay = 24 * 60 * 60 * 1000;

	/**
	 * SimpleDateFormat is not thread-safe, so add, which alone uses this shared instance, is synchronized.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * 给一个表示八位日期的字符串加上（add）一段时间，并且返回正确的表达格式
	 * @param dateString	YYYYMMDD格式的时间
	 * @param field			分别为Calendar.DATE /Calendar.MONTH / Calendar.YEAR，分别添加日、月、年
	 * @param amount		每次增加的时间数量
	 * @return
	 */
	private static synchronized String add(String dateString,  int field , int amount) {
		Date date = null;
		
		try{
			date = dateFormat.parse(dateString);
		}catch(ParseException e){
			throw new IllegalArgumentException("0007 八位日期格式错误:" + dateString);
		}
		
		//calendar
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		// Calendar clamps month ends: adding 1 month to 20240131 gives 20240229.
		cal.add(field, amount);
		
		//format
		return dateFormat.format(cal.getTime());
	}
	
	/**
	 * 给八位表示的日期增加指定天数
	 * @param dateString
	 * @param day
	 * 
	 * @return
	 */
	public static String addDay( String dateString , int day ){
		return add( dateString , Calendar.DATE , day );
	}
	
	/**
	 * 给八位表示的日期增加指定月数
	 * @param dateString
	 * @param month
	 * 
	 * @return
	 */
	public static String addMonth( String dateString , int month){
		return add( dateString , Calendar.MONTH , month );
	}

	
	/**
	 * 给八位表示的日期增加指定年数
	 * @param dateString
	 * @param year
	 * 
	 * @return
	 */
	public static String addYear( String dateString , int year){
		return add( dateString , Calendar.YEAR , year );
	}
	
	/**
	 * 返回两个日期之间的相差天数
	 * @param start
	 * @param end
	 * @return
	 * 
	 */
	public static int daysBetween( Date start , Date end ){
		// These checks run only when the JVM is started with assertions enabled.
		assert( start != null );
		assert( end != null );
		
		// Each time is cut to whole UTC days before subtracting. For example, 23:00 and 01:00 on
		// the next UTC day count as 1 day, even though only 2 hours lie between them.
		return (int)( end.getTime() / millisecondsOfOneDay - start.getTime() / millisecondsOfOneDay );
	}
	
	/**
	 * 返回两个时间字符串之间的天数
	 * 
	 * @param startStr	
	 * @param startFormatPattern	如果要表示八位日期则为 yyyyMMdd，具体格式参考 java.text.SimpleDateFormat
	 * @param endStr
	 * @param endFormatPattern		如果要表示八位日期则为 yyyyMMdd，具体格式参考 java.text.SimpleDateFormat
	 * 
	 * @return
	 * @throws ParseException
	 */
	public static int daysBetween( String startStr , String startFormatPattern , String endStr , String endFormatPattern ) throws ParseException{
		return daysBetween( StringUtil.toDate(startStr, startFormatPattern) , StringUtil.toDate(endStr, endFormatPattern) );
	}

}
