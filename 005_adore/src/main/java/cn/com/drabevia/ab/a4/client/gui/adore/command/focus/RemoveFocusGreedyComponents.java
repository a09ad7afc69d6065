/*
 * Removes focus-greedy components from the current LogicRealmTask's DomainPanel for the ids in the
 * "idList" parameter, copying them into a String array for a single call. A missing, non-List or
 * empty parameter is reported as a NullPointerException through the callback, and a non-String
 * element as a ClassCastException.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.focus;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;

/**
 * 从当前面板移除指定id的焦点贪婪组件
 */
public class RemoveFocusGreedyComponents implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		List idList = null;
		Object obj = command.getParameter("idList");
		if (obj == null) {
			callback.handleException(new NullPointerException("入参为空"));
			return;
		}
		if(obj instanceof List) {
			idList = (List) obj;
		}
		// Because a non-List parameter leaves idList null, it falls into the same empty-input
		// branch below.
		if(idList != null && idList.size()>0) {
			DomainPanel domain = LogicRealmTask.getCurrent().get(DomainPanel.class);
			String[] componentIds = new String[idList.size()];
			try {
				// All casts finish before removeFocusGreedyComponents runs. For example, ["x", 3]
				// fails on index 1 and removes nothing.
				for (int i = 0; i < idList.size(); i++) {
					componentIds[i] = (String)idList.get(i);
				}
			} catch (Exception e) {
				callback.handleException(new ClassCastException("传入组件id类型转换异常"));
				return;
			}
			domain.removeFocusGreedyComponents(componentIds);
			callback.call(new CommandResult("success"));
		}else {
			callback.handleException(new NullPointerException("入参为空"));
		}
	}
}
