/*
 * Copies the elements of an array into a new ArrayList, returned as "result". int[] values are
 * boxed one by one, and any other input is treated as an Object[].
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.array;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Logiclet(caption = "数组转换为集合",
    group = "数组处理类组件/数组转换为集合",
    name = "ArrayToList",
    level = Level.PLATFORM,
    inArgs = {@Parameter(caption = "输入数组",
                         name = "inArray",
                         required = false,
                         description = "类型:Object[]，需要转换的数组")},
    outArgs = {
               @Parameter(caption = "获得List类型处理结果",
                   name = "result",
                   required = false,
                   description = "类型:List，根据数组转换得到的集合")},
    out = {@End(name = End.EndType.SUCCESS, caption = "执行成功")})
public class ArrayToList implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        Object objs = inArgMap.get("inArray");
        // A missing input is reported through the callback instead of failing later on the cast.
        if (objs == null) {
            callback.handleException(new NullPointerException("输入数组为null"));
            return;
        }
        List<Object> list = new ArrayList<Object>();
        // int[] needs its own loop because a primitive array cannot be cast to Object[]; each int
        // is autoboxed, so {1,2} becomes a list of Integer 1 and 2.
        if (objs instanceof int[]) {
            int[] intArr = (int[]) objs;
            for (int i = 0; i < intArr.length; i++) {
                list.add(intArr[i]);
            }
        } else {
            // This branch covers String[] and other reference arrays; the list holds the same
            // element references, not copies of the elements.
            Object[] objArr = (Object[]) objs;
            for (int i = 0; i < objArr.length; i++) {
                list.add(objArr[i]);
            }
        }

        // The list is newly built, so adding to or removing from it leaves the input array
        // unchanged.
        Map<String, Object> outArgMap = new HashMap<String, Object>();
        outArgMap.put("result", list);
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
        callback.call(lr);
    }

}
