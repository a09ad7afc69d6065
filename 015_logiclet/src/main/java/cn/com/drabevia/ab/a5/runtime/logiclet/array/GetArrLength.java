/*
 * Reports the element count of a reference array as the int output "length", refusing null and
 * non-array inputs through the callback.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.array;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回数组长度
 *
 */
@Logiclet(caption = "获取数组长度",
    group = "数组处理类组件/获取数组长度",
    name = "GetArrLength",
    level = Level.PLATFORM,
    inArgs = {
              @Parameter(caption = "传入数组", name = "arr", required = false, description = "类型:Object[]，需要统计元素个数的数组")},
    outArgs = {
               @Parameter(caption = "获取数组长度",
                   name = "length",
                   required = false,
                   description = "类型:int，得到的数组元素数目")},
    out = {@End(name = End.EndType.SUCCESS, caption = "执行成功")})
public class GetArrLength implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        Object obj = inArgMap.get("arr");
        // Null is checked before the type test because instanceof is also false for null, and
        // checking it first keeps the two error messages distinct.
        if (obj == null) {
            callback.handleException(new NullPointerException("入参为空"));
            return;
        }
        // String[] and other reference arrays pass this test but primitive arrays do not, so
        // int[]{1,2} is refused while String[]{"a","b"} yields 2.
        if (!(obj instanceof Object[])) {
            callback.handleException(new ClassCastException("入参类型不为数组"));
            return;
        }
        // An empty array gives 0 and still succeeds.
        int length = ((Object[]) obj).length;

        Map<String, Object> outArgMap = new HashMap<String, Object>();
        // The count is autoboxed to Integer in the output map.
        outArgMap.put("length", length);
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
        callback.call(lr);
    }

}
