/*
 * Removes backward-on-blur handling from the current LogicRealmTask's DomainPanel for the
 * component ids in the "idList" parameter. The ids are copied into a String array and passed in
 * one call. A missing, non-List or empty parameter fails with a NullPointerException through the
 * callback, and a non-String element fails with a ClassCastException.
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
 * 从当前面板移除指定id的失去焦点回退处理组件
 */
public class RemoveBackwardOnBlurComponents implements ICommandHandler {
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
		// A non-List parameter leaves idList null, so it is reported the same way as an empty
		// list.
		if(idList != null && idList.size()>0) {
			DomainPanel domain = LogicRealmTask.getCurrent().get(DomainPanel.class);
			String[] componentIds = new String[idList.size()];
			try {
				// Every element is converted before anything is removed, so a bad element stops
				// the whole call. For example, ["a", 5] removes neither id.
				for (int i = 0; i < idList.size(); i++) {
					componentIds[i] = (String)idList.get(i);
				}
			} catch (Exception e) {
				callback.handleException(new ClassCastException("传入组件id类型转换异常"));
				return;
			}
			domain.removeBackwardOnBlurComponents(componentIds);
			callback.call(new CommandResult("success"));
		}else {
			callback.handleException(new NullPointerException("入参为空"));
		}
	}
}
