/*
 * Copies each key/value pair of the inMap argument into the current Context's OutArgsBean through
 * put. Unlike the ade variant, a missing inMap counts as an empty map and ends with success. A
 * missing OutArgsBean goes to the exception handler. A null or empty key stops the copy and ends
 * with fail.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.csd;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.OutArgsBean;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Collections;
import java.util.Map;

	/**
	 * 给csd的出参赋值
	 */
	@Logiclet(name = "SignResponseOutArgs", group = "CSD类/给csd的出参赋值", caption = "给csd的出参赋值", out = {
			@End(name = End.EndType.SUCCESS, caption = "赋值成功"),
			@End(name = End.EndType.FAIL, caption = "赋值失败") }, inArgs=
	@Parameter(required = false, name = "inMap", caption = "传入的出参及其value的map"), level = Level.PLATFORM)
		public class SignResponseOutArgs implements ILogiclet {

			@Override
			@SuppressWarnings("unchecked")
			public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
				Map<String, Object> signMap = null;
				try {
					// The catch only covers an inMap value that is not a Map; the types of its
					// keys and values are not checked here.
					signMap = (Map<String, Object>) inArgMap.get("inMap");
				} catch (ClassCastException e) {
					callback.handleException(e);
					return;
				}
				if (signMap == null) {
					// With an empty map nothing is written, but the end is still success as long
					// as the OutArgsBean exists.
					signMap = Collections.emptyMap();
				}
				
				OutArgsBean outArgs = Context.getCurrent().get(OutArgsBean.class);
				if (outArgs == null) {
					callback.handleException(new RuntimeException("获取的OutArgsBean为空"));
					return;
				}
				
				ProcessResult lr = new ProcessResult();
				boolean success = true;

				// Entries are put in the map's iteration order. A bad key stops the loop, so later
				// entries are not written while earlier ones stay in outArgs.
				for (Map.Entry<String, Object> entry : signMap.entrySet()) {
					String key = entry.getKey();
					Object ob = entry.getValue();
							
					if (key != null && key.length() > 0) {
						outArgs.put(key, ob);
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
