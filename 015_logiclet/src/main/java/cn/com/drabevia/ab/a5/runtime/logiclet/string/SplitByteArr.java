/*
 * Splits a byte array at every occurrence of a separator byte and returns the pieces as strings in
 * the out-argument "result" under the success end. The call method casts and null-checks the two
 * arguments, then delegates to the static split, which can also be used on its own.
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
 * @see "根据指定字节将Byte[]转为字符串数组"
 */
@Logiclet(caption = "字节数组转字符串数组", group = "字符串处理类组件/字符串处理/字节数组转字符串数组", name = "SplitByteArr", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "要截取的byte[]数组", name = "buff", required = false, description = "类型:byte[]"),
		@Parameter(caption = "截取字符串需要的指定字节", name = "splitInt", required = false, description = "类型:byte") }, outArgs = {
				@Parameter(caption = "执行完成后获取的字符串数组String[]", name = "result", required = false, description = "类型:String[]") }, out = {
						@End(name = End.EndType.SUCCESS, caption = "执行成功") })
public class SplitByteArr implements ILogiclet {

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		byte[] buff = null;
		Integer splitInt = null;
		try {
			buff = (byte[]) inArgMap.get("buff");
			// splitInt must arrive as an Integer; a value of any other type raises
			// ClassCastException, which goes to the callback.
			splitInt = (Integer) inArgMap.get("splitInt");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		if (buff != null && splitInt != null) {
			String[] result = split(buff, splitInt);
			// 输出到出口上下文
			ProcessResult processResult = new ProcessResult();
			Map<String, Object> outArgMap = new HashMap<String, Object>();
			outArgMap.put("result", result);
			processResult.setOutArgMap(outArgMap);
			processResult.setEnd("success");
			callback.call(processResult);
		} else {
			callback.handleException(new NullPointerException("入参不能为空！"));
			return;
		}
	}

	// Makes two passes: the first counts separators to size the array, and the second cuts out
	// each piece that ends at a separator. When no separator is found it returns null, and call
	// then stores that null as the result.
	public static String[] split(byte[] buff, int splitint) {
		int count = 0;
		for (int i = 0; i < buff.length; i++) {
			// The int is narrowed to a byte before comparing, so 300 compares as 44 and 200 as
			// -56.
			if (buff[i] == (byte) splitint)
				count++;
		}
		if (count == 0) {
			return null;
		}
		String[] splitbuff = new String[count];
		int outIndex = 0;
		int start = 0;
		for (int i = 0; i < buff.length; i++) {
			if (buff[i] == (byte) splitint) {
				// Each piece is decoded with the platform default charset from the bytes between
				// the previous separator and this one; for the bytes 'a' ',' 'b' ',' with
				// separator ',' the output is "a" and "b".
				splitbuff[outIndex] = new String(buff, start, i - start);
				start = i + 1;
				outIndex++;
			}
		}
		return splitbuff;
	}

}
