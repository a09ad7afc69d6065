/*
 * Reformats a loosely written time of day. One regular expression extracts hour, minute and
 * second, and they are substituted, zero-padded, into the "hh", "mm"/"MM" and "ss" placeholders of
 * a caller-supplied format. The steps match P_FormatDate: check both inputs, trim, test the
 * pattern, NFKC-normalise, extract, substitute, and return under "result" with end "success".
 * Values are only checked for shape, so an hour of 29 or a minute of 69 passes.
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
 * 时间格式化，不检查时间是否合法
 */
@Logiclet(
	name = "P_FormatTime", 
	caption = "格式化时间",
	group = "时间判断类组件",
	description = "格式化时间,time:日期 支持格式:\"115959\"、\"11:59:59\"、\"11点59分59秒\"、\"11 59 59\"、\"11/59/59\"、\"11-59-59\"\\n"
						+ "   format:格式化字符串 支持格式:\"hh:mm:ss\"、\"hh-mm-ss\"、\"hh/mm/ss\"、\"ss/mm/hh\"",
	level = Level.PLATFORM,
	inArgs = {
		@Parameter(name = "format", caption = "需要格式化的格式",editorArgs = "String"),
		@Parameter(name = "time", caption = "需要格式化的时间",editorArgs = "String")
	},
	outArgs = {@Parameter(name = "result", caption = "转换后的时间格式",editorArgs = "String")},
	out = {
		@End(name = End.EndType.SUCCESS, caption = "成功"), 
		@End(name = End.EndType.FAIL, caption = "失败"), 
	}
)
public class P_FormatTime implements ILogiclet {
	/**
	 * <dt>TIME</dt><dd>【成员常量】(String)时间</dd>
	 * <dt>FORMAT</dt><dd>【成员常量】(String)格式化字符串</dd>
	 */
	private static final String TIME = "time";
	private static final String FORMAT = "format";
	private static final String RESULT = "result";

	@Override
	public void call(Map<String, Object> inArgMap,Callback<ProcessResult> callback) {
		String time = (String)inArgMap.get(TIME);
		String format = (String)inArgMap.get(FORMAT);
		if(time == null ||"".equals(time)){
			callback.handleException(new IllegalArgumentException("入参time不能为空！"));
			return;
		}
		// Trimming follows the empty check, so an all-blank time gets past it and is rejected by
		// the pattern instead.
		time = time.trim();
		
		if(format == null ||"".equals(format)){
			callback.handleException(new IllegalArgumentException("入参format不能为空！"));
			return;
		}
		
		String hh = "00";
		String mm = "00";
		String ss = "00";
		//匹配hh mm ss 
	    String partern = "^([0-2]?[0-9])\\D{0,2}([0-6]?[0-9])\\D{0,2}([0-6]?[0-9])\\D{0,2}$";
		// Each field is one or two digits followed by zero to two non-digits. The optional first
		// digits let "115959" split greedily into "11", "59", "59", while "11点59分59秒" uses the
		// single characters "点", "分", "秒" as separators.
		boolean isMatches = time.matches(partern);
		if(!isMatches){
			callback.handleException(new IllegalArgumentException("时间格式不合法  !"));
		    return;
		}

		// The matcher reads the normalised text. If that no longer matches, the "00" defaults are
		// used for all three fields.
		time = Normalizer.normalize(time, Normalizer.Form.NFKC);//NFKC 规范

		Pattern pattern = Pattern.compile(partern);
		Matcher matcher = pattern.matcher(time);
		// This runs at most once because of the ^ and $ anchors. Padding turns an hour of "9" into
		// "09".
		while (matcher.find()) { //时间合法
			 hh = matcher.group(1);
			 mm = matcher.group(2);
			 ss = matcher.group(3);
			 //缺少0补0
			 hh = String.format("%02d", Integer.valueOf(hh));
			 mm = String.format("%02d", Integer.valueOf(mm));
			 ss = String.format("%02d", Integer.valueOf(ss));
		}
		
		//目前主要包括hh,MM,ss,需要可以继续增加别的等等。
		
		//分钟占位符支持小写mm和大写MM
		String formatTime = format.replace("hh", hh)
				.replace("mm", mm).replace("MM", mm)
				.replace("ss", ss);
		
		// Placeholders are replaced in the order "hh", "mm", "MM", "ss". An uppercase "HH" in
		// format is not recognised and stays as literal text.
		Map<String,Object> outMap = new HashMap<String,Object>();
		outMap.put(RESULT, formatTime);
		
		ProcessResult lr = new ProcessResult();
		lr.setEnd("success");
		lr.setOutArgMap(outMap);
		callback.call(lr);
	}
	
}
