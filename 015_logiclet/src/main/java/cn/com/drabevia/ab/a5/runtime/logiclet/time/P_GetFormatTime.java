/*
 * Returns the current time as a string under result, shaped by the format input. The value
 * "timestamp" gives a 20-digit stamp, "long" gives whole seconds since the epoch, and any other
 * value is used as a SimpleDateFormat pattern. A null or empty format is reported through
 * callback.handleException, and no result is sent.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.time;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：根据传入的时间类型返回当前时间串,例如yyyy.MM.dd HH:mm:ss<br>
 * 输入参数: format String 时间类型<br>
 * 输出参数: result String 转化后的日期结果
 */
@Logiclet(name = "P_GetFormatTime",
		caption = "参数化取当前日期时间",
		group = "时间判断类组件",
		description = "根据输入的日期时间类型来参数化获取日期时间串,如果format为 \"timestamp\",则返回20位的时间戳,如果输入 \"long\" ,则返回相对于UTC时间的秒数",
		level = Level.PLATFORM,
		inArgs = {@Parameter(name = "format", caption = "日期类型", editorArgs = "String")},
		outArgs = {@Parameter(name = "result", caption = "转换后的日期结果", editorArgs = "String")},
		out = {@End(name = End.EndType.SUCCESS, caption = "成功"), @End(name = End.EndType.FAIL, caption = "失败")})
public class P_GetFormatTime implements ILogiclet {

	private static final String FORMAT = "format";
	private static final String RESULT = "result";

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String format = (String) inArgMap.get(FORMAT);
		if (null != format && !"".equals(format)) {
			Calendar calendar = Calendar.getInstance();
			DateFormat df = null;
			// The six S letters pad the millisecond value to six digits, so 14 date-time digits
			// plus 6 give 20 characters; 123 ms prints as 000123.
			DateFormat df3 = new SimpleDateFormat("yyyyMMddHHmmssSSSSSS");
			String nowdatetime = null;
			if (format.equals("timestamp")) {
				nowdatetime = df3.format(calendar.getTime());
			} else if (format.equals("long")) {
				// Integer division drops the milliseconds, so 1700000000999 ms becomes 1700000000
				// seconds.
				nowdatetime = String.valueOf(calendar.getTimeInMillis() / 1000);
			} else {
				// An invalid pattern makes this constructor throw IllegalArgumentException, which
				// leaves call directly instead of going through handleException.
				df = new SimpleDateFormat(format);
				nowdatetime = df.format(calendar.getTime());
			}

			Map<String, Object> outMap = new HashMap<String, Object>();
			outMap.put(RESULT, nowdatetime);
			ProcessResult lr = new ProcessResult();
			lr.setEnd("success");
			lr.setOutArgMap(outMap);
			callback.call(lr);
		} else {
			callback.handleException(new IllegalArgumentException("入参format不能为空！"));
		}
	}
}
