/*
 * Reads the whole file at filePath into memory, Base64-encodes it and sends the text to the
 * callback under Base64Str. An empty or wrongly typed path, a nonexistent file or a read error
 * goes to handleException.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.commons.util.codec.Base64Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * </p>读取client文件内容,作为基于Base64编码的字符串返回给client</p>
 */

public class ReadClientFileAsBase64 implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback)
			throws Exception {
		String filePath = null;
		try {
			filePath = command.stringParameter("filePath");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		if (filePath == null || filePath.length() == 0) {
			callback.handleException(new IllegalArgumentException(
					"ReadClientFileAsBase64入参文件路径为空"));
			return;
		}
		// 判断文件是否存在
		if (!new File(filePath).exists()) {
			callback.handleException(new IllegalArgumentException("ReadClientFileAsBase64入参文件路径"
					+ filePath + "指向的文件不存在"));
			return;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			byte[] buf = new byte[1024];
			int n;
			// The file is copied in 1024-byte chunks until read returns -1, so memory use grows
			// with the file size.
			while (-1 != (n = fis.read(buf))) {
				bos.write(buf, 0, n);
			}
		} catch (IOException e) {
			callback.handleException(e);
			return;
		} finally {
			// Close failures are swallowed, so they never replace a result or an error that was
			// already sent.
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
		CommandResult result = new CommandResult("success");
		// The encoded bytes become a String in the platform default charset, which works because
		// Base64 output is ASCII.
		result.addMore("Base64Str",
				new String(Base64Util.encodeBase64(bos.toByteArray())));
		callback.call(result);
	}
}
