/*
 * Turns the byte array under "byteArray" into an uppercase hexadecimal string of two characters
 * per byte, stored as "hexString". A null array goes to handleException; an empty one yields an
 * empty string.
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
 * byte数组转化为16进制字符串
 * 此函数用于将 byte 数组转换为相应的 16 进制的字符串
 * **/
@Logiclet(caption = "byte数组转化为16进制字符串", group = "字符串处理类组件/字符串处理/byte数组转化为16进制字符串", name = "ByteToHex", level = Level.PLATFORM,
		inArgs =  @Parameter(caption = "待转化的byte数组", name = "byteArray", required = false, description = "类型:byte[]"), 
		outArgs = @Parameter(caption = "16进制字符串", name = "hexString", required = false, description = "类型:String"), 
		out = @End(name = End.EndType.SUCCESS, caption = "正常"))
public class ByteToHex implements ILogiclet {

	@Override
	public void call(final Map<String, Object> inArgMap, final Callback<ProcessResult> callback) {
		ProcessResult lr;
		// A value that is not a byte[] throws ClassCastException out of call rather than through
		// the callback.
		byte[] byteArray = (byte[]) inArgMap.get("byteArray");
		if (byteArray == null) {
			callback.handleException(new IllegalArgumentException(" Argument byteArray ( byte array ) is null! "));
			return;
		}
		
		String hexString = byteToHex(byteArray);
		
		Map<String, Object> outMap = new HashMap<String, Object>();
		outMap.put("hexString", hexString);
		lr = new ProcessResult();
		lr.setOutArgMap(outMap);
		lr.setEnd("success");
		callback.call(lr);
	}

	/**
	 * 此函数用于将 byte 数组转换为相应的 16 进制的字符串
	 * **/
	private String byteToHex(byte[] bytes) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < bytes.length; n++) {
			// The 0xFF mask reads the byte as unsigned: byte -1 becomes 255 and "ff", where the
			// raw int would print "ffffffff".
			stmp = (Integer.toHexString(bytes[n] & 0XFF));
			// Values below 16 give one hex digit, so a leading "0" keeps each byte at two
			// characters: 10 gives "0a".
			if (stmp.length() == 1) {
				hs = hs + "0" + stmp;
			} else {
				hs = hs + stmp;
			}
		}
		// Case is raised once at the end, so {-1, 10} gives "FF0A".
		return hs.toUpperCase();
	}
}
