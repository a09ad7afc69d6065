/*
 * Converts a Chinese uppercase money amount such as 壹佰贰拾叁元伍角 into a number and passes it,
 * formatted as a string, to the engine callback. call checks the input map and then calls
 * cnDigitToArabic. cnDigitToArabic splits the text at the last 亿, 万, 千, 百, 十, 元, 角 and 分, in that
 * order, and recurses on each prefix. Single characters are looked up through getCnDigitUnit in a
 * static table that the class initializer fills once.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.amount;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

@Logiclet(caption = "大写金额转小写金额", group = "金额处理类组件/大写金额转小写金额",
		name = "CnDigitToArabic",
		level = Level.PLATFORM,
		inArgs = {
				@Parameter(caption = "中文大写金额字符串", name = "cnn", required = false,description = "类型:String，金额大写"),
				@Parameter(caption = "是否替换大写金额单位标志，如:佰替换为百，拾替换为十", name = "flag", required = false,description = "类型:String，true或false"),
				@Parameter(caption = "是否含有小数点", name = "isHavePoint", required = false,description = "类型:String，true或false")
		},
		outArgs = {
				@Parameter(caption = "执行成功后获取的double数值", name = "result", required = false,description = "类型:Double")
		},
		out = {
				@End(caption = "执行成功", name = End.EndType.SUCCESS)
		}
)
public class CnDigitToArabic implements ILogiclet {
	private static Map<Character, Integer> cnDigitUnit = null;
	private static final char[] chineseDigit = {'零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖'};
	static {
		cnDigitUnit = new HashMap<Character, Integer>(40, 0.85f);
		for (int j = 0; j < 10; j++) {
			// Index j equals the digit's value, so 零 maps to 0 and 玖 maps to 9.
			cnDigitUnit.put(Character.valueOf(chineseDigit[j]), Integer.valueOf(j));
		}
		cnDigitUnit.put(Character.valueOf('两'), Integer.valueOf(2));
		// Both the everyday and the formal form of each unit are present, so a lone 拾 or 十
		// converts to 10 either way.
		cnDigitUnit.put(Character.valueOf('十'), Integer.valueOf(10));
		cnDigitUnit.put(Character.valueOf('拾'), Integer.valueOf(10));
		cnDigitUnit.put(Character.valueOf('百'), Integer.valueOf(100));
		cnDigitUnit.put(Character.valueOf('佰'), Integer.valueOf(100));
		cnDigitUnit.put(Character.valueOf('千'), Integer.valueOf(1000));
		cnDigitUnit.put(Character.valueOf('仟'), Integer.valueOf(1000));
		cnDigitUnit.put(Character.valueOf('万'), Integer.valueOf(10000));
		cnDigitUnit.put(Character.valueOf('亿'), Integer.valueOf(100000000));
	}

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String cnn = null;
		Boolean flag = null;
		Boolean isHavePoint = null;
		try {
			// A non-String value raises ClassCastException, which is reported through the callback
			// below.
			cnn = (String) inArgMap.get("cnn");
			Object flagArg = inArgMap.get("flag");
			// Any present value is turned to text, so Boolean.TRUE and the string "TRUE" both give
			// true; any other text gives false.
			flag = flagArg == null ? null : Boolean.valueOf(String.valueOf(flagArg));
			Object pointArg = inArgMap.get("isHavePoint");
			// An absent or non-true value gives false, so isHavePoint is never null when it is
			// unboxed at the if below.
			isHavePoint = Boolean.valueOf(pointArg != null && Boolean.parseBoolean(String.valueOf(pointArg)));
		}catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		
		// flag has no default, so an absent flag is rejected here just like a missing or empty
		// amount.
		if (cnn==null || "".equals(cnn) || flag==null) {
			callback.handleException(new NullPointerException("输入参数不能为空"));
			return;
		}

		String result = null;
		try {
			double d = cnDigitToArabic(cnn, flag);
			
			// With isHavePoint the result always shows two decimals, so 123.5 becomes "123.50";
			// otherwise it is rounded to cents and printed by Double.toString as "123.5".
			if(isHavePoint){
				DecimalFormat df = new DecimalFormat("0.00");
				result = df.format(d);
			}else{
				result = String.valueOf(Math.rint(d * 100.0D) / 100.0D);
			}
		}catch (IOException e) {
			callback.handleException(e);
			return;
		}

		ProcessResult lr = new ProcessResult();
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("result", result);
		lr.setOutArgMap(outArgMap);
		lr.setEnd("success");
		callback.call(lr);
	}

	// Characters that are not in the table, such as 元, 整 or ASCII digits, count as 0 instead of
	// failing.
	private static int getCnDigitUnit(char c) {
		Integer i = cnDigitUnit.get(Character.valueOf(c));
		if (i == null) {
			return 0;
		}
		return i.intValue();
	}

	// Example with flag true: 壹佰贰拾叁元伍角 becomes 壹百贰十叁元伍角. The 百 split gives 1×100 and leaves
	// 贰十叁元伍角. Then 十 gives 2×10, 元 gives 3 and 角 gives 5×0.1, for a total of 123.5.
	private static double cnDigitToArabic(String cnn, boolean flag)	throws IOException {

		// A lone character returns its table value, so 万 alone gives 10000; an empty string skips
		// this and every split, and returns 0.
		if (cnn.length() == 1) {
			return getCnDigitUnit(cnn.charAt(0));
		}

		// Only the top call normalizes formal units, and recursive calls pass false. Without the
		// replacement, 佰, 仟 and 拾 are never split on and are only summed in the final loop.
		if (flag) {
			cnn = cnn.replace('佰', '百').replace('仟', '千').replace('拾', '十');
		}
		double val = 0.0D;
		int yi = -1;
		int wan = -1;
		int qian = -1;
		int bai = -1;
		int shi = -1;
		int yuan = -1;
		int jiao = -1;
		int fen = -1;

		// lastIndexOf picks the last marker, so everything before it, smaller units included,
		// becomes the multiplier; 壹千贰百万 gives 1200×10000.
		yi = cnn.lastIndexOf('亿');
		if (yi > -1) {
			val = val + cnDigitToArabic(cnn.substring(0, yi), false)
					* 100000000.0D;
			// When the marker is the last character nothing is left, so cnn becomes empty and
			// every later search fails.
			if (yi < cnn.length() - 1) {
				cnn = cnn.substring(yi + 1, cnn.length());
				// Strips leading ASCII '0' characters, not 零, and keeps at least one character;
				// the text passed here is never empty.
				cnn = trimZero(cnn, '0', "l");
			} else
				cnn = "";
		}

		wan = cnn.lastIndexOf('万');
		if (wan > -1) {
			val = val + cnDigitToArabic(cnn.substring(0, wan), false)
					* 10000.0D;
			if (wan < cnn.length() - 1) {
				cnn = cnn.substring(wan + 1, cnn.length());
				cnn = trimZero(cnn, '0', "l");
			} else
				cnn = "";
		}

		qian = cnn.lastIndexOf('千');
		if (qian > -1) {
			val = val + cnDigitToArabic(cnn.substring(0, qian), false) * 1000.0D;
			if (qian < cnn.length() - 1) {
				cnn = cnn.substring(qian + 1, cnn.length());
				cnn = trimZero(cnn, '0', "l");
			} else
				cnn = "";
		}

		bai = cnn.lastIndexOf('百');
		if (bai > -1) {
			val = val + cnDigitToArabic(cnn.substring(0, bai), false) * 100.0D;
			if (bai < cnn.length() - 1) {
				cnn = cnn.substring(bai + 1, cnn.length());
				cnn = trimZero(cnn, '0', "l");
			} else
				cnn = "";
		}

		shi = cnn.lastIndexOf('十');
		if (shi > -1) {
			String shiPrefix = cnn.substring(0, shi);
			// A bare 十 with nothing before it counts as one ten, so 十五 gives 10 + 5 = 15;
			// recursing on the empty prefix would add 0 instead.
			val = val + (shiPrefix.length() == 0 ? 1.0D : cnDigitToArabic(shiPrefix, false)) * 10.0D;
			if (shi < cnn.length() - 1) {
				cnn = cnn.substring(shi + 1, cnn.length());
				cnn = trimZero(cnn, '0', "l");
			} else
				cnn = "";
		}

		yuan = cnn.lastIndexOf('元');
		if (yuan > -1) {
			val = val + cnDigitToArabic(cnn.substring(0, yuan), false) * 1.0D;
			if (yuan < cnn.length() - 1) {
				cnn = cnn.substring(yuan + 1, cnn.length());
				cnn = trimZero(cnn, '0', "l");
			} else
				cnn = "";
		}

		jiao = cnn.lastIndexOf('角');
		if (jiao > -1) {
			val = val + cnDigitToArabic(cnn.substring(0, jiao), false) * 0.1D;
			if (jiao < cnn.length() - 1) {
				cnn = cnn.substring(jiao + 1, cnn.length());
				cnn = trimZero(cnn, '0', "l");
			} else
				cnn = "";
		}

		fen = cnn.lastIndexOf('分');
		if (fen > -1) {
			val = val + cnDigitToArabic(cnn.substring(0, fen), false) * 0.01D;
			if (fen < cnn.length() - 1) {
				cnn = cnn.substring(fen + 1, cnn.length());
				cnn = trimZero(cnn, '0', "l");
			} else {
				cnn = "";
			}
		}

		// Whatever follows the last unit is summed character by character, so 零伍 adds 0 + 5;
		// digits here have no place value.
		for (int j = 0; j < cnn.length(); j++) {
			val = val + getCnDigitUnit(cnn.charAt(j));
		}

		return val;
	}

	// Removes repeated ch from the left for "l"/"L", from the right for "r"/"R", or from both ends
	// for "lr"/"LR", stopping at one character, so "000" becomes "0". Any other LR returns inStr
	// unchanged, and an empty inStr throws from charAt.
	public static String trimZero(String inStr, char ch, String LR)
			throws IOException {
		if ((LR.equals("l")) || (LR.equals("L"))) {
			while (inStr.length() != 1) {
				if (ch != inStr.charAt(0)) {
					break;
				}
				inStr = inStr
						.substring(1, inStr.length());
			}
		}

		if ((LR.equals("r")) || (LR.equals("R"))) {
			while (inStr.length() != 1) {
				int lastCharPos = inStr.length() - 1;
				if (ch != inStr.charAt(lastCharPos)) {
					break;
				}
				inStr = inStr.substring(0, lastCharPos);
			}
		}

		if ((LR.equals("lr")) || (LR.equals("LR"))) {
			inStr = trimZero(inStr, ch, "l");
			inStr = trimZero(inStr, ch, "r");
		}

		return inStr;
	}
}
