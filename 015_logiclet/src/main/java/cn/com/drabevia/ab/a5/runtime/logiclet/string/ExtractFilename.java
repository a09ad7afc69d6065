/*
 * Takes a file path from the input map, turns backslashes into slashes, keeps the last path
 * segment and, unless retainSuffix asks otherwise, cuts it at its last dot before reporting it as
 * filename through the success end. A wrong argument type or an empty path goes to the callback's
 * exception handler instead of an end.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

@Logiclet(name = "ExtractFilename", caption = "根据全路径提取文件名",
group = "字符串处理类组件/字符串处理/根据全路径提取文件名",
inArgs = { @Parameter(name = "retainSuffix", caption = "是否保留后缀", required = false, description = "类型:String,可选择\"true\"或\"false\"") ,
		@Parameter(name = "path", caption = "文件全路径", required = false, description = "类型:String,请选择自己的文件路径")},
		outArgs = { @Parameter(name = "filename", caption = "文件名", required = false, description = "类型:String")  },
		out = {@End(name = End.EndType.SUCCESS, caption = "正常结束")},
		level = Level.PLATFORM)
public class ExtractFilename implements ILogiclet {

	private static final String PATH = "path";

	private static final String RETAIN_SUFFIX = "retainSuffix";

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String path = null;
		String suffix = null;

		try {
			path = (String) inArgMap.get(PATH);
			suffix = (String) inArgMap.get(RETAIN_SUFFIX);
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		if (StringConstants.isEmpty(path)) {
			callback.handleException(new NullPointerException("入参路径为空"));
			return;
		}

		// Only the exact lowercase string "true" keeps the suffix; null, "TRUE" or anything else
		// strips it.
		boolean retainSuffix = "true".equals(suffix);

		// windows文件路径分隔符统一转换为/
		path = path.replaceAll("\\\\", "/");
		// After the backslash swap, "C:\dir\a.txt" reads "C:/dir/a.txt" and splits into C:, dir
		// and a.txt; split drops trailing empty pieces, so "a/b/" yields b.
		String[] temp = path.split("/");
		String filename = temp[temp.length - 1];
		if (!retainSuffix) {
			// lastIndexOf removes only the final extension: "a.tar.gz" gives "a.tar", and a name
			// with no dot is kept whole.
			int dotIndex = filename.lastIndexOf(".");
			if (dotIndex >= 0) {
				filename = filename.substring(0, dotIndex);
			}
		}

		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("filename", filename);
		ProcessResult pr = new ProcessResult("success", outArgMap);
		callback.call(pr);
	}

}
