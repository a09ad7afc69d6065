/*
 * Works out where a screenshot file should go and returns that absolute path as the command
 * output; no capture is done here.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;

/**
 * 截屏文件路径获取指令
 */
public class CaptureScreenCommandHandler implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {

		String path = command.stringParameter("filePath");
		if (path == null || path.trim().length() == 0) {
			// A missing or blank filePath creates an empty temp file named tradeScreen…jpg and
			// uses its path; a relative path is resolved against the working directory.
			File file = File.createTempFile("tradeScreen", ".jpg");
			path = file.getAbsolutePath();
		}
		String filePath = new File(path).getAbsolutePath();
		CommandResult result = new CommandResult();
		result.setOutput(filePath);
		callback.call(result);
	}
}
