/*
 * Computes the Luhn check digit for a string of decimal digits that does not yet carry one, and
 * returns it as a one-character string under result. call rejects a missing, non-String or
 * non-digit AccNum through callback.handleException. It then sums the digits from the right,
 * doubling every other digit starting with the rightmost.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.device;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Logiclet(caption = "获取Luhn校验码", group = "外设操作类组件/获取Luhn校验码", 
		name = "GetLuhnCheckNum", 
		level = Level.PLATFORM, 
		inArgs = { @Parameter(caption = "不带校验位的账号", name = "AccNum", required = false, description="类型String") }, 
		outArgs = { @Parameter(caption = "result", name = "result", required = false) }, 
		out = { @End(name = End.EndType.SUCCESS, caption = "success") })
public class GetLuhnCheckNum implements ILogiclet {

	private static final Log logger= LogFactory.getLog(GetLuhnCheckNum.class);
	
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		
		Object accNumObject = inArgMap.get("AccNum");
		if(accNumObject == null){
			callback.handleException(new IllegalArgumentException("AccNum参数不能为空"));
			return;
		}
		
		String accNum = "";
		try {
			accNum = (String) accNumObject;
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		} 
		
		// Without flags, \d matches only ASCII 0-9, and + rejects an empty string, so every
		// character below parses as a single digit.
		if(!accNum.matches("\\d+")){
			logger.error("AccNum参数["+accNum+"]不合法");
			callback.handleException(new IllegalArgumentException("AccNum参数不合法"));
			return;
		}
		
	    int sum = 0; 
	    int len =accNum.length();
	    
	    for(int i=len-1; i>-1; i--){  
	        int n = Integer.parseInt(String.valueOf(accNum.charAt(i)));  
	        // (len-i) is the 1-based position from the right. Odd positions are doubled because
	        // the check digit will sit to their right. A doubled value above 9 loses 9, which
	        // equals adding its two digits: 8 becomes 16, then 7.
	        if((len-i)%2==1){
	        	n*=2;  
	        	n = n>9 ? n-9 : n;  
	        }
	        sum += n;  
	    }  
	    
	    // sum%10*9%10 equals (10 - sum%10) % 10. Example: 7992739871 sums to 67, and 7*9 = 63
	    // gives check digit 3; a sum ending in 0 gives 0.
	    String result = String.valueOf(sum%10*9%10);
		
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("result", result);

		ProcessResult pr = new ProcessResult("success", outArgMap);
		callback.call(pr);
	}
}
