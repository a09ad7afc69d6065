/*
 * Reads a single entry from the current context's DataModel by name and returns it under value
 * through the success end, which is the only exit declared.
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

import java.util.HashMap;
import java.util.Map;

@Deprecated
@Logiclet(caption = "根据ade名字获取ade值", deprecated = true, group = "数据字典处理类/赋值取值类/根据ade名字获取ade值", name = "StringtoDmValue", level = Level.PLATFORM, inArgs = @Parameter(caption = "数据字典名字", name = "name", required = false, description = "类型:string，数据字典名字"), outArgs = {
		@Parameter(caption = "数据字典的值", name = "value", required = false, description = "类型:string，数据字典的值")

}, out = @End(name = End.EndType.SUCCESS, caption = "cn.com.drabevia.ab.a4.pub.lfc.end1"))
public class StringtoDmValue implements ILogiclet {

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

		// No blank or null check is made; the name is passed straight to dm.get.
		String name = (String) inArgMap.get("name");

		DataModel dm = Context.getCurrent().get(DataModel.class);
		// The value is passed on as the raw Object from the model, with no conversion to String.
		Object value = dm.get(name);
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("value", value);
		// A name with no value still yields success, with value mapped to whatever dm.get
		// returned.
		ProcessResult pr = new ProcessResult("success", outArgMap);
		callback.call(pr);
	}
}
