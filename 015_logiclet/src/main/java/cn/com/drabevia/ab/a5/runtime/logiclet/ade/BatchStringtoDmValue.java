/*
 * Resolves a list of names to their values in the current context's DataModel and returns them as
 * valueList through the success end, which is the only exit.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.ade;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
@Logiclet(caption = "批量根据ade名字获取ade值", deprecated = true, group = "数据字典处理类/赋值取值类/批量根据ade名字获取ade值",
        name = "BatchStringtoDmValue", level = Level.PLATFORM,
        inArgs = {@Parameter(caption = "数据字典名字列表", name = "nameList", required = false, description = "类型:List,数据字典名字列表")},
        outArgs = {@Parameter(caption = "数据字典列表", name = "valueList", required = false, description = "类型:List,数据字典值列表")},
        out = {@End(name = End.EndType.SUCCESS, caption = "成功")})
public class BatchStringtoDmValue implements ILogiclet
{

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback)
    {
        // Precondition: nameList is present and holds Strings, since the loop below calls size on
        // it directly.
        List<String> nameList = (List<String>) inArgMap.get("nameList");
        DataModel dm = Context.getCurrent().get(DataModel.class);
        List<Object> valueList = new ArrayList<Object>();
        // Values are appended in name order, so valueList has the same length and order as
        // nameList; a duplicate name yields its value twice, e.g. [a, b, a] gives [va, vb, va].
        for (int i = 0; i < nameList.size(); i++)
        {
            String name = nameList.get(i);
            // Whatever dm.get returns for an unknown name is added as is, which keeps every
            // position aligned with its name.
            valueList.add(dm.get(name));
        }
        Map<String, Object> outArgMap = new HashMap<String, Object>();
        outArgMap.put("valueList", valueList);
        ProcessResult pr = new ProcessResult("success", outArgMap);
        callback.call(pr);
    }
}
