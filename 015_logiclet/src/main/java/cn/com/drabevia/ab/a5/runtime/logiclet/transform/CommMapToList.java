/*
 * Turns a list of maps into rows for loading a table: each map becomes one row whose cells are
 * looked up by the keys in keyList, in that order. call reads both inputs from inArgMap and
 * reports a wrong type or a missing input through callback.handleException, then returns.
 * Otherwise it hands callback.call a ProcessResult with end "success" and the rows under
 * "resultList".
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

@Logiclet(caption = "基于Json报文通讯处理返回表格数据",
        group = "数据转换类/表格数据转换/基于Json报文通讯处理返回表格数据",
        name = "CommMapToList",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "通讯返回表格数据", name = "commList", required = false,
                        description = "类型:list<map>，通讯返回表格数据"),
                @Parameter(caption = "顺序Keys用于解析每条Map数据", name = "keyList", required = false,
                        description = "类型:list，顺序Keys用于解析每条Map数据")
        },
        outArgs = @Parameter(caption = "转换为数加载数据结构", name = "resultList", required = false,
                description = "类型:List<List>，转换为数加载数据结构"),
        out = @End(name = End.EndType.SUCCESS, caption = "执行成功")
)

public class CommMapToList implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        List<List<String>> result = new ArrayList<>();
        List<String> keyList = null;
        List<Map<String, String>> commList = null;
        try {
            // A value that is not a List makes this cast fail and is reported as a type error; the
            // cast does not check element types.
            keyList = (List<String>) inArgMap.get("keyList");
            commList = (List<Map<String, String>>) inArgMap.get("commList");
        } catch (ClassCastException e) {
            callback.handleException(new ClassCastException("类型转换异常"));
            return;
        }
        // A key absent from inArgMap also yields null here, so both inputs must be present for the
        // call to go on.
        if (keyList == null || commList == null) {
            callback.handleException(new NullPointerException("入参为空"));
            return;
        }
        // Row count follows commList and column count follows keyList; a key that a map lacks
        // gives a null cell. Example: keyList [id, name] and commList [{id=1, name=a}, {id=2}]
        // give [[1, a], [2, null]]. An empty commList gives an empty result that is still reported
        // as success.
        for (int i = 0; i < commList.size(); i++) {
            List<String> list = new ArrayList<>();
            for (int j = 0; j < keyList.size(); j++) {
                list.add(commList.get(i).get(keyList.get(j)));
            }
            result.add(list);
        }
        Map<String, Object> outArgMap = new HashMap<>();
        outArgMap.put("resultList", result);

        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
        callback.call(lr);
    }
}
