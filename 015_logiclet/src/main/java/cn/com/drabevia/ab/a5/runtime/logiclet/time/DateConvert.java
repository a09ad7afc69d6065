/*
 * Converts a date-time string from one time zone to another while keeping the same text pattern.
 * The strDate value is parsed with a SimpleDateFormat set to the srcLocale zone, giving an
 * absolute instant. That instant is then formatted by a second formatter set to the destLocale
 * zone, and the text goes out as destDate with end success. A ClassCastException while reading
 * inputs, or a ParseException, ends the call through callback.handleException before any result is
 * sent.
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 根据时区与夏令时转换时间 输入一个时区时间，转换为另一个时区时间 要确保 传入的时间是标准的（有时区差别时需输入合法时间）
 * 时区是标准的（标准参看java.util.TimeZone.getAvailableIDs返回值得内容）
 * 
 */
@Logiclet(caption = "根据时区与夏令时转换时间", group = "时间判断类组件/时间格式化计算类/根据时区与夏令时转换时间", name = "DateConvert", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "原时区时间", name = "strDate", required = false, description = "类型:string，原时区时间"),
		@Parameter(caption = "原国家码", name = "srcLocale", required = false, description = "类型:string，国家/地区名称（中英文支持）"),
		@Parameter(caption = "目标国家码", name = "destLocale", required = false, description = "类型:string，国家/地区名称（中英文支持）"),
		@Parameter(caption = "时间格式", name = "format", required = false, description = "类型:string，时间格式"),
		@Parameter(caption = "是否使用夏令时", name = "useDST", editor = Editor.COMBO, editorArgs = "false,true", required = false, description = "类型:String，可选\"true\",\"false\"") }, outArgs = @Parameter(caption = "转换后的时间", name = "destDate", required = false, description = "类型:string，转换后的目标时区时间"), out = {
				@End(name = End.EndType.SUCCESS, caption = "正常出口") })
public class DateConvert implements ILogiclet {

	// Used only to record parse failures before they are passed to the callback.
	private static final Log logger = LogFactory.getLog(DateConvert.class);

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String srcDate = null;
		String srcLocale = null;
		String destLocale = null;
		String format = null;
		String destDate = null;
		try {
			srcDate = (String) inArgMap.get("strDate");
			srcLocale = (String) inArgMap.get("srcLocale");
			destLocale = (String) inArgMap.get("destLocale");
			format = (String) inArgMap.get("format");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		// srcLocale and destLocale are used as time zone IDs. TimeZone.getTimeZone falls back to
		// GMT for an ID it does not recognise, so a misspelt zone converts without failing.
		TimeZone srcTimeZone = TimeZone.getTimeZone(srcLocale);
		TimeZone destTimeZone = TimeZone.getTimeZone(destLocale);
		SimpleDateFormat inputFormat = new SimpleDateFormat(format);
		// The zone must be set before parsing so the text is read as local time in the source
		// zone, including its daylight saving rules.
		inputFormat.setTimeZone(srcTimeZone);
		Date date = null;
		try {
			date = inputFormat.parse(srcDate);
		} catch (ParseException e) {
			logger.error(e.getMessage(), e);
			callback.handleException(e);
			return;
		}
		// Example: 2024-01-01 12:00 with pattern yyyy-MM-dd HH:mm, converted from Asia/Shanghai to
		// UTC, formats as 2024-01-01 04:00.
		SimpleDateFormat outputFormat = new SimpleDateFormat(format);
		outputFormat.setTimeZone(destTimeZone);
		destDate = outputFormat.format(date);
		Map<String, Object> outMap = new HashMap<String, Object>();
		outMap.put("destDate", destDate);
		ProcessResult result = new ProcessResult();
		result.setOutArgMap(outMap);
		result.setEnd("success");
		callback.call(result);
	}
}
