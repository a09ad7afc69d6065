/*
 * Adds a whole number of years, months, days, hours, minutes or seconds to a date string and
 * returns the shifted date in the same pattern. The input is parsed with the supplied pattern, or
 * yyyyMMdd when none is given, and is then checked by formatting it back. The shift is done on a
 * Calendar, and the result goes to the callback under outputDate with end success. Parse failures,
 * the round-trip mismatch and a bad unit count all reach callback.handleException.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.time;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Editor;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 日期增加 输入一个日期，对其增加若干时间得到另一个日期 输入日期时请注意日期合法性，不合法日期直接出错
 * 
 */
@Logiclet(caption = "日期增加", group = "时间判断类组件/时间格式化计算类/日期增加", name = "DateAdder", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "输入日期", name = "inputDate", required = false, description = "类型:String，时间字符串"),
		@Parameter(caption = "日期格式", name = "format", required = false, description = "类型:string，可以选择日期格式"),
		@Parameter(caption = "输入类型", name = "inputType", editor = Editor.COMBO, editorArgs = "Year,Month,Day,Hour,Minute,Second", required = false, description = "类型:string，可选选择Year,Month,Day,Hour,Minute,Second"),
		@Parameter(caption = "输入单元数", name = "inputUnits", required = false, description = "类型:string，需要增加的日期数") }, outArgs = { @Parameter(caption = "输出日期", name = "outputDate", required = false, description = "类型:string，增加后得到的日期") }, out = { @End(name = End.EndType.SUCCESS, caption = "正常") })
public class DateAdder implements ILogiclet {

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		try {
			String inputDateStr = (String) inArgMap.get("inputDate");
			String inputTypeStr = (String) inArgMap.get("inputType");
			String inputUnitsStr = (String) inArgMap.get("inputUnits");
			String format = (String) inArgMap.get("format");
			// 未输入format时默认为yyyyMMdd
			if (format == null || format.equals("")) {
				format = "yyyyMMdd";
			}
			// A null or non-numeric inputUnits throws NumberFormatException, which the catch below
			// passes to the callback.
			Integer amount = Integer.parseInt(inputUnitsStr);
			// Parsing is lenient by default, so out-of-range fields roll over instead of failing.
			SimpleDateFormat sd = new SimpleDateFormat(format);
			Date inputDate = sd.parse(inputDateStr);
			// Formatting the parsed date back and comparing it catches rolled-over input: 20230230
			// parses as 2 March and formats as 20230302, which differs from the input and is
			// rejected.
			String checkoutStr = sd.format(inputDate);
			//日期合法性检查
			if (!checkoutStr.equals(inputDateStr)) {
				throw new IllegalArgumentException("输入日期：" + inputDateStr + "格式错误");
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(inputDate);
			// A null or unrecognized inputType matches no branch, so the date is returned
			// unchanged in the same pattern.
			if ("Year".equals(inputTypeStr)) {
				calendar.add(Calendar.YEAR, amount);
			} else if ("Month".equals(inputTypeStr)) {
				// Calendar.add clamps the day to the length of the target month, so 20230131 plus
				// one Month gives 20230228.
				calendar.add(Calendar.MONTH, amount);
			} else if ("Day".equals(inputTypeStr)) {
				calendar.add(Calendar.DAY_OF_MONTH, amount);
			} else if ("Hour".equals(inputTypeStr)) {
				calendar.add(Calendar.HOUR, amount);
			} else if ("Minute".equals(inputTypeStr)) {
				calendar.add(Calendar.MINUTE, amount);
			} else if ("Second".equals(inputTypeStr)) {
				calendar.add(Calendar.SECOND, amount);
			}
			// The output uses the same pattern, so any field the pattern lacks is dropped: with
			// yyyyMMdd, 20240101 plus 25 Hour yields 20240102.
			String outputDate = sd.format(calendar.getTime());
			Map<String, Object> outArgMap = new HashMap<String, Object>();
			outArgMap.put("outputDate", outputDate);
			callback.call(new ProcessResult("success", outArgMap));
		} catch (ParseException | IllegalArgumentException e) {
			callback.handleException(e);
		}
	}
}
