/*
 * Computes target minus source and returns it as a long under interval. Both times are parsed with
 * one SimpleDateFormat, using either the given format or yyyyMMddHHmmss. Second, minute, hour and
 * day divide the millisecond difference. Month and year go to countDate, which subtracts calendar
 * fields, or, when isNaturalMonth is true, to countDateWithNaturalMonth, which counts only
 * completed periods. Each failure path reports once through handleException and returns.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.time;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Editor;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：输入两个日期串，计算两个日期之间的天数、小时数、分钟数、秒数、月数、年数等
 * 另：可以输入日期串也可以输入日期时间串。
 */
@Logiclet(caption = "参数化计算两个时间差值"
		, group = "时间判断类组件/时间格式化计算类/参数化计算两个时间差值"
		, name = "TimeInterval"
		, level = Level.PLATFORM
		, inArgs = {@Parameter(caption = "源时间", name = "source", required = false, description = "类型:String，源时间"),
		@Parameter(caption = "目标时间", name = "target", required = false, description = "类型:String，需要算的时间"),
		@Parameter(caption = "日期格式化格式", name = "format", required = false, description = "类型:string，可以选择日期格式"),
		@Parameter(caption = "时间单位", name = "unit", editor = Editor.COMBO, editorArgs = "second,minute,hour,day,month,year",
				required = false, description = "类型:String，可选second,minute,hour,day,month,year"),
		@Parameter(caption = "是否自然月计算（默认为false）", name = "isNaturalMonth", required = false, description = "当为true且时间单位为月或者年时，不满一个自然月或者一年返回0")
}
		, outArgs = @Parameter(caption = "计算出的差值", name = "interval", required = false, description = "类型:String，计算出转换为时间单位的差值")
		, out = @End(name = End.EndType.SUCCESS, caption = "正常"))

public class TimeInterval implements ILogiclet {

	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		String source = null;
		String target = null;
		String unit = null;
		String format = null;
		boolean isNaturalMonth = false;
		try {
			source = (String) inputParams.get(TimeConstants.SOURCE);
			target = (String) inputParams.get(TimeConstants.TARGET);
			unit = (String) inputParams.get(TimeConstants.UNIT);
			format = (String) inputParams.get(TimeConstants.FORMAT);
			if (inputParams.get("isNaturalMonth") != null) {
				// The flag must arrive as a Boolean object; a String such as "true" raises
				// ClassCastException, which the catch below reports.
				isNaturalMonth = (Boolean) inputParams.get("isNaturalMonth");
			}
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		// Only source and target are checked here; a null unit is reported as an illegal unit
		// below.
		if (StringConstants.isEmpty(source) || StringConstants.isEmpty(target)) {
			callback.handleException(new NullPointerException("输入的字符为空"));
			return;
		}
		if (unit == null) {
			callback.handleException(new IllegalArgumentException("illegal unit"));
			return;
		}

		// This constructor sits outside the try block, and that block catches only ParseException,
		// so an invalid custom pattern throws out of call.
		SimpleDateFormat sd = new SimpleDateFormat(format == null ? TimeConstants.FORMAT_FULL : format);
		// All factors are int literals; 1000*24*60*60 = 86,400,000 stays below the int limit, so
		// the products do not overflow before widening.
		long nd = 1000 * 24 * 60 * 60;
		long nh = 1000 * 60 * 60;
		long nm = 1000 * 60;
		long ns = 1000;
		try {
			// The difference is negative when target is earlier, and the divisions below truncate
			// toward zero: -90 minutes in hours gives -1, and 23h59m in days gives 0.
			long dif = sd.parse(target).getTime() - sd.parse(source).getTime();
			long interval = 0;

			if (unit.equals(TimeConstants.UNIT_DAY)) {
				interval = dif / nd;
			} else if (unit.equals(TimeConstants.UNIT_HOUR)) {
				interval = dif / nh;
			} else if (unit.equals(TimeConstants.UNIT_MINUTE)) {
				interval = dif / nm;
			} else if (unit.equals(TimeConstants.UNIT_SECOND)) {
				interval = dif / ns;
			} else if (unit.equals(TimeConstants.UNIT_MONTH)) {
				Date startData = new Date(sd.parse(source).getTime());
				Date endData = new Date(sd.parse(target).getTime());
				if(!isNaturalMonth) {
					// countDate ignores the day of month, so the last day of one month to the
					// first day of the next counts as 1 month.
					interval = countDate(unit, startData, endData);
				}else {
					interval = countDateWithNaturalMonth(unit, startData, endData);
				}
			} else if (unit.equals(TimeConstants.UNIT_YEAR)){
				Date startData = new Date(sd.parse(source).getTime());
				Date endData = new Date(sd.parse(target).getTime());
				if(!isNaturalMonth) {
					interval = countDate(unit, startData, endData);
				}else {
					interval = countDateWithNaturalMonth(unit, startData, endData);
				}
			}else {
				callback.handleException(new IllegalArgumentException("illegal unit"));
				return;
			}

			Map<String, Object> outMap = new HashMap<String, Object>();
			outMap.put(TimeConstants.INTERVAL, interval);
			ProcessResult lr = new ProcessResult();
			lr.setOutArgMap(outMap);
			lr.setEnd("success");
			callback.call(lr);
		} catch (ParseException e) {
			callback.handleException(e);
		}
	}

	// Subtracts the YEAR and then the MONTH fields in the default time zone. For example, a
	// November start and a February end in the next year give 1*12 + (1 - 10) = 3. MONTH is
	// zero-based, but the difference is not affected.
	private int countDate(String unit, Date startData, Date endData) {
		Calendar startCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();

		startCalendar.setTime(startData);
		endCalendar.setTime(endData);
		int startYear = startCalendar.get(Calendar.YEAR);
		int endYear = endCalendar.get(Calendar.YEAR);
		if(unit.equals(TimeConstants.UNIT_YEAR)) {
			return endYear - startYear;
		}
		int startMonth = startCalendar.get(Calendar.MONTH);
		int endMonth = endCalendar.get(Calendar.MONTH);
		return (endYear - startYear) * 12 + (endMonth - startMonth);

	}

	// Orders the two dates so that start is the earlier one, counts only whole years or months,
	// and restores the sign at the end. Equal instants give 0.
	private int countDateWithNaturalMonth(String unit, Date startData, Date endData) {
		Calendar startCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();

		startCalendar.setTime(startData);
		endCalendar.setTime(endData);

		int startYear;
		int endYear;
		int startMonth;
		int endMonth;
		int startDay;
		int endDay;
		boolean isBefore = startCalendar.before(endCalendar);
		if(isBefore) {
			startYear = startCalendar.get(Calendar.YEAR);
			endYear = endCalendar.get(Calendar.YEAR);
			startMonth = startCalendar.get(Calendar.MONTH);
			endMonth = endCalendar.get(Calendar.MONTH);
			startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
			endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
		}else {
			startYear = endCalendar.get(Calendar.YEAR);
			endYear = startCalendar.get(Calendar.YEAR);
			startMonth = endCalendar.get(Calendar.MONTH);
			endMonth = startCalendar.get(Calendar.MONTH);
			startDay = endCalendar.get(Calendar.DAY_OF_MONTH);
			endDay = startCalendar.get(Calendar.DAY_OF_MONTH);
		}

		int timeInterval;
		// One year is taken off while the anniversary is still ahead: the start month is later, or
		// it is the same month with a later day.
		if(unit.equals(TimeConstants.UNIT_YEAR)) {
			if(startMonth > endMonth) {
				timeInterval = endYear-startYear - 1;
			}else if(startMonth == endMonth && startDay > endDay){
				timeInterval = endYear-startYear - 1;
			}else {
				timeInterval = endYear-startYear;
			}
		}else {
			// Begins one below the raw month difference and adds the month back once the end day
			// reaches the start day. From the 10th of January to the 10th of March, 2 - 1 = 1,
			// then 10 <= 10 gives 2.
			timeInterval = (endYear - startYear) * 12 + (endMonth - startMonth) - 1;

			if(startDay <= endDay) {
				timeInterval++;
			}else {
				// These maxima follow the same ordering as the fields above.
				int maxStartDay = (isBefore ? startCalendar : endCalendar).getActualMaximum(Calendar.DATE);
				int maxEndDay = (isBefore ? endCalendar : startCalendar).getActualMaximum(Calendar.DATE);
				// Counts the days left in the start month, including the start day, plus the end
				// day. From January 31 to a 28-day February: 31 - 31 + 28 + 1 = 29.
				int intervalDay = maxStartDay - startDay + endDay+1;
				// An early start is measured against its own month length: from January 10 to
				// February 9, 31 > 31 fails, so the result is 0. A late start is measured against
				// the end month: 29 > 28, so month end to month end counts as 1.
				if(startDay <= 15) {
					if(intervalDay > maxStartDay) {
						timeInterval++;
					}
				}else if(startDay > 15) {
					if(intervalDay > maxEndDay) {
						timeInterval++;
					}
				}
			}
		}

		// The count is negated when source was after target.
		return isBefore ? timeInterval : -timeInterval;

	}

}
