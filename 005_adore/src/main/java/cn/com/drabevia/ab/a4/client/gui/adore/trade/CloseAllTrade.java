/*
 * Command handler that ends every business trade below the GUI view's root context, except a trade
 * whose tad path equals the "mainTadPath" parameter, and then reports "success". closeTrade
 * recurses depth-first, so child trades are ended before their parents.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.trade;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.engine.process.ExitTradeException;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * 关闭所有业务交易，但不能关闭mainTadPath对应的业务交易。
 */
public class CloseAllTrade implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		Context rootContext = Context.getBase().get(GuiView.class).getContext();
		String mainTadPath = command.stringParameter("mainTadPath");
		for (Context tradeContext : rootContext.getChildren()) {
			closeTrade(tradeContext,mainTadPath);
		}
		callback.call(new CommandResult("success"));
	}
	
	private void closeTrade(Context context,String unCloseTadPath) {
		// Children are visited before any early return, so trades nested under a skipped or kept
		// context are still ended.
		for (Context childTradeContext : context.getChildren()) {
			closeTrade(childTradeContext,unCloseTadPath);
		}
		Domain closeDomain = context.get(Domain.class);
		if (closeDomain == null || closeDomain.isDisposed()) {
			return;
		}
		// The match must be exact; if the parameter is absent, equals(null) is false and every
		// live trade is ended.
		if (closeDomain.getTadPath().equals(unCloseTadPath)) {
			return;
		}
		// Ends the trade's core task with an ExitTradeException.
		closeDomain.getCoreTask().end(new ExitTradeException());
	}
}
