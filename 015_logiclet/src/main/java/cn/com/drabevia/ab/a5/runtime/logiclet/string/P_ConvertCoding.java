/*
 * Re-encodes text: the input string is turned into bytes with the charset named by
 * originalCodeType, and those bytes are decoded again with the charset named by decodeType, giving
 * outStr through the success end. All three inputs must be non-empty Strings. They are checked in
 * the order inStr, decodeType, originalCodeType, and the first one that fails goes to the
 * callback's exception handler.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

@Logiclet(name = "P_ConvertCoding", caption = "字符串编码转换", 
group = "字符串处理类组件", 
description = "将输入的字符串按照指定类型编码进行转换", 
inArgs = { 
@Parameter(name = "originalCodeType", caption = "原编码类型", editorArgs = "String"), 
@Parameter(name = "decodeType", caption = "转换类型", editorArgs =  "String"),
@Parameter(name = "inStr", caption = "输入字符串", editorArgs =  "String") },
outArgs = { 
@Parameter(name = "outStr", caption = "转换后的串", editorArgs =  "String") },
out = { @End(name = End.EndType.SUCCESS, caption = "成功"), 
@End(name = End.EndType.FAIL, caption = "失败") }, 
level = Level.PLATFORM)
public class P_ConvertCoding  implements ILogiclet{
	private static final String INSTR = "inStr";
	private static final String DECODETYPE = "decodeType";
	private static final String ORIGINALCODETYPE = "originalCodeType";
	private static final String OUTSTR = "outStr";
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		// These empty defaults are always replaced by the map values, which may be null, hence the
		// checks below.
		String inStr = "";
		String decodeType = "";
		String originalCodeType = "";
		try{
			inStr = (String)inArgMap.get(INSTR);
			decodeType = (String)inArgMap.get(DECODETYPE);
			originalCodeType = (String)inArgMap.get(ORIGINALCODETYPE);
		}catch(ClassCastException e){
			callback.handleException(e);
			return;
		}
		
		if(inStr == null || "".equals(inStr)){
			callback.handleException(new IllegalArgumentException("入参"+INSTR+"不能为空！"));
			return;
		} 
		if(decodeType == null || "".equals(decodeType)){
			callback.handleException(new IllegalArgumentException("入参"+DECODETYPE+"不能为空！"));
			return;
		} 
		if(originalCodeType == null || "".equals(originalCodeType)){
			callback.handleException(new IllegalArgumentException("入参"+ORIGINALCODETYPE+"不能为空！"));
			return;
		} 
		
		ProcessResult lr = new ProcessResult();
		Map<String,Object> outMap = new HashMap<String,Object>();
		try{
			String str = "";
			// Charset names are looked up by the JDK, for example "UTF-8", "GBK" or "ISO-8859-1";
			// a name the runtime does not support throws UnsupportedEncodingException.
			byte[] bytes = inStr.getBytes(originalCodeType);
			// The text comes through intact only when both charsets read the bytes the same way:
			// "中" in UTF-8 is three bytes, and decoding them as ISO-8859-1 gives three separate
			// characters instead of one.
			str = new String(bytes,decodeType);
			outMap.put(OUTSTR, str);
			lr.setOutArgMap(outMap);
			lr.setEnd("success");
			callback.call(lr);
		} catch (UnsupportedEncodingException e){
			callback.handleException(new IllegalArgumentException("转换字符串大小写异常！"+e.getMessage()));
			return;
		}
	}

}
