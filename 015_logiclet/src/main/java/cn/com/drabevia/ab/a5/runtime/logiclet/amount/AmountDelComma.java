/*
 * Removes thousands separators from the amount input and returns the rest of the string unchanged
 * under result, with end success. The value is trimmed, NFKC-normalized and checked against an
 * amount pattern first. A missing, empty or non-matching value is reported through
 * callback.handleException.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.amount;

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
import java.util.regex.Pattern;

@Logiclet(
	caption = "删除千分符",
	group = "金额处理类组件/删除千分符",
	name = "AmountDelComma",
	level = Level.PLATFORM,
	inArgs = {
			@Parameter(caption = "带有千分符的金额字符串", name = "amount", required = false,
					description = "类型:String") },
	outArgs = {
			@Parameter(caption = "删除千分符的金额字符串", name = "result", required = false, description = "类型:String") },
	out = { @End(name = End.EndType.SUCCESS, caption = "正常") })
public class AmountDelComma implements ILogiclet {

	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		String amount = null;// 带逗号的金额
		try {
			amount = (String) inputParams.get("amount");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		if (amount != null) {
			// Trimming comes before the empty check, so a value made only of spaces counts as
			// empty.
			amount = amount.trim();
		}
		if (amount == null || "".equals(amount)) {
			callback.handleException(new NullPointerException("Amount is null!"));
			return;
		}

		amount = Normalizer.normalize(amount, Normalizer.Form.NFKC);
		// Here the point belongs to an optional fraction group, but trailing commas and an empty
		// fraction such as 12. still pass.
		Pattern pattern = Pattern.compile("(-)?[0-9]+(,[0-9]+)*,?(\\.[0-9]*)?");
		if (!pattern.matcher(amount).matches()) {
			callback.handleException(new RuntimeException("输入金额字符串为非数字！"));
			return;
		}
		// Only commas are removed and nothing is parsed, so sign, scale and trailing zeros
		// survive: -1,234.50 becomes -1234.50.
		String out = amount.replace(",", "");
		Map<String, Object> outMap = new HashMap<String, Object>();
		outMap.put("result", out);
		ProcessResult lr = new ProcessResult();
		lr.setOutArgMap(outMap);
		lr.setEnd("success");
		callback.call(lr);
	}
}
