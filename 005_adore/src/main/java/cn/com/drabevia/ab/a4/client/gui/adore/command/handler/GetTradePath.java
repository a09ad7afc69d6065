/*
 * Answers a command with the path of the trade assembly bound to the current context, always
 * reporting success and putting the path under the key tadPath.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a4.pub.tad.define.TradeAssemblyDefine;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * GetTradePath用于获取当前菜单的TadPath。
 */
public class GetTradePath implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
	    // Stays null when the context holds no TradeAssemblyDefine; the result is still success,
	    // so callers must check tadPath for null.
	    String tadPath = null;
        TradeAssemblyDefine tad = Context.getCurrent().get(TradeAssemblyDefine.class);
        if (tad != null) {
            tadPath = tad.getPath();
        }
        CommandResult result = new CommandResult("success");
        result.addMore("tadPath", tadPath);
        callback.call(result);
	}

}
