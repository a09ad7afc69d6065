/*
 * Puts the value under "sourceObject", unchanged, into the output map under "targetKey" and ends
 * with "success"; no exception is ever reported through the callback.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.assign;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

@Logiclet(
        caption = "设置参数",
        group = "赋值类/设置参数",
        name = "SetParameter",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "源对象值", name = "sourceObject", required = false, description = "类型:Object")
        },
        outArgs = {@Parameter(caption = "目标键值", name = "targetKey", required = false, description = "类型:String")},
        out = {
                @End(name = End.EndType.SUCCESS, caption = "正常结束")
        })
public class SetParameter implements ILogiclet {
    // These keys equal the input and output parameter names declared in the @Logiclet annotation
    // above.
    public static final String SOURCE_OBJECT = "sourceObject";
    public static final String TARGET_KEY = "targetKey";

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        // The value is neither copied nor converted, so the output refers to the same object. A
        // missing key stores null under "targetKey".
        Object sourceObject = inArgMap.get(SOURCE_OBJECT);
        Map<String, Object> outArgMap = new HashMap<>();
        outArgMap.put(TARGET_KEY, sourceObject);
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
        callback.call(lr);
    }
}
