/*
 * Decodes the slice of "bytes" starting at "offset" and spanning "length" bytes with the charset
 * named by "charsetName", and returns the text as "result". call checks the inputs in turn and
 * reports the first failure through handleException as an IllegalAccessException with a message; a
 * charset name the platform does not support arrives as UnsupportedEncodingException.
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

/**
 * byte数组转换成String
 * **/
@Logiclet(caption = "byte数组转换成String", group = "字符串处理类组件/字符串处理/byte数组转换成String", name = 
		"ByteToString", level = Level.PLATFORM, inArgs = { 
				@Parameter(caption = "待转换的byte数组", name = "bytes", required = false, description = "byte[]"),
				@Parameter(caption = "bytes待转换的起始位置", name = "offset", required = false, description = "类型：int"),
				@Parameter(caption = "bytes待转换的长度", name = "length", required = false, description = "bytes待转换的起始位置"),
				@Parameter(caption = "设置的编码格式", name = "charsetName", required = false)
		},
		outArgs = {
				@Parameter(caption = "转化后的String", name = "result", required = false, description = "类型：String")
		},
		out = @End(name = End.EndType.SUCCESS, caption = "成功"))
public class ByteToString implements ILogiclet {

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		
		byte[] bytes = (byte[]) inArgMap.get("bytes");
		// Casting an Object to int goes through Integer and unboxing, so a missing "offset" or
		// "length" throws NullPointerException and a non-Integer throws ClassCastException, both
		// out of call before any check runs.
		int offset = (int) inArgMap.get("offset");
		int length = (int) inArgMap.get("length");
		String charsetName = (String) inArgMap.get("charsetName");
		if (bytes == null) {
			callback.handleException(new IllegalAccessException("bytes不能为空"));
			return;
		}

		if (offset < 0) {
			callback.handleException(new IllegalAccessException("offset输入不合法"));
			return;
		}

		if (length == 0) {
			callback.handleException(new IllegalAccessException("length不能为0"));
			return;
		}
		if (charsetName == null) {
			callback.handleException(new IllegalAccessException("charsetName不能为空"));
			return;
		}

		if (bytes != null) {
			// With a 5-byte array and offset 2, length 3 passes (5 < 5 is false) and decodes bytes
			// 2 to 4, while length 4 fails because 5 < 6.
			if (bytes.length < offset + length) {
				callback.handleException(new IllegalAccessException("截取长度不合法"));
				return;
			}
		}

		String result = null;
		try {
			// Looks the charset up by name; only an unsupported name throws the checked exception
			// caught here.
			result = new String(bytes,offset,length, charsetName);
		} catch (UnsupportedEncodingException e) {
			callback.handleException(e);
			return;
		}

		ProcessResult lr = new ProcessResult();
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("result", result);
		lr.setOutArgMap(outArgMap);
		lr.setEnd("success");
		callback.call(lr);
	}

}
