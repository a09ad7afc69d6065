/*
 * Formats the client machine's current date and time with the pattern in the command's "format"
 * parameter and answers with it under "result". A ClassCastException while reading the parameter
 * goes to the callback's exception handler, and no result is sent.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.time;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GetClientNowSystemTime implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String format=null;
		try{
		format = command.stringParameter("format");
		}catch(ClassCastException e){
			callback.handleException(e);
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String time = sdf.format(Calendar.getInstance().getTime());
		CommandResult result = new CommandResult("success");
		result.addMore("result", time);
		callback.call(result);
	}
}
