/*
 * Reads the clock once and reports the current date as a yyyyMMdd string under tradeDate and the
 * current time as an HHmmss string under tradeTime. The input map is ignored, and the only outcome
 * is a success result passed to the callback.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.time;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：<br>
 * 获取系统当前日期和时间。<br>
 */
@Logiclet(caption = "获取当前系统的日期和时间"
		, group = "时间判断类组件"
		, name = "GetDateAndTime"
		, description = "返回系统时间、日期。系统时间串,格式为'HHmmss'，系统日期串,格式为\"yyyyMMdd\""
		, level = Level.PLATFORM
		, inArgs = {}
		, outArgs = {
		@Parameter(name = "tradeDate", caption = "当前系统日期", editorArgs = "String"),
		@Parameter(name = "tradeTime", caption = "当前系统时间", editorArgs = "String")
}
		, out = @End(name = End.EndType.SUCCESS, caption = "成功"))
public class P_GetDateAndTime implements ILogiclet {
	private static final String TRADEDATE = "tradeDate";
	private static final String TRADETIME = "tradeTime";


	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		// The formatters are built on each call instead of being kept in static fields, because
		// SimpleDateFormat instances are not thread-safe.
		SimpleDateFormat tradetime_sdf = new SimpleDateFormat("HHmmss");
		SimpleDateFormat tradedate_sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		// Both strings are formatted from this one Calendar, so the date and time describe the
		// same instant; a time of 235959 is never paired with the next day's date.
		String tradeDate = tradedate_sdf.format(calendar.getTime());
		String tradeTime = tradetime_sdf.format(calendar.getTime());
		ProcessResult lr = new ProcessResult();
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put(TRADEDATE, tradeDate);
		outArgMap.put(TRADETIME, tradeTime);
		lr.setOutArgMap(outArgMap);
		lr.setEnd("success");
		callback.call(lr);

	}

}
