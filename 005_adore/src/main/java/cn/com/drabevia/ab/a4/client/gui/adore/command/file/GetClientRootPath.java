/*
 * Sends the absolute path of the platform install location to the callback as a success result
 * under the key rootPath; the command's parameters are not read.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * </p>获取前端rootPath值</p>
 */

public class GetClientRootPath implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback)
			throws Exception {
		// No null check is made, so this relies on the install location being set when the command
		// runs.
		String rootPath = ABPlatform.getInstallLocation().getAbsolutePath();
		CommandResult result = new CommandResult("success");
		result.addMore("rootPath", rootPath);
		callback.call(result);
	}
}
