/*
 * Turns table rows back into maps: each row, given either as a List of strings or as an Object
 * array, becomes a map from keys.get(j) to the row's j-th cell. call first checks that list and
 * keys are present. An empty list returns an empty resultList at once. Otherwise call picks the
 * row form from the first row and rejects duplicate keys and any row whose length differs from the
 * key count. It then reports the maps under "resultList" with end "success". The chosen row form
 * is kept in the listType field between these steps.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.transform;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Logiclet(caption = "ListList转化为ListMap,循环打印的数据赋值",
        group = "数据转换类/表格数据转换/ListList转化为ListMap,循环打印的数据赋值",
        name = "ListListToListMap",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "顺序List,作为Map的value值", name = "list", required = false,
                        description = "类型：List<List<String>>  or  List<String[]>"),
                @Parameter(caption = "顺序List,作为Map的Key值", name = "keys", required = false,
                        description = "类型：List<String>"),
        },
        outArgs = @Parameter(caption = "转化为List<Map>结构", name = "resultList", required = false,
                description = "类型：List<Map<String,String>>"),
        out = @End(name = End.EndType.SUCCESS, caption = "执行成功")
)

public class ListListToListMap implements ILogiclet {
    // Row form for the current call: 1 for List rows, 2 for array rows, 0 before any non-empty
    // call. As an instance field, it keeps its value from one call until the type check of the
    // next non-empty call sets it again.
    private int listType = 0;

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        Object dbListObject = inArgMap.get("list");
        Object keysObject = inArgMap.get("keys");
        List<Map<String, String>> result = new ArrayList<>();
        // Checked before the casts, so a missing input is reported with the class name as the
        // message rather than as a cast failure.
        if (dbListObject == null || keysObject == null) {
            callback.handleException(new IllegalArgumentException(this.getClass().getName()));
            return;
        }
        List<Object> dbList = null;
        List<String> keys = null;
        try {
            dbList = (List<Object>) dbListObject;
            keys = (List<String>) keysObject;
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        // An empty list succeeds with an empty resultList before the keys are checked, so
        // duplicate keys are not reported when there are no rows.
        if (dbList == null || dbList.size() == 0) {
            Map<String, Object> outArgMap = new HashMap<String, Object>();
            outArgMap.put("resultList", result);
            ProcessResult lr = new ProcessResult();
            lr.setOutArgMap(outArgMap);
            lr.setEnd("success");
            callback.call(lr);
            return;
        }
        // Only the first row decides the form; every later row is cast to that same form.
        if (dbList.get(0) instanceof List) {
            listType = 1;
        } else if (dbList.get(0) instanceof Object[]) {
            listType = 2;
        } else {
            callback.handleException(new ClassCastException("参数类型不为List<List<String>>或者List<String[]>"));
            return;
        }
        // Duplicate keys would let a later cell overwrite an earlier one in the row map, so they
        // are refused. Example: keys [a, b, a] give a set of size 2 against a list of size 3.
        if (!checkKeys(keys)) {
            callback.handleException(new Exception("keys有重复的值"));
            return;
        }
        for (int i = 0; i < dbList.size(); i++) {
            Map<String, String> al = new HashMap<String, String>();
            if (listType == 1) {
                int listSize = ((List<String>) dbList.get(i)).size();
                // A row one cell shorter or longer than keys fails the whole call, and rows
                // already converted are discarded.
                if (keys.size() != listSize) {
                    callback.handleException(new Exception("List的长度和keys不一致"));
                    return;
                }
            } else {
                int listSize = ((Object[]) dbList.get(i)).length;
                if (keys.size() != listSize) {
                    callback.handleException(new Exception("List的长度和keys不一致"));
                    return;
                }
            }
            for (int j = 0; j < keys.size(); j++) {
                try {
                    if (listType == 1) {
                        String value = ((List<String>) dbList.get(i)).get(j);
                        // A null cell is stored as an empty string.
                        al.put(keys.get(j), value == null ? "" : value);
                    } else {
                        // Null array cells become empty strings, as list cells do.
                        Object cell = ((Object[]) dbList.get(i))[j];
                        // Non-string cells become text through string concatenation, so an Integer
                        // 5 becomes "5".
                        String value = cell == null ? null : cell + "";
                        al.put(keys.get(j), value == null ? "" : value.toString());
                    }
                } catch (Exception e) {
                    callback.handleException(e);
                    return;
                }
            }
            result.add(al);
        }
        Map<String, Object> outArgMap = new HashMap<String, Object>();
        outArgMap.put("resultList", result);

        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
        callback.call(lr);
    }

    // Returns true when keys has no repeated value, by comparing the list size with the size of a
    // HashSet built from it.
    private boolean checkKeys(List<String> keys) {
        Set<String> keySet = new HashSet<String>();
        keySet.addAll(keys);
        return keySet.size() == keys.size();
    }
}
