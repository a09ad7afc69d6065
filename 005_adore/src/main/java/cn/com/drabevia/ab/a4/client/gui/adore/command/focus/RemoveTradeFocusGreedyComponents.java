/*
 * Removes focus-greedy components for the ids in the "idList" parameter from the Domain of the
 * current Context, not from a panel. Input checks match the panel variant: a missing, non-List or
 * empty parameter gives a NullPointerException, and a non-String element gives a
 * ClassCastException, both delivered to the callback.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.focus;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;

/**
 * 从当前交易的Domain中移除指定id的焦点贪婪组件
 */
public class RemoveTradeFocusGreedyComponents implements ICommandHandler {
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
		// A non-List parameter leaves idList null and lands in the else branch with the empty-list
		// case.
		if(idList != null && idList.size()>0) {
			Domain domain = Context.getCurrent().get(Domain.class);
			String[] componentIds = new String[idList.size()];
			try {
				// Converting all ids first means a bad element, as in ["x", 3], leaves the Domain
				// unchanged.
				for (int i = 0; i < idList.size(); i++) {
					componentIds[i] = (String)idList.get(i);
				}
			} catch (Exception e) {
				callback.handleException(new ClassCastException("传入组件id类型转换异常"));
				return;
			}
			// With no Domain in the context nothing is removed, yet the caller still receives
			// "success".
			if (domain != null) {
				domain.removeFocusGreedyComponents(componentIds);
			}
			callback.call(new CommandResult("success"));
		}else {
			callback.handleException(new NullPointerException("入参为空"));
		}
	}
}
