/*
 * Cache-writing step for the process engine. call reads id, stamp and data from the input map and
 * rejects the call if any of them is null. Otherwise it passes all three to CacheUtil.loadCache
 * and reports the success end with no output values. A rejected call is logged, handed to
 * callback.handleException and returned from, so callback.call is not reached.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.cache;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.CacheUtil;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Logiclet(caption = "写缓存", group = "缓存操作类", name = "LoadCache", description = "加载缓存,需要传入缓存id、缓存时间戳、缓存数据", inArgs = {
		@Parameter(caption = "缓存id", name = "id", editorArgs = "String", description = "类型:String"),
		@Parameter(caption = "时间戳", name = "stamp", editorArgs = "String", description = "类型:String"),
		@Parameter(caption = "缓存数据", name = "data", editorArgs = "Object", description = "类型:Object") }, outArgs = {}, out = @End(caption = "成功"))
public class LoadCache implements ILogiclet {

	private static final Log logger = LogFactory.getLog(LoadCache.class);

	// These keys repeat the inArgs names declared in the annotation above.
	private static final String ID = "id";
	private static final String STAMP = "stamp";
	private static final String DATA = "data";

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		// The casts run before the null check, so a non-String id or stamp throws
		// ClassCastException out of call rather than reaching the callback.
		String id = (String) inArgMap.get(ID);
		String stamp = (String) inArgMap.get(STAMP);
		Object data = inArgMap.get(DATA);

		// Only null is rejected here; an empty id or stamp string still goes through to CacheUtil.
		if (id == null || stamp == null || data == null) {
			// 入参为空
			IllegalArgumentException exception = new IllegalArgumentException("入参为空!");
			logger.error("入参为空!", exception);
			callback.handleException(exception);
			return;
		}

		CacheUtil.loadCache(id, stamp, data);

		ProcessResult pr = new ProcessResult("success");
		callback.call(pr);
	}
}
