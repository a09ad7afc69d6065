/*
 * Adds two numeric strings read from the input map under "decimalLiteral1" and "decimalLiteral2",
 * removing commas and leaving the arithmetic to MathUtil.addBigDecimal. A failed cast, or a
 * RuntimeException from the addition, goes to callback.handleException, and the method returns
 * before callback.call, so those paths never report success.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.MathUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 两个数字字符串相加
 * **/
@Logiclet(caption = "数字字符串的加法", group = "字符串处理类组件/字符串计算/数字字符串的加法", name = "AddBigDecimal", level = Level.PLATFORM,
		inArgs = { 
				@Parameter(caption = "传入字符串1", name = "decimalLiteral1", required = false, description = "类型:String"),
				@Parameter(caption = "传入字符串2", name = "decimalLiteral2", required = false, description = "类型:String") }, 
		outArgs =  @Parameter(caption = "两个数字字符串相加得到的结果字符串", name = "result", required = false, description = "类型:String"), 
		out = @End(name = End.EndType.SUCCESS, caption ="相加成功"))
public class AddBigDecimal implements ILogiclet{
	
	// Reads two numeric strings, strips thousands separators and puts their sum under "result";
	// ends with "success" once both inputs are numeric strings.
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		Map<String, Object> map;
		String decimalLiteral1 = null;
		String decimalLiteral2 = null;
		try{
			// An absent key gives null, which the cast accepts; only a value of another type
			// throws here, as ClassCastException.
			decimalLiteral1 = (String) inArgMap.get("decimalLiteral1");
			decimalLiteral2 = (String) inArgMap.get("decimalLiteral2");
		}catch(ClassCastException e){
			callback.handleException(e);
			return;
		}
		//去除字符串中的千位分割符
		if (decimalLiteral1 != null) {
			// replaceAll treats its first argument as a regex, but a lone comma matches itself, so
			// "1,234.50" becomes "1234.50"; null operands skip this and reach MathUtil as null.
			decimalLiteral1 = decimalLiteral1.replaceAll(",", "");
		}
		if (decimalLiteral2 != null) {
			decimalLiteral2 = decimalLiteral2.replaceAll(",", "");
		}
		map = new HashMap<String, Object>();
		// A missing or non-numeric operand is passed to the callback.
		try {
			map.put("result", MathUtil.addBigDecimal(decimalLiteral1, decimalLiteral2));
		} catch (RuntimeException e) {
			callback.handleException(e);
			return;
		}

		// Built only after the sum is stored, so the out map holds "result" whenever "success" is
		// sent.
		ProcessResult lr = new ProcessResult();
		lr.setOutArgMap(map);
		lr.setEnd("success");
		callback.call(lr);
	}

}
