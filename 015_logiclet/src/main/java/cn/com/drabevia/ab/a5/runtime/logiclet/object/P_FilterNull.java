/*
 * Replaces null entries in a list, at any nesting depth, with a chosen string. The call method
 * validates the inputs and walks the top-level list, handing each nested list to the static
 * filterNull, which recurses the same way. Both edit the lists in place, so the "resource" output
 * is the same list object that was passed in.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.object;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Description: 将空值数据转换成指定字符串
 */

@Logiclet(name = "P_FilterNull", caption = "过滤容器结果Null信息", group = "对象操作类组件", level = Level.PLATFORM, description = "将Null或者List中的Null转换成指定字符串", inArgs = { @Parameter(name = "resource", caption = "源数据", editorArgs = "List<Object>"), @Parameter(name = "result", caption = "指定字符串", editorArgs = "String") }, outArgs = {
		@Parameter(name = "resource", caption = "转换后的数据", editorArgs = "List<Object>") }, out = { @End(name = End.EndType.SUCCESS, caption = "成功"),
		@End(name = End.EndType.FAIL, caption = "失败") })
public class P_FilterNull implements ILogiclet {

	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {

		List<Object> resource = (List<Object>) inputParams.get(RESOURCE);
		String result = (String) inputParams.get(RESULT);

		Map<String, Object> outMap = new HashMap<String, Object>();
		ProcessResult lr = new ProcessResult();
		// A missing replacement string defaults to empty, so nulls become "".
		if (result == null) {
			result = "";
		}

		// A null or empty source is reported as an exception and no result is delivered.
		if (resource == null || resource.isEmpty()) {
			callback.handleException(new NullPointerException("输入参数源数据参数非法，为null"));
			return;
		}
		
		List<Object> listitem = null;

		int len = resource.size();
		// The list must support set; for example, ["a", null, [null, "b"]] with "-" becomes ["a",
		// "-", ["-", "b"]], and items that are neither null nor lists are left unchanged.
		for (int i = 0; i < len; i++) {
			Object item = resource.get(i);
			if (item == null) {
				resource.set(i, result);
			} else if (item instanceof List) {
				listitem = (List<Object>) item;
				resource.set(i, filterNull(listitem, result));
			}
		}

		outMap.put(RESOURCE, resource);

		lr.setOutArgMap(outMap);
		lr.setEnd("success");

		callback.call(lr);
	}

	public static final String RESOURCE = "resource";
	public static final String RESULT = "result";

	private static final Log logger = LogFactory.getLog(P_FilterNull.class);

	public static List<Object> filterNull(List<Object> resource, String result) {
		List<Object> listitem = null;
		if (result == null) {
			result = "";
		}

		// An empty nested list returns null here, so the slot that held it becomes null rather
		// than the replacement string.
		if (resource.isEmpty()) {
			logger.info("输入参数源数据参数非法，为null");
			return null;
		}

		int len = resource.size();
		for (int i = 0; i < len; i++) {
			Object item = resource.get(i);
			if (item == null) {
				resource.set(i, result);
			} else if (item instanceof List) {
				listitem = (List<Object>) item;
				resource.set(i, filterNull(listitem, result));
			}
		}

		return resource;
	}
}
