/*
 * Reads a text file line by line in a charset the caller chooses and returns the lines as a
 * List<String> under "lines" with the "success" end. The path is required, and the charset falls
 * back to UTF-8 when it is empty. An empty path or a read failure is logged and passed to
 * handleException. In those cases the method returns without calling cb.call.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.file;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Logiclet(name = "ReadComboHlpFile", caption = "读取服务端hlp文件，返回List", group = "文件操作类组件/服务端文件操作组件/读取服务端hlp文件，返回List", level = Level.PLATFORM, inArgs = {
		@Parameter(name = ReadComboHlpFile.FILE_PATH, caption = "hlp文件路径", required = true, editorArgs = "String", description = "类型：String"),
		@Parameter(name = ReadComboHlpFile.CHARSET, caption = "编码类型(非必输，默认UTF-8)", required = false, editorArgs = "String")}, outArgs = {
		@Parameter(name = ReadComboHlpFile.LINES, caption = "读取hlp文件，返回的List", required = true, editorArgs = "List<String>", description = "类型：List<String>")
}, out = { @End(name = End.EndType.SUCCESS, caption = "成功") })
public class ReadComboHlpFile implements ILogiclet {

	private static final Log logger = LogFactory.getLog(ReadComboHlpFile.class);

	private static final String UTF8_CHARSET = "UTF-8";
	// These constants are the argument keys. The @Logiclet annotation and the map lookups both use
	// them, so the declared parameter names and the lookups stay the same.
	static final String FILE_PATH = "filePath";
	static final String CHARSET = "charset";
	static final String LINES = "lines";

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> cb) {

		// This cast sits outside any try block, so a non-String value throws ClassCastException
		// straight to the caller rather than going through cb.
		String hlpFilePath = (String) inArgMap.get(FILE_PATH);
		if (CommonUtils.isEmpty(hlpFilePath)) {
			IllegalArgumentException exception = new IllegalArgumentException("hlp文件路径为空!");
			logger.error("hlp文件路径为空!", exception);
			cb.handleException(exception);
			return;
		}

		String charset = (String) inArgMap.get(CHARSET);
		if (CommonUtils.isEmpty(charset)) {
			charset = UTF8_CHARSET;
		}

		Path path = Paths.get(hlpFilePath);
		List<String> allLines = new ArrayList<>();
		try {
			// readAllLines holds the whole file in memory and strips line terminators. A byte
			// sequence that is invalid for the charset surfaces as an IOException
			// (MalformedInputException) and takes the error path below.
			allLines = Files.readAllLines(path, Charset.forName(charset));
		} catch (IOException e) {
			IllegalStateException exception = new IllegalStateException("读取hlp文件出错!");
			logger.error("读取hlp文件出错!", exception);
			cb.handleException(exception);
			return;
		}

		// 创建返回值Map
		Map<String, Object> outArgMap = new HashMap<>();
		// The list is stored as readAllLines returned it, with one element per line in file order.
		outArgMap.put(LINES, allLines);

		// 创建ProcessResult对象，返回执行结果
		ProcessResult processResult = new ProcessResult("success");
		processResult.setOutArgMap(outArgMap);

		// 通过回调返回结果
		cb.call(processResult);
	}
}
