/*
 * Starts a timed flow run on the current task's DomainPanel and returns its timerID. The
 * parameters are read first, each inArgMap value is then evaluated in place by the expression
 * engine, and the evaluated map is handed to the panel's idle or normal timer method.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.engine.expression.IExpressionEngine;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 按间隔执行指定流程。
 *
 */
public class TimerExecuteCommandHandler implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		// A missing or non-numeric milliSeconds throws NumberFormatException out of handleCommand,
		// before flowName is checked; idle is true only for the exact string true.
		int milliSeconds = Integer.valueOf(command.stringParameter("milliSeconds"));
		boolean idle = "true".equals(command.stringParameter("idle"));
		String flowName = command.stringParameter("flowName");
		Map<String, String> inArgMap = (Map<String, String>)command.getParameter("inArgMap");
		
		if (flowName == null || flowName.length() == 0) {
			callback.handleException(new NullPointerException("入参为空"));
		} else {
			final DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);

			CommandResult cr = new CommandResult("success");
			String timerID = new String("");
			IExpressionEngine engine = Context.getCurrent().get(IExpressionEngine.class);
			if(inArgMap != null) {
				Iterator<Entry<String, String>> it = inArgMap.entrySet().iterator();
				while(it.hasNext()) {
					Entry<String, String> entry = it.next();
					try {
						// The map passed in is changed in place; if evaluation throws or the
						// result is not a String, the entry keeps its original text.
						entry.setValue((String)engine.evaluate(entry.getValue()));
					} catch(Exception e) {
						
					}
				}
			}
			if(idle) {
				timerID = panel.timerIdleExecute(milliSeconds, flowName, null, inArgMap);
			} else {
				timerID = panel.timerExecute(milliSeconds, flowName, null, inArgMap);
			}
			cr.addMore("timerID", timerID);
			
			callback.call(cr);
		}
	}



}
