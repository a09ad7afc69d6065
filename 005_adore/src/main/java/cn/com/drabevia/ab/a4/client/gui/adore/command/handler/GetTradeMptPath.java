/*
 * Returns the MPT path of the current trade definition under "mptPath", or null when the context
 * holds no TradeAssemblyDefine. The reply is "success" in both cases.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a4.pub.tad.define.TradeAssemblyDefine;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

public class GetTradeMptPath implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String mptPath = null;
		TradeAssemblyDefine tad = Context.getCurrent().get(TradeAssemblyDefine.class);
		// The null check turns a missing trade definition into a null path rather than an
		// exception.
		if (tad != null) {
			mptPath = tad.getMPTPath();
		}
		CommandResult result = new CommandResult("success");
		result.addMore("mptPath", mptPath);
		callback.call(result);
	}

}
