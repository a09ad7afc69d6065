/*
 * Creates a new empty list and returns it as the "createdList" output argument with the "success"
 * exit. It reads no input and needs no particular call order.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.list;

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

@Logiclet(caption="新建一个List", group = "List处理类组件/新建一个List", name="ListCreate",
        level=Level.PLATFORM, inArgs = {},
    outArgs = @Parameter(caption = "新建的List", name = "createdList", required = false,description="新建的List名，如varMap().list"),
    out = @End(name=End.EndType.SUCCESS,caption="正常结束"))
public class ListCreate implements ILogiclet {
    /**
     * 生成的集合对象
     */
    public static final String CREATED_LIST = "createdList";

    @Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		// Each call creates a separate ArrayList, so two calls never share a list.
		List createdList = new ArrayList<>();
        Map<String, Object> outArgMap = new HashMap<>(); 
        // The key must match the "createdList" output parameter declared in the annotation so the
        // process can bind the result.
        outArgMap.put(CREATED_LIST, createdList);
        // 返回一个结果
        ProcessResult pr = new ProcessResult("success", outArgMap);
        callback.call(pr);
	}

}
