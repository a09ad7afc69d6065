/*
 * Stores one value under a named entry of the current context's DataModel. It chooses the fail end
 * when the name is null or blank, and the success end after the write.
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

import java.util.Map;

@Deprecated
@Logiclet(caption = "给ade赋值", deprecated = true, group = "数据字典处理类/赋值取值类/给ade赋值", name = "SignAde", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "要被赋值的ADE", name = "ade", required = false, description = "类型:string，要被赋值的ADE"),
		@Parameter(caption = "ADE的值", name = "value", required = false, description = "类型:string，ADE的值") }, outArgs = {

		}, out = { @End(name = End.EndType.SUCCESS, caption = "赋值成功"), @End(name = End.EndType.FAIL, caption = "赋值失败") })
public class SignAde implements ILogiclet {

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

		// The value is taken as any Object and stored unchanged, so null or non-string values are
		// written too.
		Object value = inArgMap.get("value");

		String adeName = (String) inArgMap.get("ade");

		DataModel dm = Context.getCurrent().get(DataModel.class);
		ProcessResult lr = new ProcessResult();
		
		// Trimming means a name made only of spaces, such as "  ", counts as blank and goes to
		// fail without touching the model.
		if(adeName != null && adeName.trim().length() > 0){
			dm.set(adeName, value);
			lr.setEnd("success");
		}else{
			lr.setEnd("fail");
		}

		// Both branches reach this single callback call, so exactly one result is sent.
		callback.call(lr);
	}
}
