package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 获取文件最后修改时间
 * 
 *
 */
public class GetClientFileLastModified implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String filePath = null;
		try{
			filePath = command.stringParameter("filePath");
		}catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		
		if (filePath == null || filePath.equals("")) {
			callback.handleException(new NullPointerException("文件路径为空"));
			return;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			callback.handleException(new FileNotFoundException("文件未找到"));
			return;
		}
		Long time = file.lastModified();
		String result = String.valueOf(time);
		CommandResult cr = new CommandResult("success");
		cr.addMore("result", result);
		callback.call(cr);
	}
}
