/*
 * Compresses a non-empty string with GZIP and returns the compressed bytes as a string in "result"
 * under the success end. The text is encoded as UTF-8 and written through a GZIPOutputStream into
 * an in-memory buffer. The finished bytes are then mapped one-to-one to characters with
 * ISO-8859-1.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * StringCompress
 */
@Logiclet(caption = "字符串压缩", group = "字符串处理类组件/字符串处理/字符串压缩", name = "StringCompress", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "待压缩字符串", name = "raw", required = false, description = "类型:String") }, outArgs = {
				@Parameter(caption = "压缩完成后的字符串结果", name = "result", required = false, description = "类型:String") }, out = {
						@End(name = End.EndType.SUCCESS, caption = "执行成功") })
public class StringCompress implements ILogiclet {

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String raw = null;
		try {
			raw = (String) inArgMap.get("raw");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		// Rejecting the empty string also keeps the buffer size given to GZIPOutputStream above
		// zero, which its constructor requires.
		if (raw == null || raw.length() == 0) {
			callback.handleException(new NullPointerException("待处理字符串不能为空"));
			return;
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		GZIPOutputStream out;
		String zipped = null;
		try {
			out = new GZIPOutputStream(buffer, raw.length() * 2);
			out.write(raw.getBytes("UTF-8"));
			// Closing finishes the deflater and writes the GZIP trailer into the buffer; reading
			// the buffer before this point would give an incomplete stream.
			out.close();
			// ISO-8859-1 turns each byte 0 to 255 into one char of the same value, so a caller can
			// recover the exact bytes with getBytes("ISO8859-1") before decompressing.
			zipped = buffer.toString("ISO8859-1");
		} catch (IOException e1) {
			callback.handleException(e1);
			return;
		}
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("result", zipped);
		ProcessResult processResult = new ProcessResult();
		processResult.setOutArgMap(outArgMap);
		processResult.setEnd("success");
		callback.call(processResult);
	}
}
