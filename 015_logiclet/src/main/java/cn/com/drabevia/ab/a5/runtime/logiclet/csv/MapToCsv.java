/*
 * Turns a Map into a CSV string with CsvUtil and returns it under result.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.csv;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.HashMap;
import java.util.Map;

@Logiclet(caption = "MapToCsv",
          group = "CSV组件/MapToCsv",
          name = "MapToCsv",
          level = Level.PLATFORM,
          inArgs = { @Parameter(caption = "Map",
                                name = "map",
                                required = false,
                                description = "类型:Map，需要转换的map") },
          outArgs = @Parameter(caption = "String", name = "result", required = false, description = "类型:String，转换后的字符串"), out = @End(name = End.EndType.SUCCESS, caption = "成功"))
public class MapToCsv implements ILogiclet {

	public MapToCsv() {
	}

	// The raw Map cast is why rawtypes warnings are suppressed, and keys and values reach CsvUtil
	// with whatever types the caller supplied.
	@SuppressWarnings("rawtypes")
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		ProcessResult pr = new ProcessResult();
		try {
			Object mapObj = inArgMap.get("map");
			// Any Map implementation is accepted, while null or any other type raises
			// IllegalArgumentException, which the catch below stores in pr.
			if (!(mapObj instanceof Map)) {
				throw new IllegalArgumentException("MapToCsv组件入参map必须是Map");
			}
			Map map = (Map) mapObj;
			String csv = CsvUtil.mapToCsv(map);

			Map<String, Object> outArgMap = new HashMap<String, Object>();
			outArgMap.put("result", csv);
			pr.setOutArgMap(outArgMap);
			pr.setEnd("success");
		} catch (Exception e) {
			// Caught exceptions end up here, so the caller learns of a failure only through the
			// ProcessResult passed to callback and never through a thrown exception.
			pr.setThrowable(e);
		}
		callback.call(pr);
	}

}
