/*
 * Decides whether the amount input is numerically zero and ends on true or false, with no out
 * arguments. The value is trimmed, NFKC-normalized and pattern-checked first. Missing, blank or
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

import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 将输入金额判断是否为0，为0则返回true，不为0则返回false
 */
@Logiclet(caption = "判断金额是否为零", group = "金额处理类组件/判断金额是否为零", name = "AmountIsZero", level = Level.PLATFORM,
	inArgs = {
			@Parameter(caption = "输入金额字符串", name = "amount", required = false, description = "类型:String") },
	outArgs = {
	},
	out = { @End(caption = "金额为零", name = End.EndType.TRUE), @End(caption = "金额不为零", name = End.EndType.FALSE) })
public class AmountIsZero implements ILogiclet {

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

		// Trimming comes first, so input of only spaces is treated as empty.
		if (amount == null || "".equals(amount)) {
			callback.handleException(new RuntimeException("输入金额为空字符串"));
			return;
		}

		amount = Normalizer.normalize(amount, Normalizer.Form.NFKC);
		Pattern pattern = Pattern.compile("(-)?[0-9]++(,[0-9]++)*+,?\\.?[0-9]*");
		if (!pattern.matcher(amount).matches()) {
			callback.handleException(new RuntimeException("输入金额字符串为非数字！"));
			return;
		}

		ProcessResult lr = new ProcessResult();
		// An exact 0.00 text ends on true without parsing, and every other matching value goes
		// through BigDecimal below.
		if ("0.00".equals(amount)) {
			lr.setEnd("true");
			callback.call(lr);
			return;
		}
		// Commas are stripped before parsing, and compareTo ignores scale, so 0,000.0 and -0 both
		// end on true while 0.01 ends on false.
		BigDecimal count = new BigDecimal(amount.replace(",", ""));
		if (count.compareTo(BigDecimal.ZERO) == 0) {
			lr.setEnd("true");
		} else {
			lr.setEnd("false");
		}
		callback.call(lr);
	}

}
