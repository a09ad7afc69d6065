package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;

public class ClientFileRename implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String oldName = null;
		String newName = null;
		try{
			oldName  = command.stringParameter("oldName");
			newName  = command.stringParameter("newName");
		}catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		
		if (oldName == null || oldName.length() == 0 || newName == null || newName.length() == 0) {
			callback.handleException(new NullPointerException("文件名为空"));
			return;
		}
		File file = new File(oldName);
		boolean renameTo = false;
		if (file.exists()) {
			renameTo = file.renameTo(new File(newName));
		}
		CommandResult result = null;
		if (renameTo) {
			result = new CommandResult("success");
		} else {
			result = new CommandResult("fail");
		}
		callback.call(result);
	}
}
