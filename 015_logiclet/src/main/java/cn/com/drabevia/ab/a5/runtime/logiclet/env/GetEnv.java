/*
 * Reads one operating-system environment variable whose name arrives under envKey and returns its
 * value under envValue. An empty name is logged and sent to callback.handleException. Otherwise
 * System.getenv is called, and a ProcessResult built with "success" carries the value to
 * callback.call.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.env;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 *根据环境变量名获取环境变量值
 */
@Logiclet(name = "GetEnv", caption = "获取环境变量值", group = "环境变量类", level = Level.PLATFORM, description = "根据环境变量名获取环境变量值",
        inArgs = { @Parameter(name = "envKey", caption = "环境变量名", editorArgs = "String") }, 
        outArgs = { @Parameter(name = "envValue", caption = "环境变量值", editorArgs = "String") },
        out = { @End(name = End.EndType.SUCCESS, caption = "成功") })
public class GetEnv implements ILogiclet {
	private final static Log logger = LogFactory.getLog(GetEnv.class);
	// These keys are shared by the annotation's inArgs and outArgs and by the maps read and
	// written in call. Renaming one side alone would break the lookup.
	private final static String ENV_KEY = "envKey";
	private final static String ENV_VALUE = "envValue";

	@Override
	public void call(final Map<String, Object> inArgMap, final Callback<ProcessResult> callback) {
		String envKey = (String) inArgMap.get(ENV_KEY);
		// An empty or missing name is rejected before System.getenv is reached. The return after
		// handleException keeps callback.call from also running.
		if(CommonUtils.isEmpty(envKey)){
			IllegalArgumentException exception = new IllegalArgumentException("入参环境变量名envKey不能为空!");
			logger.error("入参环境变量名envKey不能为空!", exception);
			callback.handleException(exception);
			return;
		}
		// System.getenv returns null for an undefined variable. That null is stored as is, because
		// HashMap accepts null values, so an undefined variable still ends in success.
		String envValue = System.getenv(envKey);
		ProcessResult pr = new ProcessResult("success");
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put(ENV_VALUE, envValue);
		pr.setOutArgMap(outArgMap);
		callback.call(pr);
	}
}
