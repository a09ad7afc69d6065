/*
 * Cache-reading step. call takes the id from the input map and rejects it when CommonUtils.isNull
 * says so. Otherwise it fetches the value with CacheUtil.readCache and returns it under the output
 * key data with the success end. It pairs with LoadCache, which passes the same kind of id to
 * CacheUtil.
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

@Logiclet(caption = "读缓存", group = "缓存操作类", name = "ReadCache", description = "读取缓存,需要传入缓存id", inArgs = @Parameter(caption = "缓存id", name = "id", editorArgs = "String", description = "类型:String"), outArgs = @Parameter(caption = "缓存数据", name = "data", editorArgs = "Object", description = "类型:Object"), out = @End(caption = "成功"))
public class ReadCache implements ILogiclet {

	private static final Log logger = LogFactory.getLog(ReadCache.class);

	private static final String ID = "id";
	private static final String DATA = "data";

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String id = (String) inArgMap.get(ID);

		// The check goes through CommonUtils.isNull rather than LoadCache's plain null test; on
		// rejection nothing is read.
		if (CommonUtils.isNull(id)) {
			// 入参为空
			IllegalArgumentException exception = new IllegalArgumentException("入参缓存id为空!");
			logger.error("入参缓存id为空!", exception);
			callback.handleException(exception);
			return;
		}

		// Whatever readCache returns, including null, goes into the result unchanged; there is no
		// missing-entry branch.
		Object data = CacheUtil.readCache(id);

		ProcessResult pr = new ProcessResult("success");
		// The key data matches the outArgs name in the annotation.
		pr.put(DATA, data);
		callback.call(pr);
	}
}
