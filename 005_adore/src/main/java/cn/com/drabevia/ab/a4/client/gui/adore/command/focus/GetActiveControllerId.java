/*
 * Reads the id of the active controller on the DomainPanel of the current LogicRealmTask and
 * returns it in a "success" result under the key "controllerId".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.focus;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 类功能描述：获取活跃的控件id
 */
public class GetActiveControllerId implements ICommandHandler {
	private static final Log logger = LogFactory.getLog(GetActiveControllerId.class);

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		// The empty default is never returned, because every path that reaches the result
		// overwrites it.
		String controllerId = "";
		DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		// A null panel means the handler ran outside a panel event. The error goes to the callback
		// and is logged, and callback.call is never reached.
		if(panel == null){
			callback.handleException(new IllegalArgumentException("GetActiveControllerId组件必须在面板事件中调用"));
			logger.error("GetActiveControllerId组件必须在面板事件中调用");
			return;
		}
		
		controllerId = panel.getActiveController().getId();
		
		CommandResult result = new CommandResult("success");
		result.addMore("controllerId", controllerId);
		callback.call(result);
	}
}
