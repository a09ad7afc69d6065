/*
 * Joins a list or array of strings into one CSV string with CsvUtil and returns it under result.
 * Before that, it copies the input into a String array and checks the type of every element.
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
import java.util.List;
import java.util.Map;

@Logiclet(caption = "StringArrayToCsv",
          group = "CSV组件/StringArrayToCsv",
          name = "StringArrayToCsv",
          level = Level.PLATFORM,
          inArgs = { @Parameter(caption = "String[]或List<String>",
                                name = "stringArray",
                                required = false,
                                description = "类型:String[]或List<String>，传入的字符数组") },
          outArgs = { @Parameter(caption = "String",
                                 name = "result",
                                 required = false,
                                 description = "类型:String，处理后获得的Csv字符串") }, out = @End(name = End.EndType.SUCCESS, caption = "成功"))
public class StringArrayToCsv implements ILogiclet {

	public StringArrayToCsv() {
	}

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		ProcessResult pr = new ProcessResult();
		try {
			Object obj = inArgMap.get("stringArray");
			String[] stringArray = null;
			// A List is copied element by element into a new array of its size, and an empty list
			// gives a zero-length array.
			if (obj instanceof List) {
				List list = (List) obj;
				stringArray = new String[list.size()];
				int i = 0;
				for (Object o : list) {
					// A null element also fails instanceof, so the whole call fails rather than
					// passing null to CsvUtil.
					if (!(o instanceof String)) {
						throw new IllegalArgumentException("StringArrayToCsv入参stringArray必须是String[]或List<String>");
					} else {
						stringArray[i++] = (String) o;
					}
				}
			} else if (obj instanceof Object[]) {
				Object[] array = (Object[]) obj;
				stringArray = new String[array.length];
				int i = 0;
				for (Object o : array) {
					if (!(o instanceof String)) {
						throw new IllegalArgumentException("StringArrayToCsv入参stringArray必须是String[]或List<String>");
					} else {
						stringArray[i++] = (String) o;
					}
				}
			} else {
				// null and any other type, such as a Set, end here.
				throw new IllegalArgumentException("StringArrayToCsv入参stringArray必须是String[]或List<String>");
			}
			String csv = CsvUtil.stringArrayToCsv(stringArray);

			Map<String, Object> outArgMap = new HashMap<String, Object>();
			outArgMap.put("result", csv);
			pr.setOutArgMap(outArgMap);
			pr.setEnd("success");
		} catch (Exception e) {
			// The three argument errors and any CsvUtil failure are all stored in pr, and success
			// is set only when the string was produced.
			pr.setThrowable(e);
		}
		callback.call(pr);
	}

}
