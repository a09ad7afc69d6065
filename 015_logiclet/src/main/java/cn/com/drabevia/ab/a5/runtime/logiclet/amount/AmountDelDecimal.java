/*
 * Removes the decimal point from the amount input and returns the result under out_amount, with
 * end success. The value is trimmed, NFKC-normalized and pattern-checked first. Missing, blank or
 * non-numeric input is reported through callback.handleException.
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

/**
 * 将输入金额字符串去掉小数点后输出
 */
@Logiclet(
	caption = "删除小数点",
	group = "金额处理类组件/删除小数点",
	name = "AmountDelDecimal",
	level = Level.PLATFORM,
	inArgs = {
			@Parameter(caption = "金额去除小数点", name = "amount", required = false) },
	outArgs = {
			@Parameter(caption = "金额key", name = "out_amount", required = false, description = "类型:String") },
	out = { @End(name = End.EndType.SUCCESS, caption = "正常") })
public class AmountDelDecimal implements ILogiclet {

	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		String amount = null;
		try {
			amount = (String) inputParams.get("amount");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		if (amount != null) {
			amount = amount.trim();
		}
		// Empty or all-space input is reported as a plain RuntimeException here, not a
		// NullPointerException.
		if (amount == null || "".equals(amount)) {
			callback.handleException(new RuntimeException("输入金额字符串有误！"));
			return;
		}

		amount = Normalizer.normalize(amount, Normalizer.Form.NFKC);
		// The pattern allows at most one point, so the replace below drops zero or one character.
		Pattern pattern = Pattern.compile("(-)?[0-9]++(,[0-9]++)*+,?\\.?[0-9]*");
		if (!pattern.matcher(amount).matches()) {
			callback.handleException(new RuntimeException("输入金额字符串为非数字！"));
			return;
		}
		Map<String, Object> outMap = new HashMap<String, Object>();
		// Only the point is removed and commas stay, so 12.34 becomes 1234 and 1,234.5 becomes
		// 1,2345.
		outMap.put("out_amount", amount.replace(".", ""));
		ProcessResult lr = new ProcessResult();
		lr.setOutArgMap(outMap);
		lr.setEnd("success");
		callback.call(lr);
	}
}
