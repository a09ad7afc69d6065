/*
 * Cuts a leading piece of the string under "orignal" to a budget of "count" units, where each
 * capital Chinese numeral from chineseDigit costs two units and any other character one, and
 * returns it as "result". call reads and checks the inputs, then walks the string once, shrinking
 * the budget as numerals are kept.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * 截取定义位数长度的金额字符串
 */
@Logiclet(caption = "按指定字节截取字符串", group = "字符串处理类组件/字符串处理/按指定字节截取字符串", name = "AmountSubString", level = Level.PLATFORM,
		inArgs = { 
			@Parameter(caption = "原始字符串", name = "orignal", required = false, description = "类型:String,金额形式"),
			@Parameter(caption = "要截取的位数", name = "count", required = false, description = "类型:Int，要截取金额的位数")
		}, 
		outArgs =  @Parameter(caption = "处理完成后的结果字符串", name = "result", required = false, description = "类型:String"), 
		out = @End(name = End.EndType.SUCCESS, caption ="执行成功"))
public class AmountSubString implements ILogiclet {
	/** 大写汉字表示数字字符 */
	private static final char[] chineseDigit = { '零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖' };
	
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		
		String orignal = null;
		Integer count = null;
		try{
			orignal = (String) inArgMap.get("orignal");
			// A missing "count" makes intValue throw NullPointerException and a non-Integer throws
			// ClassCastException; the RuntimeException catch sends both to the callback.
			count = ((Integer) inArgMap.get("count")).intValue();
		}catch(RuntimeException e){
			callback.handleException(e);
			return;
		}
		
		if(orignal == null || "".equals(orignal)){
			callback.handleException(new NullPointerException("输入字符串不能为null或者空字符串"));
			return;
		}
		
		StringBuffer buff = new StringBuffer();
		// The bound is re-read after each decrement: with "壹贰3" and count 3, 壹 drops count to 2, 贰
		// to 1, and 2<1 stops the loop, giving "壹贰". A numeral is appended before its extra unit
		// is charged, so one landing on the last unit is still kept; count 0 or less gives an
		// empty string.
		for(int i=0;i<count && i<orignal.length();i++){
			char c = orignal.charAt(i);
			buff.append(c);
			//大写汉字数字按两个字节计算，需要减少截取的位数
			if(isChineseDigit(c)){
				count --;
			}
		}
		
		ProcessResult lr = new ProcessResult();
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("result", buff.toString());
		lr.setOutArgMap(outArgMap);
		lr.setEnd("success");
		callback.call(lr);
	}
	
	/**
	 * 判断字符是否是大写汉字数字
	 */
	private static boolean isChineseDigit(char ch) {
		for (int i = 0; i < chineseDigit.length; i++) {
			if (ch == chineseDigit[i])
				return true;
		}
		return false;
	}
}
