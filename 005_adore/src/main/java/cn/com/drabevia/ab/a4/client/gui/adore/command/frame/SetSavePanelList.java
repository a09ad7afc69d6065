/*
 * Whatever the command contains, reports failure by passing the callback a RuntimeException whose
 * message directs callers to SetSavePanelDataFilterList or to an abf4a file setting instead; no
 * result is ever sent.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.frame;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * 已废弃,请用SetSavePanelDataFilterList组件
 */
public class SetSavePanelList implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		callback.handleException(new RuntimeException("SetSavePanelList组件已废弃，请用SetSavePanelDataFilterList组件，或是abf4a文件设置不保存"));
		return;
	}
}
