/*
 * Compares two date strings parsed with one caller-supplied pattern and signals the outcome only
 * through the chosen end: minus when the first is earlier, zero when they are equal, positive when
 * it is later. Inputs that are not strings raise ClassCastException, and empty ones a
 * NullPointerException; both are passed to callback.handleException. Hyphens are first removed by
 * preFormat when the pattern lacks them, and a ParseException from either string is likewise
 * passed on.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.time;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 比较日期字符串大小 输入两个日期字符串，返回比较结果 格式错误应该出现异常，不能添加合法性检验
 * 
 */
@Logiclet(caption = "比较日期字符串大小", group = "时间判断类组件/时间格式化计算类/比较日期字符串大小", name = "DateCompare", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "前一日期字符串", name = "date1", required = false, description = "类型:string，比较的前者"),
		@Parameter(caption = "后一日期字符串", name = "date2", required = false, description = "类型:string，比较的后者"),
		@Parameter(caption = "日期格式", name = "format", required = false, description = "类型:string，比较日期的格式") }, outArgs = {}, out = {
				@End(name = End.EndType.MINUS, caption = "前一日期早于后一日期"), @End(name = End.EndType.POSITIVE, caption = "前一日期晚于后一日期"),
		@End(name = End.EndType.ZERO, caption = "前一日期等于后一日期") })
public class DateCompare implements ILogiclet {

	/**
	 * 日期输入格式预先格式化 例如2009-04-01与格式yyyy-mm-dd相符合 将不符合格式的转化为20090401
	 */
	private String preFormat(String dateStr, String format) {
		// Hyphens are stripped only when the input has them and the pattern does not. For example,
		// 2009-04-01 with yyyyMMdd becomes 20090401, while with yyyy-MM-dd the string is kept.
		if (dateStr.indexOf('-') != -1 && format.indexOf('-') == -1) {
			return dateStr.replaceAll("-", "");
		}
		return dateStr;
	}

	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		String str1 = null;
		String str2 = null;
		String format = null;
		try {
			str1 = (String) inputParams.get("date1");
			str2 = (String) inputParams.get("date2");
			format = (String) inputParams.get("format");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		// All three inputs must be non-empty under StringConstants.isEmpty; otherwise the call
		// ends with an exception and no end is chosen.
		if (StringConstants.isEmpty(str1) || StringConstants.isEmpty(str2) || StringConstants.isEmpty(format)) {
			callback.handleException(new NullPointerException("输入的字符为空"));
		} else {
			str1 = preFormat(str1, format);
			str2 = preFormat(str2, format);
			try {
				// Parsing is lenient, so an impossible date such as 20230230 is read as 2 March
				// rather than failing.
				DateFormat df = new SimpleDateFormat(format);
				Date dt1 = df.parse(str1);
				Date dt2 = df.parse(str2);
				// Comparing millisecond values makes two strings that denote the same instant
				// count as equal even if their text differs.
				if (dt1.getTime() < dt2.getTime()) {
					callback.call(new ProcessResult("minus"));
				} else if (dt1.getTime() == dt2.getTime()) {
					callback.call(new ProcessResult("zero"));
				} else {
					callback.call(new ProcessResult("positive"));
				}
			} catch (ParseException e) {
				callback.handleException(e);
			}
		}
	}

}
