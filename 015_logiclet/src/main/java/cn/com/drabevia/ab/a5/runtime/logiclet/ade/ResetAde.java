/*
 * Resets named entries in the current context's DataModel to an empty string and reports success.
 * A non-List adeList goes to handleException instead, and a null one leaves the model untouched.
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

import java.util.List;
import java.util.Map;

@Deprecated
@Logiclet(caption = "清空ade值", deprecated = true, group = "数据字典处理类/赋值取值类/清空ade值", name = "ResetAde", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "待清空ade集合", name = "adeList", required = false, description = "类型:List,待清空ade集合") }, outArgs = {

		}, out = @End(name = End.EndType.SUCCESS, caption = "重置成功"))
public class ResetAde implements ILogiclet {

	@SuppressWarnings("unchecked")
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

		List<String> adeList = null;

		try {
			// The cast checks only that the value is a List; the exception branch returns without
			// calling callback.call.
			adeList = (List<String>) inArgMap.get("adeList");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		if (adeList != null) {
			DataModel dm = Context.getCurrent().get(DataModel.class);
			// For example, with a = "x" and b unset, [a, b] leaves a as "" and b still null, so no
			// entry is created for a name that had no value.
			for (String adeName : adeList) {
				// only existing values are cleared
				if (dm.get(adeName) != null)
					dm.set(adeName, "");
			}
		}

		ProcessResult lr = new ProcessResult();
		lr.setEnd("success");
		callback.call(lr);
	}
}
