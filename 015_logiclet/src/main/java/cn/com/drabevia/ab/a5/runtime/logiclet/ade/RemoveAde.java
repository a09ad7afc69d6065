/*
 * Clears named entries in the current context's DataModel by setting each one to null. It then
 * takes the success end, unless the input cannot be read as a list.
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
@Logiclet(caption = "将ade从dm中移除", deprecated = true, group = "数据字典处理类/赋值取值类/将ade从dm中移除", name = "RemoveAde", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "待移除ade集合", name = "adeList", required = false, description = "类型:list，待移除ade集合") }, outArgs = {

		}, out = @End(name = End.EndType.SUCCESS, caption = "移除成功"))
public class RemoveAde implements ILogiclet {

	@SuppressWarnings("unchecked")
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

		List<String> adeList = null;

		try {
			// Only a value that is not a List fails this cast; it goes to handleException, and no
			// ProcessResult is sent.
			adeList = (List<String>) inArgMap.get("adeList");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		// A missing or null adeList is not an error: nothing is changed and success is still
		// reported.
		if (adeList != null) {
			DataModel dm = Context.getCurrent().get(DataModel.class);
			for (String adeName : adeList) {
				// Unlike ResetAde, every listed name is set to null whatever its current value,
				// including names that had no value.
				dm.set(adeName, null);
			}
		}

		ProcessResult lr = new ProcessResult();
		lr.setEnd("success");
		callback.call(lr);
	}
}
