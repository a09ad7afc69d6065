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
 * 两个数字字符串的除法
 * **/
@Logiclet(caption = "数字字符串的除法", group = "字符串处理类组件/字符串计算/数字字符串的除法", name = "DivideBigDecimal", level = Level.PLATFORM,
		inArgs = { 
			@Parameter(caption = "传入字符串1", name = "decimalLiteral1", required = false, description = "类型:String"), 
			@Parameter(caption = "传入字符串2", name = "decimalLiteral2", required = false, description = "类型:String"), 
			@Parameter(caption = "两个数字字符串执行除法运算后保留的位数", name = "length", required = false, description = "类型:Int") }, 
		outArgs =  @Parameter(caption = "运算结果", name = "result", required = false, description = "类型:String"), 
		out = @End(name = End.EndType.SUCCESS, caption ="执行成功"))
public class DivideBigDecimal implements ILogiclet {

	// Divides the first numeric string by the second and keeps "length" digits, defaulting to 2.
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		Map<String, Object> map;
		String decimalLiteral1 = null;
		String decimalLiteral2 = null;
		//默认保留2位小数
		int length = 2;
		try {
			decimalLiteral1 = (String) inArgMap.get("decimalLiteral1");
			decimalLiteral2 = (String) inArgMap.get("decimalLiteral2");
			// The value under "length" is cast and unboxed when present; a missing entry keeps the
			// default of 2, and only ClassCastException is sent to the callback.
			Object lengthValue = inArgMap.get("length");
			if (lengthValue != null) {
				length = (int) lengthValue;
			}
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		// 去除字符串中的千位分割符
		decimalLiteral1 = decimalLiteral1 == null ? null : decimalLiteral1.replaceAll(",", "");
		// Commas are removed from both operands so "1,000" and "1000" divide the same.
		decimalLiteral2 = decimalLiteral2 == null ? null : decimalLiteral2.replaceAll(",", "");
		map = new HashMap<String, Object>();
		
		// The scale, rounding and divide-by-zero behavior come from MathUtil.divideBigDecimal; a
		// missing operand, like any other error there, is passed to the callback.
		try {
			map.put("result", MathUtil.divideBigDecimal(decimalLiteral1, decimalLiteral2, length));
		} catch (RuntimeException e) {
			callback.handleException(e);
			return;
		}

		ProcessResult lr = new ProcessResult();
		lr.setOutArgMap(map);
		lr.setEnd("success");
		callback.call(lr);
	}

}
