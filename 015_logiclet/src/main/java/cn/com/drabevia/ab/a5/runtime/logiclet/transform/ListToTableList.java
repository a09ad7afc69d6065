/*
 * Builds table rows from a list of maps: for each map it reads the value of every key in keys, in
 * key order, and collects those texts as one row. call rejects a missing input or a non-List input
 * through callback.handleException. Otherwise it reports the rows under "resultList" with end
 * "success".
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
import java.util.List;
import java.util.Map;

@Logiclet(caption = "将通讯返回数据转换为表格数据",
        group = "数据转换类/表格数据转换/将通讯返回数据转换为表格数据",
        name = "ListToTableList",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "通讯返回表格数据", name = "list", required = false,
                        description = "类型:list<map>，通讯返回表格数据"),
                @Parameter(caption = "需要从Map中取值的所有字段key", name = "keys", required = false,
                        description = "类型:List<String>")
        },
        outArgs = @Parameter(caption = "转换为可直接初始化表格数据", name = "resultList", required = false,
                description = "类型:List<String[]>，转换为可直接初始化表格数据"),
        out = @End(name = End.EndType.SUCCESS, caption = "执行成功")
)

public class ListToTableList implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        Object dbListObject = inArgMap.get("list");
        Object keysObject = inArgMap.get("keys");
        // Missing inputs are reported with the class name as the exception message.
        if (dbListObject == null || keysObject == null) {
            callback.handleException(new IllegalArgumentException(this.getClass().getName()));
            return;
        }
        List<Map> dbList = null;
        List<String> keys = null;
        try {
            // These casts only check that each input is a List; each element is cast to Map later,
            // when its row is read.
            dbList = (List<Map>) dbListObject;
            keys = (List<String>) keysObject;
        } catch (ClassCastException e) {
            callback.handleException(new ClassCastException("参数类型不为List"));
            return;
        }
        List<List> result = new ArrayList<>();
        // Column order follows keys, so every row has the same layout. Example: keys [id, name]
        // and list [{id=7}] give [[7, ""]]. An empty list gives an empty result; an empty keys
        // list gives one empty row per map.
        for (int i = 0; i < dbList.size(); i++) {
            ArrayList<String> al = new ArrayList<String>();
            for (String key : keys) {
                Object value = dbList.get(i).get(key);
                // A key that is absent or mapped to null becomes an empty string; any other value
                // becomes text through toString.
                al.add(value == null ? "" : value.toString());
            }
            result.add(al);
        }
        Map<String, Object> outArgMap = new HashMap<>();
        outArgMap.put("resultList", result);
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
        callback.call(lr);
    }
}
