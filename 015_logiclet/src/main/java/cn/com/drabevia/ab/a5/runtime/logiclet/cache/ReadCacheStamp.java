/*
 * Reads only the timestamp stored for a cache id, not the cached data. call validates the id with
 * CommonUtils.isNull, asks CacheUtil.readCacheStamp for that id, and returns the string under the
 * output key stamp with the success end. It uses the same pattern as ReadCache: reject, log, then
 * hand the error to the callback.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.cache;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.CacheUtil;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Logiclet(caption = "读取缓存时间戳", group = "缓存操作类", name = "ReadCacheStamp", description = "根据缓存id，读取缓存时间戳", inArgs = @Parameter(caption = "缓存id", name = "id", editorArgs = "String", description = "类型:String"), outArgs = @Parameter(caption = "缓存时间戳", name = "stamp", editorArgs = "String", description = "类型:String"), out = @End(caption = "成功"))
public class ReadCacheStamp implements ILogiclet {

	private static final Log logger = LogFactory.getLog(ReadCacheStamp.class);

	private static final String ID = "id";
	private static final String STAMP = "stamp";

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		// A non-String id fails this cast with ClassCastException, which leaves call instead of
		// going to the callback.
		String id = (String) inArgMap.get(ID);

		if (CommonUtils.isNull(id)) {
			// 入参为空
			IllegalArgumentException exception = new IllegalArgumentException("入参缓存id为空!");
			logger.error("入参缓存id为空!", exception);
			callback.handleException(exception);
			return;
		}

		// A null stamp is passed on as is; no branch treats it as an error.
		String stamp = CacheUtil.readCacheStamp(id);

		ProcessResult pr = new ProcessResult("success");
		// stamp is the outArgs name declared in the annotation.
		pr.put(STAMP, stamp);
		callback.call(pr);
	}

}
