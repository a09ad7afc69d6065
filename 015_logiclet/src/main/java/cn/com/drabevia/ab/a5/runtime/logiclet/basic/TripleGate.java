/*
 * Chooses one of three ends by the sign of the integer input: "minus" below zero, "zero" at zero
 * and "positive" above. Any other input is reported through the callback as an error.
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

/**
 * <p>三态门
 * <p/>
 */

@Logiclet(caption = "三态门判断组件", group = "基础门组件/三态门判断组件", name = "TripleGate", level = Level.PLATFORM, inArgs = {
        @Parameter(caption = "入参判断条件", name = TripleGate.PARAMKEY_INPUT, required = false, description = "类型:Integer，判断条件")
}, outArgs = {}, out = {
        @End(name = End.EndType.MINUS, caption = "小于0"),
        @End(name = End.EndType.ZERO, caption = "等于0"),
        @End(name = End.EndType.POSITIVE, caption = "大于0"),
})
public class TripleGate implements ILogiclet {

    public static final String PARAMKEY_INPUT = "input";

    @Override
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
        Object input = inputParams.get(PARAMKEY_INPUT);
        // Only a boxed Integer passes this check. A Long, a numeric String or a missing value goes
        // to the error branch, even though the parameter is not marked required.
        if (input instanceof Integer) {
            int i = (Integer) input;
            // Example: -3 gives "minus", 0 gives "zero" and 7 gives "positive".
            if (i < 0) {
                callback.call(new ProcessResult("minus"));
            } else if (i > 0) {
                callback.call(new ProcessResult("positive"));
            } else {
                callback.call(new ProcessResult("zero"));
            }
        } else {
            // String.valueOf turns a missing input into the message "null".
            callback.handleException(new IllegalArgumentException(String.valueOf(input)));
        }
    }
}
