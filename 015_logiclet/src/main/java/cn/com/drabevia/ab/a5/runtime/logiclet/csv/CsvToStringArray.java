/*
 * Splits a CSV string into a String array with CsvUtil and returns it under result.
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

@Logiclet(caption = "CsvToStringArray",
          group = "CSV组件/CsvToStringArray",
          name = "CsvToStringArray",
          level = Level.PLATFORM,
          inArgs = { @Parameter(caption = "String",
                                name = "csv",
                                required = false,
                                description = "类型:String，Csv字符串") },
          outArgs = { @Parameter(caption = "String[]", name = "result", required = false, description = "类型:string[]") }, out = @End(name = End.EndType.SUCCESS, caption = "成功"))
public class CsvToStringArray implements ILogiclet {

	public CsvToStringArray() {
	}

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		// A single ProcessResult carries either the output map with end success or the caught
		// exception, and the callback.call at the end runs on both paths.
		ProcessResult pr = new ProcessResult();
		try {
			Object csvObj = inArgMap.get("csv");
			// null fails instanceof, so an absent csv argument becomes an IllegalArgumentException
			// that is stored in pr rather than thrown.
			if (!(csvObj instanceof String)) {
				throw new IllegalArgumentException("CsvToStringArray组件入参csv必须是字符串");
			}
			String csv = (String) csvObj;
			String[] array = CsvUtil.csvToStringArray(csv);

			Map<String, Object> outArgMap = new HashMap<String, Object>();
			outArgMap.put("result", array);
			pr.setOutArgMap(outArgMap);
			// setEnd comes after setOutArgMap, so if CsvUtil fails, neither the output nor the
			// success end is set.
			pr.setEnd("success");
		} catch (Exception e) {
			pr.setThrowable(e);
		}
		callback.call(pr);
	}

}
