/*
 * Returns the current trade's file name without its folders or its ".tad" extension under
 * "tadName", or null when the context holds no TradeAssemblyDefine.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a4.pub.tad.define.TradeAssemblyDefine;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

public class GetCurrentTradeName implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String tadName = null;
		TradeAssemblyDefine tad = Context.getCurrent().get(TradeAssemblyDefine.class);
		if (tad != null) {
			String tadPath = tad.getPath();
			// For example, "trade/dep/open.tad" has its last slash at index 9, so the substring is
			// "open.tad"; with no slash the index is -1 and the whole path is kept.
			int index = tadPath.lastIndexOf("/");
			tadName = tadPath.substring(index + 1);
			// Split keeps only the text before the first ".tad", so "open.tad" gives "open" and
			// "a.tad.bak" gives "a".
			tadName = tadName.split("\\.tad")[0];
		}
		CommandResult result = new CommandResult("success");
		result.addMore("tadName", tadName);
		callback.call(result);
	}

}
