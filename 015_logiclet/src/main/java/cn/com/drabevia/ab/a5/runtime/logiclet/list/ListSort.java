/*
 * Sorts a list of rows in place by the value each row holds at one column, ascending unless
 * sortMode is "descSort". call first checks every row: each must be a List whose size exceeds
 * index, or it reports an IllegalArgumentException through the callback and stops before sorting.
 * It then sorts with a comparator that reads element index of each row, and returns the same, now
 * reordered, list as targetList on the success end.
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Logiclet(caption = "List数据排序", group = "List处理类组件/List数据排序",
        name = "ListSort", level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "List数据", name = "listData", required = false,
                        description = "类型:List<String[]>，嵌套表示形式须将String[]的{}改成[]"),
                @Parameter(caption = "排序位置", name = "index", required = false,
                        description = "类型:Integer，index决定循环条件i<=index，将list.get(i)与list.get(i+1)进行循环比较，循环从i=0开始，到下标i=index。"),
                @Parameter(caption = "排序方式", name = "sortMode", editor = Editor.COMBO, editorArgs = "ascSort,descSort",
                        required = false, description = "类型:String，可选择\"descSort\"降序 或 \"ascSort\"升序。")},
        outArgs = {
                @Parameter(caption = "排序后的数据", name = "targetList", required = false,
                        description = "类型:List<String[]>")},
        out = {
                @End(name = End.EndType.SUCCESS, caption = "成功")})
public class ListSort implements ILogiclet {

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        final List listData = (List) inArgMap.get("listData");
        final int index = (Integer) inArgMap.get("index");
        String sortMode = (String) inArgMap.get("sortMode");
        // Any sortMode other than "descSort", including null, means ascending.
        final boolean ascSort = !"descSort".equals(sortMode);
        //错误判断
        for (Object arrItems : listData) {
            if (arrItems instanceof List) {
                // index must be a valid position in every row; with index 2, a row of three
                // entries passes and a row of two fails.
                if (index >= 0 && index < ((List) arrItems).size()) {
                    continue;
                }
                callback.handleException(new IllegalArgumentException("ListSort入参index超过listData子list长度"));
                return;
            }
            callback.handleException(new IllegalArgumentException("ListSort入参listData类型错误"));
            return;
        }
        // Collections.sort reorders listData itself and is stable, so rows with equal keys keep
        // their relative order; an empty list passes the check and comes back unchanged.
        Collections.sort(listData, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                List l1 = (List) o1;
                List l2 = (List) o2;
                Object subO1 = l1.get(index);
                Object subO2 = l2.get(index);
                //同时是Comparable<？>类型的子类时，可以直接使用compareTo()，否则视为字符串类型比较。
                if (subO1 instanceof Comparable && subO2 instanceof Comparable) {
                    // Negating the result flips the order for descending. Strings compare
                    // lexicographically here, so "10" sorts before "9"; with index 0 ascending,
                    // [["b"],["a"]] becomes [["a"],["b"]].
                    int result = ((Comparable) subO1).compareTo(subO2);
                    return ascSort ? result : -result;
                } else {
                    // Values that are not both Comparable are compared by their toString() text.
                    return subO1.toString().compareTo(subO2.toString());
                }
            }
        });
        Map<String, Object> outArgMap = new HashMap<String, Object>();
        // The output holds the input list object itself, not a copy.
        outArgMap.put("targetList", listData);
        ProcessResult pr = new ProcessResult("success", outArgMap);
        callback.call(pr);
    }
}
