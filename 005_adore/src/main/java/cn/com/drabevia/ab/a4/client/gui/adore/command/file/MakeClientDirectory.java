/*
 * Creates the directory named by the dir parameter, together with any missing parents. It answers
 * success only when this call actually created it. An existing path or a failed creation answers
 * fail, while a missing or wrongly typed parameter goes to handleException.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;

/**
 * </p>根据传递的目录创建目录</p>
 */

public class MakeClientDirectory implements ICommandHandler {

	/*
	 * 
	 * @see
	 * cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler#handleCommand
	 * (cn.com.drabevia.ab.a5.runtime.trade.Command,
	 * cn.com.drabevia.ab.a5.runtime.realm.Callback)
	 */
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback)
			throws Exception {
		String dir = null;
		try {
			dir = command.stringParameter("dir");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		if (dir == null || dir.length() == 0) {
			callback.handleException(new Exception("the dis is null"));
			return;
		} else {
			// A trailing separator is appended when absent, for example a/b becomes a/b/ on a
			// slash system; File drops it again when parsing, so it names the same directory.
			if (!dir.endsWith(File.separator)) {
				dir = dir + File.separator;
			}
			File file = new File(dir);
			CommandResult result = null;
			// 目录已存在时不再创建，直接返回失败
			if (file.exists()) {
				// Any existing path answers fail, even a plain file, and the result carries no
				// further detail.
				result = new CommandResult("fail");
			} else {
				// 现在创建目录
				if (file.mkdirs()) {// 创建的目录如果已经存在,结果也是false的,所以这种情况也要处理哦
					// Success means mkdirs created at least the last directory during this call.
					result = new CommandResult("success");
				} else {
					result = new CommandResult("fail");
				}
			}
			callback.call(result);
		}
	}
}
