/*
 * Parses a yyyyMMdd string in strict mode and returns its weekday as an int under weekday, with
 * Monday as 1 and Sunday as 7. A null or empty date, or one that does not parse, is reported
 * through callback.handleException as an IllegalArgumentException, and no result is sent.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.time;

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
 * 功能描述：根据日期获取星期几<br>
 * 输入参数：String 字符串形式日期date，yyyyMMdd 8位数（数据类型String）<br>
 * 输出参数：Int 星期几 1-7，周一到周日
 */
@Logiclet(name = "P_GetWeek",
		caption = "根据日期获取星期几，出参1到7代表周一到周日",
		group = "时间判断类组件",
		description = "",
		level = Level.PLATFORM,
		inArgs = {@Parameter(name = "date", caption = "字符串形式日期", editorArgs = "String")},
		outArgs = {@Parameter(name = "weekday", caption = "星期几", editorArgs = "int")},
		out = {@End(name = End.EndType.SUCCESS, caption = "成功"), @End(name = End.EndType.FAIL, caption = "失败")})

public class P_GetWeek implements ILogiclet {
	private static final String DATE = "date";
	private static final String WEEKDAY = "weekday";

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String date = (String) inArgMap.get(DATE);
		if (null != date && !"".equals(date)) {
			Calendar cal = Calendar.getInstance();
			int weekday = 0;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			sdf.setLenient(false);// 设置解析date的严格模式，非法日期（如"20131313"）不会被顺延成其他日期，而是抛出异常。
			try {
				Date date2 = sdf.parse(date);
				cal.setTime(date2);
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives
				// Monday 1 through Saturday 6 and leaves Sunday at 0.
				weekday = cal.get(Calendar.DAY_OF_WEEK) - 1;
			} catch (ParseException e) {
				callback.handleException(new IllegalArgumentException("日期输入错误！"));
				// Returning here stops a success result from being sent after the failure has
				// already been reported.
				return;
			}

			// Sunday's 0 becomes 7, so the output always falls in the range 1 to 7.
			if (weekday == 0) {
				weekday = 7;
			}

			Map<String, Object> outMap = new HashMap<String, Object>();
			outMap.put(WEEKDAY, weekday);
			ProcessResult lr = new ProcessResult();
			lr.setEnd("success");
			lr.setOutArgMap(outMap);
			callback.call(lr);
		} else {
			callback.handleException(new IllegalArgumentException("入参date不能为空！"));
		}
	}
}
