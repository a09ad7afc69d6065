/*
 * Parses a text file of sections into a map and sends it to the callback under map. A line
 * containing # starts a new key, taken from the text after the first #. The following non-empty
 * lines, each trimmed, are joined with commas as that key's value. The file is decoded in GBK
 * unless a charset parameter is given. A missing or wrongly typed parameter, or a read error, goes
 * to handleException.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * </p>读取hlp文件的内容</p>
 */

public class ReadClientHLPFile implements ICommandHandler {
	private static final String EMPTYSTRING = "";
	private static final String COMMA = ",";
	private static final String CHARSET = "GBK";

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback)
			throws Exception {
		Object filePathObj = command.getParameter("filePath");
		if (filePathObj == null) {
			callback.handleException(new NullPointerException("filePath文件路径为空"));
			return;
		}
		String filePath = null;
		try {
			filePath = (String) filePathObj;
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		// GBK is the default charset and is used only when no charset parameter is supplied.
		String charset = CHARSET;
		Object charsetObj = command.getParameter("charset");
		if (charsetObj != null) {
			try {
				charset = (String) charsetObj;
			} catch (ClassCastException e) {
				callback.handleException(e);
				return;
			}
		}

		// 读取文件
		Path path = Paths.get(filePath);
		List<String> readAllLines = new ArrayList<>();
		try {
			// A byte sequence invalid in the charset makes readAllLines throw a
			// MalformedInputException, an IOException, which is reported below. An unknown charset
			// name throws an unchecked exception, which is not caught here.
			readAllLines = Files.readAllLines(path, Charset.forName(charset));
		} catch (IOException e) {
			callback.handleException(e);
			return;
		}
		HashMap<String, String> map = new HashMap<>();// 封装结果map

		// 记录key的临时字符串
		String key = EMPTYSTRING;
		StringBuilder sb = new StringBuilder();
		// Example: lines #title, a, b give title mapped to a,b. A key with no value lines maps to
		// an empty string. Lines before the first # are dropped because key is still empty, and a
		// repeated key keeps only its last section.
		for (String line : readAllLines) {
			if (EMPTYSTRING.equals(line)) {
				continue;
			}
			// Before switching keys, the previous key is stored. substring(1) removes the leading
			// comma that every append adds.
			if (line.contains("#")) {// 行添加key
				if (sb.length() > 1 && !EMPTYSTRING.equals(key)) {
					map.put(key, sb.substring(1, sb.length()));
				}
				if (sb.length() == 0 && !EMPTYSTRING.equals(key)) {
					map.put(key, sb.toString());
				}
				sb.delete(0, sb.length());// 清空sb

				line = line.substring(line.indexOf("#") + 1);
				key = line.trim();
			} else { // 添加value
				if (!EMPTYSTRING.equals(key)) {
					sb.append(COMMA + line.trim());
				}
			}
		}
		// 循环结束后保存最后一个key的内容
		if (sb.length() > 1 && !EMPTYSTRING.equals(key)) {
			map.put(key, sb.substring(1, sb.length()));
		}
		if (sb.length() == 0 && !EMPTYSTRING.equals(key)) {
			map.put(key, sb.toString());
		}
		CommandResult result = new CommandResult("success");
		result.addMore("map", map);
		callback.call(result);
	}
}
