/*
 * Two-way gate that sends the flow to the "true" or "false" end, and the input's runtime type
 * decides the test. An Integer is tested for oddness and a Boolean is taken at its value. Any
 * other input is tested only for being non-null, so a missing input leaves by "false".
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.basic;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;

@Logiclet(caption = "if二态门",
          group = "基础门组件/if二态门",
          name = "DoubleGate",
          level = Level.PLATFORM,
          inArgs = {@Parameter(caption = "入参", name = DoubleGate.PARAMKEY_INPUT, required = false, description = "判断条件，可以是1)Integer类型:判断数字奇偶性；2)Boolean类型:" +
          		"可以输入一个表达式，如3>2或\"\".equals(dm().id)，判断真假；3)其他类型:判断对象是否为空，如varMap().a")},
          outArgs = {},
          out = {@End(name = End.EndType.TRUE, caption = "奇数;真;对象"), @End(name = End.EndType.FALSE, caption = "偶数;假;空")})
public class DoubleGate implements ILogiclet {

    // The input key, shared with the parameter name declared in the annotation.
    public static final String PARAMKEY_INPUT = "input";
    
    @Override
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback){
        Object input = inputParams.get(PARAMKEY_INPUT);
        // Only Integer is tested for parity. A Long 3 or a String "3" falls through to the null
        // check and goes to "true".
        if (input instanceof Integer){
            int i = (Integer) input;
            // The lowest bit marks odd numbers, and this holds for negatives too: -3 & 1 is 1, so
            // "true"; -4 & 1 is 0, so "false".
            if ((i & 1) != 0)
                callback.call(new ProcessResult("true"));
            else
                callback.call(new ProcessResult("false"));
        }else if (input instanceof Boolean){
            if ((Boolean) input)
                callback.call(new ProcessResult("true"));
            else
                callback.call(new ProcessResult("false"));
        }else{
            // Any non-null object, even 0L or an empty string, takes "true".
            if (input != null)
                callback.call(new ProcessResult("true"));
            else
                callback.call(new ProcessResult("false"));
        }
    }
}
