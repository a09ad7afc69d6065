package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;

public class GetClientFileLength implements ICommandHandler {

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
			callback.handleException(new NullPointerException("文件路径为空!"));
			return;
		} 
		File file = new File(filePath);
		if (!file.exists()) {
			callback.handleException(new Exception("文件不存在!"));	
			return;
		} 
		Long length = file.length();
		CommandResult cr = new CommandResult("success");
		cr.addMore("result", String.valueOf(length));
		callback.call(cr);
	}

}
