/*
 * Produces a list of random strings in one of five modes chosen by the leading number of
 * "randomModel", making "randomNumber" entries sized or bounded by "randomCapacity". call checks
 * and defaults the counts, then calls getStringRandom once per entry, which dispatches to one
 * generator per mode; each generator creates its own SecureRandom.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Editor;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.MD5Util;

import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 生成指定字节数的随机字符串型逻辑组件
 */

@Logiclet(caption = "批量获取指定位数随机字符串", group = "字符串处理类组件/字符串计算/批量获取指定位数随机字符串", name = "BatchStringRandom", level = Level.PLATFORM,
		inArgs = { 
			@Parameter(caption = "随机字符串模式", name = "randomModel",  editor = Editor.COMBO, editorArgs = "1-指定最大数随机数,2-32位16进制随机字符串,3-指定位数随机数,4-指定位数(数字+英文)随机字符串,5-指定位数英文随机字符串",
					required = false,  description = "String"), 
			@Parameter(caption = "所要生成的个数", name = "randomNumber", required = false, description = "类型:Int"),
			@Parameter(caption = "所要生成随机字符串的位数/最大值", name = "randomCapacity",required = false,  description = "类型:Int")
		}, 
		outArgs = { 
			@Parameter(caption = "生成的随机字符串集合", name = "randomList", required = false, description = "类型:List<String>")
		}, 
		out = @End(name = End.EndType.SUCCESS, caption = "正常"))

public class BatchStringRandom implements ILogiclet {
	@Override
	public void call(final Map<String, Object> inArgMap, final Callback<ProcessResult> callback) {
		
		ProcessResult lr;
		// These casts sit outside any try, so a value of the wrong type throws ClassCastException
		// out of call instead of reaching the callback.
		String randomModel = (String) inArgMap.get("randomModel");
		Integer randomNumber = (Integer) inArgMap.get("randomNumber");
		Integer randomCapacity = (Integer) inArgMap.get("randomCapacity");

		// A missing or non-positive count defaults to 1, so the list always holds at least one
		// entry.
		if (randomNumber == null || randomNumber < 1) {
			randomNumber = 1;
		}
		
		// Required in every mode, including mode 2, which ignores it; it also keeps nextInt in
		// mode 1 from receiving a bound below 1.
		if (randomCapacity == null || randomCapacity < 1) {
			callback.handleException(new IllegalArgumentException("生成随机字符串位数不能小于1"));
			return;
		}
		
		List<String> stringRandom = new ArrayList<String>();
		// Only the text before the first '-' selects the mode, so a combo entry like "3-..." and a
		// bare "3" both pick mode 3; null becomes "" and falls to the switch default, since
		// switching on a null String would throw.
		String modelIndex = randomModel == null ? "" : randomModel.split("-")[0];
		for (int i = 0; i < randomNumber; i++) {
			stringRandom.add(getStringRandom(randomCapacity, modelIndex));
		}
		
		Map<String, Object> outMap = new HashMap<String, Object>();
		
		outMap.put("randomList", stringRandom);
		lr = new ProcessResult();
		lr.setOutArgMap(outMap);
		lr.setEnd("success");
		callback.call(lr);
	}
	
	/**
	 * 按模式编号生成一个随机字符串，未知模式返回空字符串
	 * @param capacity：指定的位数或最大值
	 * @param modelIndex：模式编号
	 * @return 生成的随机字符串
	 */
	private String getStringRandom(int capacity,String modelIndex) {
		// Stays empty for any mode other than "1" to "5", so an unknown mode yields a list of
		// empty strings without an error.
		String stringRandom = "";
		switch (modelIndex) {
		case "1":
			stringRandom = getMaxNumberRandom(capacity);
			break;
		case "2":
			stringRandom = getHexRandom();
			break;
		case "3":
			stringRandom = getSpecifyLengthRandom(capacity);
			break;
		case "4":
			stringRandom = getCAPTCHA(capacity);
			break;
		case "5":
			stringRandom =  getEnglistCAPTCHA(capacity);
			break;
		default:
			break;
		}
		return stringRandom;
	}


	/**
	 * 返回指定的最大值的随机数
	 */
	private String getMaxNumberRandom(int maxNumber) {
		// 生成安全随机数种子new SecureRandom()
		SecureRandom random = new SecureRandom();
		// The result lies in 0 to maxNumber-1, so capacity 100 gives "0" through "99", with no
		// padding.
		return Integer.toString(random.nextInt(maxNumber));
	}

	/**
	 * 生成32位16进制的随机字符串
	 * 
	 * @return：随机字符串
	 */
	private String getHexRandom() {
		// 生成安全随机数种子new SecureRandom()
		SecureRandom random = new SecureRandom();
		// capacity plays no part here; the random long's decimal text is hashed by MD5Util.md5,
		// which decides the output format.
		long number = random.nextLong();
		String stringRandom = Long.toString(number);
		return MD5Util.md5(stringRandom.getBytes());
	}

	/**
	 * 返回指定位数的随机数(不包含英文),如生成3位数的随机数，则范围在000-999
	 */
	private String getSpecifyLengthRandom(int length) {
		// 生成安全随机数种子new SecureRandom()
		SecureRandom random = new SecureRandom();
		StringBuilder stringRandom = new StringBuilder();
		// index starts at 1 only to enter the loop, then holds how many characters are still
		// missing; for length 12, a 10-digit first draw leaves 2 missing, a second draw pushes the
		// text past 12, and substring keeps the first 12.
		for (int index = 1; index > 0; index = length - stringRandom.length()) {
			// random.nextInt(maxNumber)表示只生成比指定最大数小的随机数(左闭右开区间)
			stringRandom.append(Integer.toString(random.nextInt(Integer.MAX_VALUE)));
		}
		// 对指定数截取，使其可以返回指定位的随机字符串
		return stringRandom.substring(0, length);
	}

	/**
	 * 生成指定位数的数字+英文的随机字符串，不合法则循环重新生成
	 * 
	 * @param length：生成字符串的长度
	 * @return 生成的随机字符串
	 */
	private String getCAPTCHA(int length) {
		String stringRandom = "";
		// 表示只能生成包含有英文或者数字的随机字符串(只有数字或者只有字母的也合法)
		String regEx = "^[A-Za-z0-9]+$";
		boolean isCorrect = false;
		// createCAPTCHA emits only 0-9, A-Z and a-z, and length is at least 1, so the pattern
		// matches on the first pass and the loop runs once.
		while (!isCorrect) {
			// 对String进行兼容性Unicode规范化，如将‘fi’这样的代码点转为'f'和'i'
			stringRandom = Normalizer.normalize(stringRandom, Normalizer.Form.NFKC);
			// 产生的字符串可能有乱码，因此在此做基本校验
			stringRandom = createCAPTCHA(length);
			Pattern pattern = Pattern.compile(regEx);
			Matcher match = pattern.matcher(stringRandom);
			// 校验是否合法，不合法再继续生成
			isCorrect = match.matches();
		}
		return stringRandom;
	}

	private String createCAPTCHA(int length) {
		// 生成安全随机数种子new SecureRandom()
		SecureRandom random = new SecureRandom();
		StringBuilder stringRandom = new StringBuilder();
		// 开始生成指定位数的随机字符串
		for (int i = 0; i < length; i++) {
			// 判断是生成数字还是英文
			boolean isNumber = random.nextInt(2) % 2 == 0 ? true : false;
			// nextInt(2) yields 0 or 1, so each position is a digit or a letter with equal odds.
			if (isNumber) {
				// random.nextInt(maxNumber)表示只生成比指定最大数小的随机数(左闭右开区间)，
				stringRandom.append(Integer.toString(random.nextInt(10)));
			} else {
				// 如果为false：随机生成a-z或者A-Z的方法
				int temp = random.nextInt(2) % 2 == 0 ? 65 : 97;
				// 65 and 97 are the codes of 'A' and 'a'; adding 0 to 25 lands on A-Z or a-z.
				char english = (char) (temp + random.nextInt(26));
				stringRandom.append(Character.toString(english));
			}
		}
		return stringRandom.toString();
	}

	/**
	 * 生成指定位数的英文随机字符串
	 * @param length：指定的字符串长度
	 * @return：生成的英文随机字符串
	 */
	private String getEnglistCAPTCHA(int length) {
		// 生成安全随机数种子new SecureRandom()
		SecureRandom random = new SecureRandom();
		StringBuilder stringRandom = new StringBuilder();
		// 开始生成指定位数的随机字符串
		for (int i = 0; i < length; i++) {
			// 随机生成a-z或者A-Z的字符
			int temp = random.nextInt(2) % 2 == 0 ? 65 : 97;
			// Same letter rule as createCAPTCHA but with no digits, so mode 5 returns only A-Z and
			// a-z.
			char english = (char) (temp + random.nextInt(26));
			stringRandom.append(Character.toString(english));
		}
		return stringRandom.toString();
	}
}
