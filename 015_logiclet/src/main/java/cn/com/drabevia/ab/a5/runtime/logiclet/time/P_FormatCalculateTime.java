/*
 * Computes a target time by parsing a source timestamp string, adding a signed amount of seconds,
 * minutes, hours or days, and formatting the sum back in the source's own length. call reads three
 * entries from the input map and rejects empty or unsupported input through
 * callback.handleException. It pads or cuts the source to 14 digits for parsing, does the
 * arithmetic on epoch milliseconds, and hands callback.call a ProcessResult with end "success" and
 * a "result" entry. Each error path returns right after reporting, so no path reaches
 * callback.call once an error has been reported.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Logiclet(
	name = "P_FormatCalculateTime",
	caption = "参数化累加时间",
	group = "时间判断类组件",
	description = "根据输入的源日期时间,要累加的时间和时间单位进行计算出目标时间,单位支持秒,分钟,小时和天,如果是减少的话则addtime为负数",
	level = Level.PLATFORM,
	inArgs = {
		@Parameter(name = "timeunit",caption = "时间单位(seconds/minutes/hours/days)",editorArgs = "String"),
		@Parameter(name = "addtime",caption = "累加的时间",editorArgs = "long"),
		@Parameter(name = "srctime",caption = "源时间(YYYYMMDDHHMMSSxxx,支持8位,14位和20位日期格式",editorArgs = "String")
	},
	outArgs = {@Parameter(name = "result", caption = "计算出的时间",editorArgs = "String")},
	out = {
		@End(name = End.EndType.SUCCESS, caption = "成功"), 
		@End(name = End.EndType.FAIL, caption = "失败"), 
	}
		
)
public class P_FormatCalculateTime implements ILogiclet {


	// Keys into inArgMap and the output map; they match the parameter names declared in the
	// @Logiclet annotation.
	private final static String SRCTIME = "srctime";
	private final static String ADDTIME = "addtime";
	private final static String TIMEUNIT = "timeunit";
	private final static String RESULT = "result";
	
	@Override
	public void call(Map<String, Object> inArgMap,
			Callback<ProcessResult> callback) {
			  
		String srctime = (String)inArgMap.get(SRCTIME);
		// The addtime entry must hold a Long, and it is unboxed here, before any of the checks
		// below run.
		long addtime = (Long)inArgMap.get(ADDTIME);
		String timeunit = (String)inArgMap.get(TIMEUNIT);
		
		if(null == srctime || "".equals(srctime)){
			callback.handleException(new IllegalArgumentException("入参srctime不能为空！"));
			return;
		}
		if(null == timeunit || "".equals(timeunit)){
			callback.handleException(new IllegalArgumentException("入参timeunit不能为空！"));
			return;
		}
		
        //格式化，截取有效位
        String calsrctime = srctime;
        // Only lengths 8, 14 and 20 are accepted: 8 digits get "000000" appended to mean midnight,
        // 20 are cut to their first 14, and 14 are used as they are. srctime keeps its original
        // length so that the output shape can be chosen from it later.
        if(srctime.length() == 8){
        	calsrctime = srctime + "000000";
        }else if(srctime.length() == 20){
        	calsrctime = srctime.substring(0,14);
        	
        }else if(srctime.length() != 14){
        	callback.handleException(new IllegalArgumentException("不支持的时间格式["+ srctime+"]"));
        	return;
        }
		
		
        // Parsing is lenient, the SimpleDateFormat default, so out-of-range fields roll over
        // instead of failing. It uses the JVM default time zone, the same zone
        // Calendar.getInstance uses below, so parsing and formatting read the instant the same
        // way.
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date srcDate = null;
		try {
			srcDate = sdf.parse(calsrctime);
		} catch (ParseException e) {
		    callback.handleException(new IllegalArgumentException("日期转换出现异常["+e+"]"));
        	return;
		}//格式化srctime
        
        long diff = srcDate.getTime();        
        // Each unit is turned into milliseconds in long arithmetic and added to the source
        // instant, and a negative addtime moves backwards. For example, addtime 2 with "hours"
        // adds 2*60*60*1000 = 7,200,000 ms. Days are a fixed 86,400,000 ms each, not calendar
        // days.
        long time_dif = 0;
        //秒
        if(timeunit.equals("seconds")){
        	time_dif = (addtime*1000) + diff;
        //分钟
        }else if(timeunit.equals("minutes")){
        	time_dif = (addtime*60*1000) + diff;
        //小时
        }else if(timeunit.equals("hours")){
        	time_dif = (addtime*60*60*1000) + diff;
        //天
        }else if(timeunit.equals("days")){
        	time_dif = (addtime*24*60*60*1000) + diff;
        }else{
        	// Unit names are compared case-sensitively, so "Hours" or "HOURS" ends up here.
        	callback.handleException(new IllegalArgumentException("不支持的时间单位["+timeunit+"]"));
        	return;
        }
        String result = null;
		
		
		// The output mirrors the input length. An 8-digit source returns yyyyMMdd and drops the
		// time of day. A 20-digit source has its last six characters re-appended unchanged after
		// the 14-digit result, and a 14-digit source returns 14 digits.
		Calendar cal =  Calendar.getInstance();   
		cal.setTimeInMillis(time_dif);
        //srctime原来是8位,返回8位
        if(srctime.length() == 8){
        	DateFormat df = new SimpleDateFormat("yyyyMMdd");
        	result = df.format(cal.getTime());
        	
        //srctime原来是20位,返回20位
        }else if(srctime.length() == 20){
        	DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        	result = df.format(cal.getTime())+srctime.substring(14);
        //其他返回14位
        }else{
        	DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        	result = df.format(cal.getTime());
        }
		
		
		// Errors go through handleException rather than a "fail" end, so every result that reaches
		// callback.call from this method ends in "success".
		Map<String,Object> outMap = new HashMap<String,Object>();
		outMap.put(RESULT, result);
		
		ProcessResult lr = new ProcessResult();
		lr.setEnd("success");
		lr.setOutArgMap(outMap);
		callback.call(lr);
	}

}
