/*
 * Answers a command with the UI path of the last domain panel in the current task's domain. The
 * path goes under "path", or null when no panel is open, and the output is always "success".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;

/**
 * <b>获取最后一个画面的path</b>
 * 
 */
public class GetLastDomainPanelPath implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		Domain domain = LogicRealmTask.getCurrent().get(Domain.class);
		CommandResult commandResult = new CommandResult();
		List<DomainPanel> domainPanels = domain.getDomainPanelList();
		// An empty panel list is reported as a null path, not as an error.
		if (domainPanels.isEmpty()) {
			commandResult.addMore("path", null);
		} else {
			commandResult.addMore("path", domainPanels.get(domainPanels.size() - 1).getUIPath());
		}
		commandResult.setOutput("success");
		callback.call(commandResult);
	}

}
