/*
 * Builds an empty Object array of a requested length: the "length" input may be an Integer or
 * decimal text. It is validated, and the new array is handed to the callback as "createdArray".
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

@Logiclet(caption = "创建Object数组",
    group = "数组处理类组件/创建Object数组",
    name = "ArrayCreate",
    level = Level.PLATFORM,
    inArgs = {
              @Parameter(caption = "数组长度", name = "length", required = false)},
    outArgs = {
              @Parameter(caption = "新建的Object数组", name = "createdArray", required = false)},
    out = {@End(name = End.EndType.SUCCESS, caption = "成功")})
public class ArrayCreate implements ILogiclet {
    @Override
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
        // A missing length arrives as null, which fails both instanceof tests below and is
        // reported as a type error rather than defaulting to zero.
        Object lengthObj = inputParams.get("length");
        int length = 0;
        if (lengthObj instanceof Integer) {
            length = ((Integer) lengthObj).intValue();
        } else if (lengthObj instanceof String) {
            try {
                // The text must be a plain decimal such as "5" or "-2"; " 5" with spaces or "5.0"
                // throws, and the offending value is reported through the callback.
                length = Integer.parseInt((String) lengthObj);
            } catch (NumberFormatException e) {
                callback.handleException(new IllegalArgumentException("ArrayCreate入参格式非法："
                                                                      + lengthObj));
                return;
            }
        } else {
            callback.handleException(new IllegalArgumentException("ArrayCreate入参必须是Integer或字符串"));
            return;
        }

        // A negative size would make the allocation throw, so it is rejected through the callback
        // instead; zero passes and yields an empty array.
        if (length < 0) {
            callback.handleException(new IllegalArgumentException("ArrayCreate入参必须大于等于0"));
            return;
        }
        // Every slot starts null, so "3" yields {null, null, null}.
        Object[] createdArray = new Object[length];

        Map<String, Object> outArgMap = new HashMap<String, Object>();
        outArgMap.put("createdArray", createdArray);

        ProcessResult pr = new ProcessResult("success", outArgMap);
        callback.call(pr);
    }
}
