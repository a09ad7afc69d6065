/*
 * Returns the title of the DomainPanel held by the current LogicRealmTask, under "title" in a
 * success result.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * 获取DomainPanel的标题。
 */
public class GetDomainPanelTitle implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		// The title is passed on unchanged, including when it is null.
		String title = domainPanel.getTitle();

		CommandResult cr = new CommandResult("success");

		cr.addMore("title", title);

		callback.call(cr);
	}
}
