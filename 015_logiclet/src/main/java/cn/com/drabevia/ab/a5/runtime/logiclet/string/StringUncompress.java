/*
 * Restores a string that was gzip-compressed and carried as text, as a platform logiclet. call
 * maps each char of zipped to one byte with ISO-8859-1 and decompresses those bytes through
 * GZIPInputStream. It decodes the output as UTF-8 and returns it under "result" with end
 * "success". Input that is null, not gzip data or empty ends in callback.handleException instead.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

@Logiclet(group = "字符串处理类组件/字符串处理/字符串反压缩", name = "StringUncompress", caption = "字符串反压缩", level = Level.PLATFORM, //
		inArgs = {@Parameter(name = "zipped", caption = "待反压缩的字符串", required = false, description = "类型:String")}, //
		outArgs = {@Parameter(name = "result", caption = "执行完毕获取的结果字符串", required = false, description = "类型:String")}, //
		out = {@End(name = End.EndType.SUCCESS, caption = "执行成功")})
/**
 * 已支持参数类型和结果
 */
public class StringUncompress implements ILogiclet {

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

		String zipped = null;
		String raw = null;

		try {
			// A missing zipped value is not checked; its NullPointerException at getBytes goes to the
			// callback.
			zipped = (String) inArgMap.get("zipped");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		try {
			// zipped.length() is also the inflater buffer size. An empty string therefore makes
			// the constructor throw IllegalArgumentException. Data without a valid gzip header
			// throws an IOException here.
			try (GZIPInputStream is = new GZIPInputStream(new ByteArrayInputStream(zipped.getBytes("ISO8859-1")),
					zipped.length())) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];
				int length = 0;
				// read returns -1 at the end of the stream. With a 1024-byte buffer it returns a
				// positive count until then, so the loop copies all decompressed bytes.
				while ((length = is.read(buff)) > 0) {
					baos.write(buff, 0, length);
				}
				// 按 UTF-8 解码
				raw = baos.toString("UTF-8"); // 执行完的结果
			}
		} catch (IOException | NullPointerException | IllegalArgumentException e) {
			// These three exception types cover missing input, corrupt gzip data and an empty
			// input string. The try-with-resources closes the stream before this handler runs.
			callback.handleException(e);
			return;
		}

		ProcessResult lr = new ProcessResult();
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("result", raw); // 执行完的结果

		lr.setOutArgMap(outArgMap);
		lr.setEnd("success");
		callback.call(lr);
	}

}
