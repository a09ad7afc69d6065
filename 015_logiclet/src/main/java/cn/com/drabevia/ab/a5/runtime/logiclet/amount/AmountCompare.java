/*
 * Compares two amount strings numerically and ends on zero, positive or minus as amount1 equals,
 * exceeds or is below amount2. Each value is read, normalized, pattern-checked, stripped of commas
 * and parsed as BigDecimal, and no out arguments are produced. Any failure goes to
 * callback.handleException instead of callback.call.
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

import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.Map;
import java.util.regex.Pattern;

@Logiclet(group = "金额处理类组件/比较两个金额大小", caption = "比较两个金额大小", level = Level.PLATFORM, name = "AmountCompare",
	out = { @End(caption = "等于零", name = End.EndType.ZERO), @End(caption = "大于零", name = End.EndType.POSITIVE),
			@End(caption = "小于零", name = End.EndType.MINUS) },
	inArgs = { @Parameter(caption = "金额1", name = AmountCompare.PARAMKEY_AMOUNT1, required = false,
			description = "类型:String"),
			@Parameter(caption = "金额2", name = AmountCompare.PARAMKEY_AMOUNT2, required = false,
					description = "类型:String") },
	outArgs = {
	})
public class AmountCompare implements ILogiclet {

	public final static String PARAMKEY_AMOUNT1 = "amount1";

	public final static String PARAMKEY_AMOUNT2 = "amount2";

	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {

		String s1 = "";
		String s2 = "";
		BigDecimal param1;
		BigDecimal param2;
		try {
			// A value under either key that is not a String fails the cast and is reported rather
			// than thrown.
			s1 = (String) inputParams.get(PARAMKEY_AMOUNT1);
			s2 = (String) inputParams.get(PARAMKEY_AMOUNT2);
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		if (StringConstants.isEmpty(s1) || StringConstants.isEmpty(s2)) {
			callback.handleException(new NullPointerException("输入金额为空！"));
			return;
		}

		// NFKC folds full-width digits, commas and points into ASCII so that they can pass the
		// pattern below.
		s1 = Normalizer.normalize(s1, Normalizer.Form.NFKC);
		s2 = Normalizer.normalize(s2, Normalizer.Form.NFKC);
		// Accepts an optional leading minus, digits, comma-separated digit groups of any length,
		// an optional trailing comma, an optional point and optional fraction digits, as in
		// -1,234.50. Possessive quantifiers keep the match from backtracking.
		Pattern pattern = Pattern.compile("(-)?[0-9]++(?:,[0-9]++)*+,?\\.?[0-9]*");
		if (pattern.matcher(s1).matches() && pattern.matcher(s2).matches()) {
			try {
				param1 = new BigDecimal(s1.replaceAll(",", ""));
				param2 = new BigDecimal(s2.replaceAll(",", ""));
			} catch (NumberFormatException e) {
				callback.handleException(e);
				return;
			}
			// compareTo ignores scale, so 1.0 against 1.00 yields 0 and ends on zero. 1,000.5
			// against 999 becomes 1000.5 against 999, yields 1 and ends on positive.
			int result = param1.compareTo(param2);

			ProcessResult lr = new ProcessResult();
			if (result == 0) {
				lr.setEnd("zero");
			} else if (result > 0) {
				lr.setEnd("positive");
			} else {
				lr.setEnd("minus");
			}
			callback.call(lr);

		} else {
			callback.handleException(new RuntimeException("输入金额字符串为非数字！"));
		}

	}
}
