package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * 获取文件的总行数
 * 
 *
 */
public class GetClientFileLineCount implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		int line = 0;
		int emptyLine = 0;
		String relativePath = null;
		try{
			relativePath = command.stringParameter("filePath");
		}catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		
		File file = new File(relativePath);
		if (!file.exists()) {
			callback.handleException(new Exception("the file is not exists" + file.getAbsolutePath()));
			return;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
			String lineStr = null;
			while (( lineStr = reader.readLine()) != null) {
				line++;
				if (lineStr.isEmpty()) {
					emptyLine++;
				}
			}
		} catch (Exception e) {
			callback.handleException(e);
			return;
		}
		CommandResult cr = new CommandResult("success");
		cr.addMore("result", line);
		cr.addMore("emptyLine", emptyLine);
		callback.call(cr);
	}
}
