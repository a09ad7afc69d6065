/*
 * Holds shared key names, unit names and date patterns for the time logiclets. TimeInterval reads
 * its inputs by SOURCE, TARGET, UNIT and FORMAT and writes its output under INTERVAL. It compares
 * the unit against the UNIT_ values and falls back to FORMAT_FULL when no format is given.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.time;

public class TimeConstants {

	//	日期格式转换组件	 转出全局常量
	public static final String SOURCE = "source";
	/**
	 * Values are looked up by these exact strings, so they must match the parameter names declared
	 * in the Logiclet annotations, such as source and target.
	 */
	public static final String TARGET = "target";
	public static final String UNIT = "unit";
	public static final String FORMAT = "format";
	public static final String FORMAT_DEST = "destFormat";
	public static final String STR_DATE = "strDate";
	public static final String STR_TIME = "strTime";
	public static final String DAYS = "days";
	public static final String MONTHS = "months";
	public static final String YEARS = "years";
	public static final String SRC_LOCALE = "srcLocale";
	public static final String DEST_LOCALE = "destLocale";
	public static final String PARAMKEY_DATE1 = "date1";
	public static final String PARAMKEY_DATE2 = "date2";


	public static final String INPUT_DATE = "inputDate";
	public static final String INPUT_TYPE = "inputType";
	public static final String INPUT_UNITS = "inputUnits";

	public static final String OUTPUT_DATE = "outputDate";

	public static final String INTERVAL = "interval";
	public static final String CUR_DATE_TIME = "curDateTime";
	public static final String CUR_DATE = "curDate";
	public static final String CUR_TIME = "curTime";
	public static final String FORMATTED = "formatted";
	public static final String RESULT = "result";
	public static final String TIMESTAMP = "timestamp";

	/**
	 * Units are matched with case-sensitive equals. They mirror the combo list
	 * second,minute,hour,day,month,year offered for TimeInterval's unit.
	 */
	public static final String UNIT_YEAR = "year";
	public static final String UNIT_MONTH = "month";
	public static final String UNIT_DAY = "day";
	public static final String UNIT_HOUR = "hour";
	public static final String UNIT_MINUTE = "minute";
	public static final String UNIT_SECOND = "second";

	public static final String FORMAT_FULL = "yyyyMMddHHmmss";
	public static final String FORMAT_STR_DATE = "yyyyMMdd";
	public static final String FORMAT_STR_TIME = "HHmmss";
	public static final String FORMAT_CUR_DATE = "%y%M%d";
	public static final String FORMAT_CUR_TIME = "%H%m%s";

}
