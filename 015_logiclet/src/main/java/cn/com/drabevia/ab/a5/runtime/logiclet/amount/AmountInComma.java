/*
 * Reformats the amount input with grouping separators, keeping its sign and its number of fraction
 * digits, and returns the text under result with end success. The value is normalized,
 * pattern-checked and parsed to BigDecimal with its commas removed. It is then formatted by a
 * DecimalFormat pattern built from the input's own fraction length.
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
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 金额插入千分符
 */
@Logiclet(
	caption = "金额插入千分符",
	group = "金额处理类组件/金额插入千分符",
	name = "AmountInComma",
	level = Level.PLATFORM,
	inArgs = {
			@Parameter(caption = "输入金额字符串", name = "amount", required = false, description = "类型:String") },
	outArgs = {
			@Parameter(caption = "格式化后字符串", name = "result", required = false, description = "类型:String") },
	out = { @End(name = End.EndType.SUCCESS, caption = "end") })
public class AmountInComma implements ILogiclet {

	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		String amount = null;
		try {
			amount = (String) inputParams.get("amount");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		if (StringConstants.isEmpty(amount)) {
			callback.handleException(new NullPointerException("输入金额为空！"));
			return;
		}

		// No trim happens first, so leading or trailing spaces make the pattern fail.
		amount = Normalizer.normalize(amount, Normalizer.Form.NFKC);
		Pattern pattern = Pattern.compile("(-)?[0-9]++([,][0-9]++)*+[,]?\\.?[0-9]*");
		if (!pattern.matcher(amount).matches()) {
			callback.handleException(new RuntimeException("输入金额字符串为非数字！"));
			return;
		}

		BigDecimal bd = new BigDecimal(amount.replace(",", ""));
		StringBuilder formatPattern = new StringBuilder("#,##0");
		int decimalPointIndex = amount.indexOf(".");
		// The pattern requires a digit before any point, so the index is never 0, and -1 means
		// there is no fraction part.
		if (decimalPointIndex > 0) {
			// keep as many decimal places as the input has
			formatPattern.append(".");
			// Counts the characters after the point, which commas before it do not affect. In
			// 1234567.891 the point is at index 7 of 11 characters, giving 3 and the pattern
			// #,##0.000, which formats the value as 1,234,567.891.
			int decimalCount = amount.length() - 1 - decimalPointIndex;
			for (int i = 0; i < decimalCount; i++) {
				formatPattern.append("0");
			}
		}

		// This constructor takes its symbols from the default locale, so the grouping and decimal
		// characters follow that locale.
		DecimalFormat df = new DecimalFormat(formatPattern.toString());
		String result = df.format(bd);
		Map<String, Object> outMap = new HashMap<String, Object>();
		outMap.put("result", result);
		ProcessResult lr = new ProcessResult();
		lr.setOutArgMap(outMap);
		lr.setEnd("success");
		callback.call(lr);
	}
}
