/*
 * Applies the same date reformatting as P_FormatDate to every string in a list, keeps the list
 * order, and returns the formatted strings as a List under "result". call checks the list, then
 * passes each element with the shared format to handleDateFormat. The first element that fails
 * stops the run, so either every element is formatted or no output map is produced.
 * handleDateFormat reports its own reason through the callback and signals failure by returning
 * null, which call answers with an exception report of its own before returning.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Logiclet(
	name = "P_FormatMultiDate",
	caption = "批量日期格式化",
	group = "时间判断类组件",
	description = "批量日期格式化,dateList:日期 支持格式: \"20090701\"、\"200971\"、\"2009年7月1日\"、\"2009年07月01日\"、\"2009/7/1\"、\"2009/07/01\"、\"2009-2-2\"、\"2009-02-02\"、\"2009.2.2\"、\"2009.02.02\"、\"2009-7-01\"、\"2009-07-1\" \\n"
					+ " format :格式化字符串 支持格式:\"yyyy-mm-dd\"、\"yyyy年mm月dd日\"、\"yyyy/mm/dd\"、\"yyyy/mm/dd\"、\"yyyy.mm.dd\"、\"dd/mm/yyyy\"、\"mm.dd.yyyy\"",
	level = Level.PLATFORM,
	inArgs = {
		@Parameter(name = "dateList", caption = "需要转换的日期 List",editorArgs = "List"),
		@Parameter(name = "format", caption = "需要转换的日期格式",editorArgs = "String")
	},
	outArgs = {@Parameter(name = "result", caption = "处理后的日期 List",editorArgs = "String")},
	out = {
		@End(name = End.EndType.SUCCESS, caption = "成功"), 
		@End(name = End.EndType.FAIL, caption = "失败"), 
	}
)
public class P_FormatMultiDate implements ILogiclet {
	/**
	 * <dt>DATELIST</dt><dd>【成员常量】(List)批量日期 List</dd>
	 * <dt>FORMAT</dt><dd>【成员常量】(String)格式化字符串</dd>
	 */
	private static final String DATELIST = "dateList";
	private static final String FORMAT = "format";
	private static final String RESULT = "result";

	@Override
	public void call(Map<String, Object> inArgMap,Callback<ProcessResult> callback) {
		// The list is cast without checking its elements, so each element must be a String. A null
		// or empty list is refused before any element is touched.
		List<String> dateList = (List<String>)inArgMap.get(DATELIST);
		String format = (String)inArgMap.get(FORMAT);
		if(null == dateList || dateList.size() <= 0){
			callback.handleException(new IllegalArgumentException("入参dateList不能为空！"));
			return;
		}
		
		List<String> resultList = new ArrayList<String>();
		//循环处理
		for(int i = 0;i < dateList.size();i++){
			String date = handleDateFormat(dateList.get(i),format,callback);	
			// Null is the only failure signal from handleDateFormat, and that method has already
			// called handleException with its specific reason. The whole batch is then abandoned,
			// and the partly filled resultList is never passed on.
			if(null == date){
				callback.handleException(new IllegalArgumentException("dateList字段不能为null或 \"\"！"));
				return;
			}
				resultList.add(date);
		}
		Map<String,Object> outMap = new HashMap<String,Object>();
		outMap.put(RESULT, resultList);
		
		ProcessResult lr = new ProcessResult();
		lr.setEnd("success");
		lr.setOutArgMap(outMap);
		callback.call(lr);
	}

 
	/**
	 * 格式化单个日期，失败时返回 null
	 */
	private static String handleDateFormat(String date,String format,Callback<ProcessResult> callback) {
		// The empty check runs before trim, so a blank element passes here and fails the pattern
		// instead.
		if(date == null ||"".equals(date)){
			callback.handleException(new IllegalArgumentException("入参date不能为空！"));
			return null;
		}
		date = date.trim();
		
		if(format == null ||"".equals(format)){
			callback.handleException(new IllegalArgumentException("入参format不能为空！"));
			return null;
		}
		
		String yyyy = "0000";
		String mm = "00";
		String dd = "00";
		//匹配yyyy mm dd 
	    String partern = "^([1-9][0-9][0-9][0-9])\\D{0,2}([0-1]?[0-9])\\D{0,2}([0-3]?[0-9])\\D{0,2}$";
		// The trimmed element must match whole. The year is four digits from 1000, the month goes
		// up to 19 and the day up to 39, each followed by up to two non-digit separators, and no
		// calendar check is made.
		boolean isMatches = date.matches(partern);
		if(!isMatches){
			callback.handleException(new IllegalArgumentException("日期格式不合法 !"));
		    return null;
		}

		// The matcher reads the NFKC-normalised text. If normalisation stops it matching, the
		// defaults "0000", "00", "00" are substituted.
		date = Normalizer.normalize(date, Normalizer.Form.NFKC);//NFKC 规范

		Pattern pattern = Pattern.compile(partern);
		Matcher matcher = pattern.matcher(date);
		// The match is anchored, so there is at most one pass. Padding turns a month of "7" into
		// "07".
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
				.replace("MM", mm).replace("mm", mm)
				.replace("dd", dd);
		// The replacement order is "yyyy", then "MM" and "mm" for the month, then "dd", and any
		// other characters in format are copied through.
		return formatDate;
		
	}
}
