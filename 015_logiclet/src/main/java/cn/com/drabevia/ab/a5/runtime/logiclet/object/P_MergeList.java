/*
 * Flattens a list of lists into a caller-supplied target list. The call method checks that srcList
 * is a non-empty list whose elements are all Lists and appends each inner list's items to tarList
 * in order. It ends at "success" with no output arguments, so the merged data is visible only
 * through the tarList object the caller passed in.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.object;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.List;
import java.util.Map;

/**
 * @Description:将多个列表合并为一个列表
 * 
 */
@Logiclet(name = "P_MergeList", caption = "List合并", group = "对象操作类组件", level = Level.PLATFORM, description = "将多个List合并为一个List，入参中的每一个元素都应该是List", inArgs = {
		@Parameter(name = "srcList", caption = "需要合并的List", editorArgs = "List<Object>"),
		@Parameter(name = "tarList", caption = "合并后的List", editorArgs = "List<Object>") }, outArgs = {}, out = {
				@End(name = End.EndType.SUCCESS, caption = "成功"),
				@End(name = End.EndType.FAIL, caption = "失败") })
public class P_MergeList implements ILogiclet {

	@Override
	@SuppressWarnings("unchecked")
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {

		List<Object> srcList = (List<Object>) inputParams.get(SRCLIST);
		List<Object> tarList = (List<Object>) inputParams.get(TARLIST);

		ProcessResult lr = new ProcessResult();

		if (srcList == null || !(srcList instanceof List) || srcList.isEmpty()) {
			callback.handleException(new NullPointerException("入参要合并的变量名称参数非法，为Null或不为List"));
			return;
		} else {
			int srcListLen = srcList.size();
			for (int i = 0; i < srcListLen; i++) {

				// Checked per element while appending, so if a later element is not a List, items
				// from earlier elements are already in tarList when the exception is reported.
				if (!(srcList.get(i) instanceof List)) {
					callback.handleException(new IllegalArgumentException("入参要合并的元素不为JavaList"));
					return;
				}

				// For example, srcList [[1, 2], [3]] with tarList [0] leaves tarList as [0, 1, 2,
				// 3].
				for (Object listitem : (List<Object>) srcList.get(i)) {
					tarList.add(listitem);
				}
			}
		}

		lr.setEnd("success");
		callback.call(lr);
	}

	public static final String SRCLIST = "srcList";
	public static final String TARLIST = "tarList";

}
