/*
 * Parses a CSV string into a map with CsvUtil and returns it as the output argument result.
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

@Logiclet(caption = "CsvToMap",
          group = "CSV组件/CsvToMap",
          name = "CsvToMap",
          level = Level.PLATFORM,
          inArgs = { @Parameter(caption = "String",
                                name = "csv",
                                required = false,
                                description = "类型:String，输入的v字符串，csv为键值对的格式") },
          outArgs = { @Parameter(caption = "Map", name = "result", required = false, description = "类型:Map") }, out = @End(name = End.EndType.SUCCESS, caption = "成功"))
public class CsvToMap implements ILogiclet {

	public CsvToMap() {
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		// Any exception, including the type check below, is stored with setThrowable instead of
		// being thrown. The end is set to success only after the conversion finishes, and the
		// callback is called once in both cases.
		ProcessResult pr = new ProcessResult();
		try {
			Object csvObj = inArgMap.get("csv");
			// A null or non-String csv fails instanceof and is rejected.
			if (!(csvObj instanceof String)) {
				throw new IllegalArgumentException("CsvToMap组件入参csv必须是字符串");
			}
			String csv = (String) csvObj;

			Map map = CsvUtil.csvToMap(csv);

			Map<String, Object> outArgMap = new HashMap<String, Object>();
			// The map is placed in the output as CsvUtil returned it, under the key declared in
			// outArgs.
			outArgMap.put("result", map);
			pr.setOutArgMap(outArgMap);
			pr.setEnd("success");
		} catch (Exception e) {
			pr.setThrowable(e);
		}
		callback.call(pr);
	}

}
