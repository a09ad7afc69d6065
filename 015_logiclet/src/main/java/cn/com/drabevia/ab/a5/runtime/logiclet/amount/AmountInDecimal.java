/*
 * Inserts a decimal point, at a caller-given character position, into an amount that has none, and
 * returns the text under result with end success. Both inputs are read under one catch. The amount
 * is then checked for emptiness, normalized, pattern-checked and rejected if it already holds a
 * point. Each failure goes to callback.handleException.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.amount;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

@Logiclet(
	caption = "金额插入小数点",
	group = "金额处理类组件/金额插入小数点",
	name = "AmountInDecimal",
	level = Level.PLATFORM,
	inArgs = {
			@Parameter(caption = "输入金额字符串", name = "amount", required = false, description = "类型:String"),
			@Parameter(caption = "要插入小数点的位置", name = "position", required = false, description = "类型:Integer"), },
	outArgs = {
			@Parameter(caption = "插入小数点后的字符串", name = "result", required = false, description = "类型:String") },
	out = { @End(name = End.EndType.SUCCESS, caption = "end") })
public class AmountInDecimal implements ILogiclet {
	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		String amount = null;
		int position = 0;
		try {
			amount = (String) inputParams.get("amount");
			// Unboxing a missing "position" value throws NullPointerException, which this catch
			// handles too.
			position = (Integer) inputParams.get("position");
		} catch (RuntimeException e) {
			callback.handleException(e);
			return;
		}
		if (StringConstants.isEmpty(amount)) {
			callback.handleException(new NullPointerException("输入金额为空！"));
			return;
		}

		amount = Normalizer.normalize(amount, Normalizer.Form.NFKC);
		Pattern pattern = Pattern.compile("(-)?[0-9]++(,[0-9]++)*+,?\\.?[0-9]*");
		if (!pattern.matcher(amount).matches()) {
			callback.handleException(new RuntimeException("输入的金额字符串为非数字！"));
			return;
		}

		// The pattern lets a point through, so this separate check is what refuses amounts that
		// have a fraction part.
		if (amount.indexOf(".") > 0) {
			callback.handleException(new RuntimeException("输入的金额字符串已含有小数点！"));
			return;
		}

		// Position counts characters of the normalized string, including any minus sign and
		// commas, and must leave at least one character on each side. For 12345, position 3 gives
		// 123.45, while 0 or 5 is rejected.
		if (position > 0 && position < amount.length()) {
			String result = amount.substring(0, position) + "." + amount.substring(position);
			Map<String, Object> outMap = new HashMap<String, Object>();
			outMap.put("result", result);
			ProcessResult lr = new ProcessResult();
			lr.setOutArgMap(outMap);
			lr.setEnd("success");
			callback.call(lr);
		} else {
			callback.handleException(new RuntimeException("小数点插入位置不合法！"));
		}
	}

}
