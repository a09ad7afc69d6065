/*
 * Copies each key/value pair of the inMap argument into the current Context's ResponseDataModel
 * through set. If the model is missing, the exception handler is called. A missing inMap ends with
 * fail. A null or empty key stops the copy and ends with fail, but pairs already set stay in the
 * model, so the result depends on the map's iteration order.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.csd;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.ResponseDataModel;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;

/**
 * 给response中的ade赋值
 */
@Logiclet(name = "SignResponseAde", group = "CSD类/给response中的ade赋值", caption = "给response中的ade赋值", out = {
		@End(name = End.EndType.SUCCESS, caption = "赋值成功"),
		@End(name = End.EndType.FAIL, caption = "赋值失败") }, inArgs=
@Parameter(required = false, name = "inMap", caption = "传入的ade及其value的map"), level = Level.PLATFORM)
	public class SignResponseAde implements ILogiclet {

		@Override
		@SuppressWarnings("unchecked")
		public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
			// Catching ClassCastException around the cast only covers a value that is not a Map; a
			// missing inMap stays null and ends with fail below.
			Map<String, Object> signMap = null;
			try {
				signMap = (Map<String, Object>) inArgMap.get("inMap");
			} catch (ClassCastException e) {
				callback.handleException(e);
				return;
			}
			
			// The model is looked up after the cast, so a wrong-typed inMap is reported before a
			// missing model.
			ResponseDataModel rdm = Context.getCurrent().get(ResponseDataModel.class);
			if (rdm == null) {
				callback.handleException(new RuntimeException("获取的RequestDataModel为空"));
				return;
			}
			
			ProcessResult lr = new ProcessResult();
			if (signMap == null) {
				lr.setEnd("fail");
				callback.call(lr);
				return;
			}
			// success drops to false at the first bad key, and the loop stops there.
			boolean success = true;

			for (Map.Entry<String, Object> entry : signMap.entrySet()) {
				String ade = entry.getKey();
				Object value = entry.getValue();
						
				// Null and empty keys both count as invalid; a null value is passed to set as it
				// is.
				if (ade != null && ade.length() > 0) {
					rdm.set(ade, value);
				} else {
					success = false;
					break;
				}
			}

			if (success) {
				lr.setEnd("success");
			} else {
				lr.setEnd("fail");
			}

			callback.call(lr);
		}

	}
