/*
 * Writes command-supplied content to a file and answers "success" through the callback. It reads
 * the parameters first and hands any ClassCastException from that step to the callback. It then
 * picks the target file and opens it in overwrite or append mode. The content goes through a
 * buffered stream that is flushed, and a blank path writes to a new temporary file instead.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 写文件
 * 输入：
 *  filePath 文件绝对路径+文件名（如不填则在临时文件夹下创建文件）
 *  content 文件内容 可为String或byte[]
 *  append 是否追加写入 ("true"为追加)
 * 输出：
 *  success
 */
public class WriteClientFile implements ICommandHandler {
	
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String filePath = null;
		byte[] contentArray = null;
		boolean append = false;
		
		FileOutputStream fos = null;
		OutputStream os = null;
		try {

			// 读取入参
			filePath = command.stringParameter("filePath");
			// A String is turned into bytes with the platform default charset, while a byte array
			// is written exactly as given.
			Object contentObj = command.getParameter("content");
			if (contentObj instanceof String) {
				contentArray = ((String) contentObj).getBytes();
			} else if (contentObj instanceof byte[]) {
				contentArray = (byte[]) contentObj;
			}
			// Only the exact lowercase string "true" turns on append mode, and anything else,
			// including a missing value, overwrites the file.
			append = "true".equals(command.stringParameter("append")) ? true : false;
			
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		
		try {
			File file = null;
			// The path is trimmed before use, and any missing parent directories are created
			// before the stream is opened.
			if (filePath != null && filePath.length()!=0){
				file = new File(filePath.trim());
				if (!file.getParentFile().exists()){
					file.getParentFile().mkdirs();
				}
				
			}else{
				// The temporary file is created in the JVM's default temporary directory, with the
				// prefix and suffix shown here.
				file = File.createTempFile("writeFile", ".file");
			}

			fos = new FileOutputStream(file, append);
			os = new BufferedOutputStream(fos);
			os.write(contentArray);
			os.flush();

		} catch (IOException e) {
			// An IOException ends the command here, so no "success" result is sent after an error
			// has been reported.
			callback.handleException(e);
			return;
		} finally {
			// Failures while closing are ignored, so they cannot replace the outcome that was
			// already decided.
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
			}
			
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}		
		}

		CommandResult result = new CommandResult("success");
		callback.call(result);
	}
	
}
