/*
 * Replies with the component ids of the last panel in the domain, which is taken from the current
 * LogicRealmTask, under "idList". With no panels it sends an empty list rather than null.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.ArrayList;
import java.util.List;

public class GetCurPanelComs implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		Domain domain = LogicRealmTask.getCurrent().get(Domain.class);
		List<DomainPanel> domainPanels = domain.getDomainPanelList();
		if (domainPanels.isEmpty()) {
			CommandResult result = new CommandResult("success");
			result.addMore("idList", new ArrayList<String>());
			callback.call(result);
		} else {
			CommandResult result = new CommandResult("success");
			// The last panel is treated as the current one and is not checked for disposal. Its id
			// list is passed on as getComponentIdList returns it.
			DomainPanel domainPanel = domainPanels.get(domainPanels.size() - 1);
			result.addMore("idList", domainPanel.getComponentIdList());
			callback.call(result);
		}
	}
}
