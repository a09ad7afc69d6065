/*
 * Reads a text file into a list of lines in a given encoding, which defaults to utf-8, and returns
 * it under "result" with the "success" end. When a non-empty splitor is given, each line is
 * further split on that literal text. "result" is then a List<List<String>> instead of a
 * List<String>. Argument type errors, an empty path, a missing file and read errors all go to
 * handleException.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.file;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.logiclet.exception.FileException;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 服务端文件操作组件
 *
 */
@Logiclet(caption = "读取服务端所有行数据", group = "文件操作类组件/服务端文件操作组件/读取服务端所有行数据", level = Level.PLATFORM, name = "ReadServerFileAllLines", inArgs = {
		@Parameter(caption = "文件全路径", name = "filePath", required = false),
		@Parameter(caption = "分隔符,可为空", name = "splitor", required = false),
		@Parameter(caption = "文件编码", name = "encoding", required = false, description = "文件编码,不传的话默认为\"utf-8\"") }, outArgs = {
				@Parameter(caption = "执行结果", name = "result", required = false) }, out = {
						@End(caption = "执行成功", name =  End.EndType.SUCCESS) })
public class ReadServerFileAllLines implements ILogiclet {

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

		String filePath = null;
		String splitor = null;
		String encoding = null;
		try {
			filePath = (String) inArgMap.get("filePath");
			splitor = (String) inArgMap.get("splitor");
			encoding = (String) inArgMap.get("encoding");
		} catch ( ClassCastException e ) {
			callback.handleException(e);
			return;
		}

		// handle empty file path
		if ( StringConstants.isEmpty(filePath) ) {
			callback.handleException(new NullPointerException("文件路径为空"));
			return;
		}

		// handle file not exist
		File file = new File(filePath);
		// A missing file is reported with its absolute path, so a relative filePath shows where it
		// was resolved against the working directory.
		if ( !file.exists() ) {
			callback.handleException(new FileException(FileException.FileExceptionEnum.FILE_IS_NOT_EXISTS, file.getAbsolutePath()));
			return;
		}

		Object result = null;
		List<String> tempList = new ArrayList<String>();
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		// Only a null encoding gets the default. An unknown encoding name reaches
		// InputStreamReader, which throws UnsupportedEncodingException, an IOException that the
		// catch below handles.
		if ( encoding == null ) {
			encoding = "utf-8";
		}

		try {
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis, encoding);
			reader = new BufferedReader(isr);

			String tempLine = "";
			// readLine strips the line terminator and returns null only at end of stream. Content
			// "a\n" therefore gives just ["a"], with no empty last line.
			while ((tempLine = reader.readLine()) != null) {
				tempList.add(tempLine);
			}
		} catch ( FileNotFoundException e ) {
			callback.handleException(e);
			return;
		} catch ( IOException e ) {
			callback.handleException(e);
			return;
		} finally {
			// Each close sits in its own try, so a failure closing one stream still lets the
			// others be closed. The catch blocks swallow the close error.
			try {
				if ( fis != null ) {
					fis.close();
				}
			} catch ( IOException e ) {
				fis = null;
			}

			try {
				if ( isr != null ) {
					isr.close();
				}

			} catch ( IOException e ) {
				isr = null;
			}

			try {
				if ( reader != null ) {
					reader.close();
				}
			} catch ( IOException e ) {
				reader = null;
			}
		}

		result = tempList;

		// An empty splitor is treated like a missing one and leaves result as the plain list of
		// lines.
		if ( splitor != null && !"".equals(splitor) ) {
			result = this.handlerSplitor(tempList, splitor);
		}

		ProcessResult processResult = new ProcessResult();
		Map<String, Object> outMap = new HashMap<String, Object>();
		outMap.put("result", result);
		processResult.setOutArgMap(outMap);
		processResult.setEnd("success");
		callback.call(processResult);
	}

	// Pattern.quote makes the splitor literal, so "|" or "." splits on that character instead of
	// acting as regex syntax. The -1 limit keeps trailing empty fields: "a,b,," split on ","
	// yields [a, b, "", ""]. A line without the splitor yields a one-element list. Each inner list
	// comes from Arrays.asList and is fixed-size, so adding to it throws
	// UnsupportedOperationException.
	private List<List<String>> handlerSplitor(List<String> list, String splitor) {
		List<List<String>> result = new ArrayList<List<String>>();

		for (String temp : list) {
			result.add(Arrays.asList(temp.split(Pattern.quote(splitor), -1)));
		}

		return result;
	}
}
