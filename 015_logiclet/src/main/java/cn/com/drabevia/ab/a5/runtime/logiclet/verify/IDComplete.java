/*
 * Converts a 15-digit identity number to the 18-digit form. call rejects input that is empty, not
 * 15 characters long or not all digits with a non-zero first digit, passing each failure to
 * callback.handleException. Otherwise converID15To18 inserts "19" after the sixth digit and
 * appends a check character taken from a weighted digit sum modulo 11, and the result goes out
 * under VerifyConstants.ID18 with the "success" end.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.verify;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

@Logiclet(caption = "修补15位居民身份证号码为18位", 
group = "校验类组件/修补15位居民身份证号码为18位", 
name = "IDComplete", 
level = Level.PLATFORM,
inArgs = {
    @Parameter(caption = "15位身份证号码", 
               name = "id15", 
               required = false, 
               description = "类型:String，需要修补的15位身份证号码")
}, 
outArgs = {
    @Parameter(caption = "18位身份证号码", 
               name = "id18", 
               required = false, 
               description = "类型:String，修补后的18位身份号码")
}, 
out = { @End(name = End.EndType.SUCCESS, caption = "正常") })
public class IDComplete implements ILogiclet {

    @Override
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
        String id15 = null;
        
        try{
            // A non-String value fails the cast and is forwarded to the callback instead of being
            // thrown out of call.
            id15 = (String) inputParams.get(VerifyConstants.ID15);            
        }catch(ClassCastException e){
            callback.handleException(e);
            return;
        }
        
        if (StringConstants.isEmpty(id15)) {
            callback.handleException(new NullPointerException("输入的字符串为空"));
            return;
        }
        
        if (!(id15.length() == 15)) {
            callback.handleException(new RuntimeException("输入的字符串长度不符"));
            return;
        }
        
        String pattern = "[1-9][0-9]{14}";
        
        // Requires digits only and no leading zero, so the parseInt calls in converID15To18 cannot
        // fail for input that reaches them from here.
        if (!id15.matches(pattern)) {
            callback.handleException(new RuntimeException("输入的字符串格式不正确"));
            return;
        }
                
        String id18 = converID15To18(id15);
        
        Map<String, Object> outMap = new HashMap<>();
        
        outMap.put(VerifyConstants.ID18, id18);
        
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outMap);
        lr.setEnd("success");                
        callback.call(lr);          
    }
    
    public String converID15To18(String id15)
    {
        // Indexed by the weighted sum modulo 11, so index 2 yields a lowercase "x", never an
        // uppercase one.
        String[] ValCodeArr = { "1", "0", "x", "9", "8", "7", "6", "5", "4", "3", "2" };
        String[] Wi = { "7", "9", "10", "5", "8", "4", "2", "1", "6", "3", "7", "9", "10", "5", "8", "4", "2" };
        String id18 = "";

        // Builds the 17-character body: characters 0-5, then "19", then characters 6-14 (6 + 2 + 9
        // = 17), which is why the loop below runs to 17.
        String Ai = id15.substring(0, 6) + "19" + id15.substring(6, 15);        
        int totalMulAiWi = 0;
        for (int i = 0; i < 17; i++)
        {
            // Each of the 17 digits is multiplied by the weight at the same position in Wi and
            // added to the running total.
            totalMulAiWi = totalMulAiWi + Integer.parseInt(String.valueOf(Ai.charAt(i))) * Integer.parseInt(Wi[i]);
        }       
        // For example, a sum of 23 gives 23 % 11 = 1, selecting ValCodeArr[1] = "0"; a sum of 13
        // gives 2 and so "x".
        int modValue = totalMulAiWi % 11;
        String strVerifyCode = ValCodeArr[modValue];
        
        id18 = Ai + strVerifyCode;
        
        return id18;
    }

}
