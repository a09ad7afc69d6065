/*
 * Sorts a flat list in place by the natural order of its elements, reversed when sortMode is
 * "descSort", and returns the same list as targetList. A null or empty list and a null or empty
 * sortMode are each reported as IllegalArgumentException through the callback, with no sorting.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.list;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Editor;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Logiclet(caption = "单个List排序", group = "List处理类组件/单个List排序",
        name = "SingleListSort", level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "list数据", name = "listData", required = false,
                        description = "类型:List"),
                @Parameter(caption = "排序方向", name = "sortMode", editor = Editor.COMBO, editorArgs = "ascSort,descSort",
                        required = false)},
        outArgs = {
                @Parameter(caption = "排序后的List", name = "targetList", required = false)},
        out = {
                @End(name = End.EndType.SUCCESS, caption = "成功出口")})
public class SingleListSort implements ILogiclet {

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        List listData = (List) inArgMap.get("listData");
        String sortMode = (String) inArgMap.get("sortMode");
        // The list check comes first, so an empty list is reported as such even when sortMode is
        // also missing.
        if (listData != null && !listData.isEmpty()) {
            if (sortMode == null || sortMode.equals("")) {
                callback.handleException(new IllegalArgumentException("sortMode入参不能为空"));
                return;
            }
            // Any non-empty value other than "descSort" sorts ascending.
            boolean ascSort = !"descSort".equals(sortMode);

            if (ascSort) {
                // Elements must be mutually comparable, for example all Strings or all Integers; a
                // mix makes the sort throw ClassCastException out of call.
                Collections.sort(listData);
            } else {
                // reverseOrder inverts natural order, so [3,1,2] becomes [3,2,1].
                Collections.sort(listData, Collections.reverseOrder());
            }

            Map<String, Object> outArgMap = new HashMap<>();
            // The sorted input list itself is returned.
            outArgMap.put("targetList", listData);
            ProcessResult pr = new ProcessResult("success", outArgMap);
            callback.call(pr);
        } else {
            callback.handleException(new IllegalArgumentException("List不能为空"));
        }
    }
}
