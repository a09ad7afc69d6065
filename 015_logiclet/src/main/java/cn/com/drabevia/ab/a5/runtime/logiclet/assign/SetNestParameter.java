/*
 * Evaluates the String in "sourceObject" with the expression engine of the current Context. The
 * value the engine returns, of whatever type, goes out under "targetKey" with the "success" end.
 * Bad input and evaluation errors go to callback.handleException and end the call with no result.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.assign;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.expression.IExpressionEngine;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

@Logiclet(
        caption = "解析嵌套表达式",
        group = "赋值类/解析嵌套表达式",
        name = "SetNestParameter",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "源表达式", name = "sourceObject", required = false, description = "类型:String")
        },
        outArgs = {
                @Parameter(caption = "目标键值", name = "targetKey", required = false, description = "类型:String，表达式的运行结果")
        },
        out = {
                @End(name = End.EndType.SUCCESS, caption = "正常结束")
        })
public class SetNestParameter implements ILogiclet {

    public SetNestParameter() {
    }

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String expression = null;
        try {
            // A non-String value fails this cast and reaches the callback as a ClassCastException.
            // A missing key gives null, which the check below handles.
            expression = (String) inArgMap.get("sourceObject");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        if (expression == null) {
            callback.handleException(new NullPointerException("入参为空!"));
            return;
        }
        Object targetKey = null;
        try {
            // The engine is looked up on each call from the Context current at that moment. So the
            // expression is evaluated against whatever that context holds when the logiclet runs.
            IExpressionEngine engine = Context.getCurrent().get(IExpressionEngine.class);
            targetKey = engine.evaluate(expression);
        } catch (Exception e) {
            callback.handleException(e);
            return;
        }

        Map<String, Object> outArgMap = new HashMap<String, Object>();
        // A null result from the engine is still stored under "targetKey" and the call ends with
        // success.
        outArgMap.put("targetKey", targetKey);

        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");

        callback.call(lr);
    }
}
