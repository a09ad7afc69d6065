/*
 * Answers with the sibling tad path list of the Domain held by the current logic task, under
 * "tadPathList". The open handlers in this package add to that list when the new trade's target
 * has no parent domain.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.trade;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

public class GetSiblingsTadPathList implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {

		final Domain domain = LogicRealmTask.getCurrent().get(Domain.class);
		CommandResult result = new CommandResult("success");
		result.addMore("tadPathList", domain.getSiblingsTadPathList());
		callback.call(result);

	}

}
