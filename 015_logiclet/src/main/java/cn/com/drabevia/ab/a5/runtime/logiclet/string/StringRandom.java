/*
 * Builds a string of the requested number of random decimal digits and returns it as "result" with
 * the success end. Each loop pass draws one digit from SecureRandom.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：获取指定位数随机数
 */

@Logiclet(caption = "获取指定位数随机数", group = "字符串处理类组件/字符串计算/获取指定位数随机数", name = "StringRandom", level = Level.PLATFORM,
		inArgs = { @Parameter(caption = "所需随机数位数", name = "length", required = false, description = "类型:Int") },
		outArgs = { @Parameter(caption = "生成的随机数字符串", name = "result", required = false, description = "类型:String") },
		out = { @End(name = End.EndType.SUCCESS, caption = "正常") })
public class StringRandom implements ILogiclet {

	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		int length = 0;
		try {
			// Unboxing a missing key throws NullPointerException, which this catch handles too.
			length = (int) inputParams.get("length");
		} catch (RuntimeException e) {
			// A length that is absent or not an Integer ends the call here, before any digit is
			// drawn.
			callback.handleException(e);
			return;
		}

		StringBuffer sb = new StringBuffer();
		SecureRandom random = new SecureRandom();
		// A length of zero or less skips the loop and gives an empty string; otherwise each pass
		// adds one character, so the result has exactly length characters.
		while (sb.length() < length) {
			// nextInt(10) returns 0 through 9, so leading zeros can occur: length 3 may give
			// "047", whose width matters if it is read as a number.
			sb.append(random.nextInt(10));
		}
		Map<String, Object> outMap = new HashMap<String, Object>();
		outMap.put("result", sb.toString());
		ProcessResult lr = new ProcessResult();
		lr.setOutArgMap(outMap);
		lr.setEnd("success");
		callback.call(lr);
	}

}
