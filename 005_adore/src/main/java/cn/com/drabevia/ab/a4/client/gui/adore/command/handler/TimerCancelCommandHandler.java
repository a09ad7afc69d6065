/*
 * Cancels a timer on the current task's DomainPanel by the timerID it was given, and reports
 * success once cancelTimer returns.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * 取消计时器。
 *
 */
public class TimerCancelCommandHandler implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String timerID = command.stringParameter("timerID");
		// A null or empty timerID is reported through the callback as a NullPointerException, and
		// nothing is cancelled.
		if(timerID == null || timerID.length() == 0) {
			callback.handleException(new NullPointerException("入参为空"));
		} else {
			DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
			panel.cancelTimer(timerID);
			
			// Success is sent without checking whether the ID named a live timer.
			CommandResult cr = new CommandResult("success");
			callback.call(cr);
		}
	}



}
