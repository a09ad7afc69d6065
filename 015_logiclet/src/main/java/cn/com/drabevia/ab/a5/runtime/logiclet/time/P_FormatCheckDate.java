/*
 * Checks that an 8-character string is a real yyyyMMdd calendar date and reports the answer as the
 * end of a ProcessResult with no output arguments. A null or wrong-length input goes to
 * callback.handleException instead, which keeps a rejected argument apart from a date that simply
 * fails to parse.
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
import java.util.Map;

/**
 * <p>
 * Description:校验日期是否合法
 * </p>
 */

@Logiclet(
	name = "P_FormatCheckDate",
	caption = "校验日期是否合法",
	group = "时间判断类组件",
	description = "判断日期是否有效,包括月份的判断,每月天数的判断,年份判断;支持格式: \"20081129\"",
	level = Level.PLATFORM,
	inArgs = {
		@Parameter(name = "date",caption = "需要检查的日期字符串",editorArgs = "String")
	},
	outArgs = {},
	out = {
		@End(name = End.EndType.SUCCESS, caption = "成功"), 
		@End(name = End.EndType.FAIL, caption = "失败"), 
	}
)
public class P_FormatCheckDate implements ILogiclet{
    private final static String DATE = "date";

	@Override
	public void call(Map<String, Object> inArgMap,Callback<ProcessResult> callback) {
		String date = (String) inArgMap.get(DATE);
		if(null == date){
			callback.handleException(new IllegalArgumentException("入参date不能为空！"));
			return;
		}
		if(date.length()!=8){
			callback.handleException(new IllegalArgumentException("日期长度不等于8，不合法 ！"));
			return;
		}
		
		ProcessResult pr=new ProcessResult();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

		try {
			// Strict parsing rejects out-of-range fields, such as month 13 or day 30 in February,
			// which lenient parsing would roll into the next month. That ParseException becomes
			// the "fail" end, not an exception report.
			format.setLenient(false);
			format.parse(date);
			pr.setEnd("success");
		} catch (ParseException e) {
			pr.setEnd("fail");
		}
		callback.call(pr);
		
	}
}
