package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;

/**
 * 判断本地文件是否存在
 * 
 */
public class ClientFileExist implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String filePath = null;
		try{
			filePath = command.stringParameter("filePath");
		}catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		
		if (filePath == null || filePath.length() == 0) {
			callback.handleException(new NullPointerException("文件路径为空"));
			return;
		}
		File file = new File(filePath);
		boolean exists = false;
		if (file.exists()) {
			exists = file.exists();
		}
		
		CommandResult result = null;
		if (exists) {
			result = new CommandResult("true");
		} else {
			result = new CommandResult("false");
		}
		callback.call(result);
	}
}
