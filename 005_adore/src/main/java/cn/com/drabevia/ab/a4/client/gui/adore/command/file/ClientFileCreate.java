package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;
import java.io.IOException;

public class ClientFileCreate implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String filePath = null;
		try{
			filePath = command.stringParameter("filePath");
		}catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		
		File file = new File(filePath);
		boolean createNewFile = false;
		if (!file.exists()) {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			try {
				createNewFile = file.createNewFile();
			} catch (IOException e1) {
				callback.handleException(e1);
			}
			CommandResult result = null;
			if (createNewFile) {
				result = new CommandResult("success");
			} else {
				result = new CommandResult("false");
			}
			callback.call(result);
			return;
		} 
		callback.handleException(new Exception("the file is already exists" + file.getAbsolutePath()));
	}

}
