/*
 * Reformats a loosely written date into a caller-supplied pattern. One regular expression pulls
 * out year, month and day, and they are substituted, zero-padded, into the placeholders of the
 * format string. call validates both inputs, matches the trimmed date, normalises it with NFKC,
 * extracts the groups, and returns the substituted string under "result" with end "success". The
 * digits are only checked for shape by the pattern, and no calendar check is made.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.time;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期格式化
 */
@Logiclet(
	name = "P_FormatDate", 
	caption = "格式化日期",
	group = "时间判断类组件",
	description = "日期格式化,date:日期 支持格式:\"20090701\"、\"200971\"、\"2009年7月1日\"、\"2009年07月01日\"、\"2009/7/1\"、\"2009/07/01\"、\"2009-2-2\"、\"2009-02-02\"、\"2009.2.2\"、\"2009.02.02\"、\"2009-7-01\"、\"2009-07-1\"\\n              "
						+ " format:格式化字符串 支持格式:\"yyyy-mm-dd\"、\"yyyy年mm月dd日\"、\"yyyy/mm/dd\"、\"yyyy/mm/dd\"、\"yyyy.mm.dd\"、\"dd/mm/yyyy\"、\"mm.dd.yyyy\"",
	level = Level.PLATFORM,
	inArgs = {
		@Parameter(name = "format", caption = "需要格式化日期的格式",editorArgs = "String"),
		@Parameter(name = "date", caption = "需要格式化的日期",editorArgs = "String")
	},
	outArgs = {@Parameter(name = "result", caption = "格式化后的日期",editorArgs = "String")},
	out = {
		@End(name = End.EndType.SUCCESS, caption = "成功"), 
	}
)
public class P_FormatDate implements ILogiclet {
	/**
	 * <dt>DATE</dt><dd>【成员常量】(String)日期</dd>
	 * <dt>FORMAT</dt><dd>【成员常量】(String)格式化字符串</dd>
	 */
	private static final String DATE = "date";
	private static final String FORMAT = "format";
	private static final String RESULT = "result";

	@Override
	public void call(Map<String, Object> inArgMap,Callback<ProcessResult> callback) {
		String date = (String)inArgMap.get(DATE);
		String format = (String)inArgMap.get(FORMAT);
		if(date == null ||"".equals(date)){
			callback.handleException(new IllegalArgumentException("入参date不能为空！"));
			return;
		}
		// Trimming comes after the empty check, so an all-blank date passes that check and is then
		// rejected by the pattern.
		date = date.trim();
		
		if(format == null ||"".equals(format)){
			callback.handleException(new IllegalArgumentException("入参format不能为空！"));
			return;
		}
		
		String yyyy = "0000";
		String mm = "00";
		String dd = "00";
		//匹配yyyy mm dd 
	    String partern = "^([1-9][0-9][0-9][0-9])\\D{0,2}([0-1]?[0-9])\\D{0,2}([0-3]?[0-9])\\D{0,2}$";
		// The whole string must match. The year is four digits starting with 1-9, the month is one
		// or two digits up to 19, and the day is up to 39. Each is followed by zero to two
		// non-digits, so "/", "-", "." or the single characters "年", "月", "日" all fit as
		// separators.
		boolean isMatches = date.matches(partern);
		if(!isMatches){
			callback.handleException(new IllegalArgumentException("日期格式不合法  !"));
		    return;
		}

		// Normalisation happens after the check, and the matcher runs on the normalised text. If
		// that text no longer matches, the loop below is skipped and the "0000", "00", "00"
		// defaults are substituted.
		date = Normalizer.normalize(date, Normalizer.Form.NFKC);//NFKC 规范

		Pattern pattern = Pattern.compile(partern);
		Matcher matcher = pattern.matcher(date);
		// Because of the ^ and $ anchors, find succeeds at most once, so the body runs once.
		// Padding turns a month of "7" into "07", and fields that are already full width stay as
		// they are.
		while (matcher.find()) { //日期合法
			 yyyy = matcher.group(1);
			 mm = matcher.group(2);
			 dd = matcher.group(3);
			 //缺少0补0
			 yyyy = String.format("%04d", Integer.valueOf(yyyy));
			 mm = String.format("%02d", Integer.valueOf(mm));
			 dd = String.format("%02d", Integer.valueOf(dd));
		}
		
		//目前主要包括YYYY,MM,DD,需要可以继续增加周几等等。
		
		//月份占位符支持小写mm,同时兼容大写MM
		String formatDate = format.replace("yyyy", yyyy)
				.replace("MM", mm)
				.replace("mm", mm)
				.replace("dd", dd);
		
		// The substitution above replaces "yyyy" first, then both "MM" and "mm" with the month,
		// then "dd". Any other letters in format, such as a two-letter "yy", pass through
		// untouched.
		Map<String,Object> outMap = new HashMap<String,Object>();
		outMap.put(RESULT, formatDate);
		
		ProcessResult lr = new ProcessResult();
		lr.setEnd("success");
		lr.setOutArgMap(outMap);
		callback.call(lr);
	}
	
}
