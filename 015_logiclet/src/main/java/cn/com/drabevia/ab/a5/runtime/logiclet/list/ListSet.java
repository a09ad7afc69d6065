/*
 * Replaces list entries at given positions with new values, taken from three lists in the input
 * map. call casts "listData", "indexs" and "datas" and rejects any null or empty one. It also
 * rejects index and data lists of different sizes. Each rejection is an IllegalArgumentException
 * sent to callback.handleException. Then the i-th value is written to the i-th position in order,
 * and the same list is returned as "targetList" with the "success" exit.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.list;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Logiclet(caption="修改List的数据", group = "List处理类组件/修改List的数据", name = "ListSet", level = Level.PLATFORM,
                inArgs = {
                    @Parameter(caption = "list数据", name = "listData", required = false, description="类型:List"),
                    @Parameter(caption = "修改数据的位置", name = "indexs", required = false, description="类型:List"),
                    @Parameter(caption = "修改的新数据", name = "datas", required = false, description="类型:List")
                },
                outArgs = {
                    @Parameter(caption = "修改后的List", name = "targetList",required = false)
                },
                out = @End(caption = "成功出口", name = End.EndType.SUCCESS))
public class ListSet implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        // The casts are not checked, and Java type erasure means the element types are not checked
        // either.
        List<Object> listData = (List<Object>) inArgMap.get("listData");
        List<Integer> indexs = (List<Integer>) inArgMap.get("indexs");
        List<Object> datas = (List<Object>) inArgMap.get("datas");

        // A list must have at least one entry, because an empty list has no valid positions.
        if (listData == null || listData.isEmpty()) {
            callback.handleException(new IllegalArgumentException("List不能为空"));
            return;
        }
        if (indexs == null || indexs.isEmpty()) {
            callback.handleException(new IllegalArgumentException("更新位置集合不能为空"));
            return;
        }
        if (datas == null || datas.isEmpty()) {
            callback.handleException(new IllegalArgumentException("更新的数据集合不能为空"));
            return;
        }
        // Positions and values are paired by their own index, so the two lists must have the same
        // length.
        if (indexs.size() != datas.size()) {
            callback.handleException(new IllegalArgumentException("更新的位置和数据数量对不上"));
            return;
        }
        // Example: listData [a, b, c], indexs [2, 0] and datas [x, y] give [y, b, x]. If a
        // position repeats, the later value wins.
        for (int i = 0; i < indexs.size(); i++) {
            // set never grows the list. A position outside 0 to size-1 throws
            // IndexOutOfBoundsException out of call, and the positions already written before it
            // stay changed. A null position fails when it is unboxed.
            listData.set(indexs.get(i), datas.get(i));
        }
        Map<String, Object> outArgMap = new HashMap<String, Object>();
        // The list returned is the input list itself, now changed, not a copy.
        outArgMap.put("targetList", listData);
        // 返回一个结果
        ProcessResult pr = new ProcessResult("success", outArgMap);
        callback.call(pr);
    }
}
