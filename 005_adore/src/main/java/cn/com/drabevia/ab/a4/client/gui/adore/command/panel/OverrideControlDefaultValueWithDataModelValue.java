/*
 * Stores, in the current context under "OverrideControlDefaultValueWithDataModelValue", whether
 * the "override" parameter reads as true, then reports success.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 *<b>重写控件默认值为数据对应值</b>
 * 
 */
public class OverrideControlDefaultValueWithDataModelValue implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		// The empty-string concatenation turns a missing parameter into "null", which gives false.
		// Boolean.TRUE or the string "true" gives true.
		boolean flag = "true".equals("" + command.getParameter("override"));
		Context.getCurrent().set("OverrideControlDefaultValueWithDataModelValue", flag);
		callback.call(new CommandResult("success"));
	}
	
}
