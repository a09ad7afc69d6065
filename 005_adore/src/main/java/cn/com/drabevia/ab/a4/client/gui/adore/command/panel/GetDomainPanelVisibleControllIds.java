/*
 * Answers a command with the ids of UI models whose visible state equals the Boolean "visible"
 * parameter. It walks the content model tree of the last domain panel of the current task's
 * domain. The id list goes under "result", or null when no panel is open, and the output is
 * "success" in both cases.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>获取画面可见控件响应逻辑</b>
 * 
 */
public class GetDomainPanelVisibleControllIds implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback)
			throws Exception {
		// Unboxing cast, so the command must carry a Boolean "visible" parameter.
		boolean visible = (Boolean) command.getParameter("visible");
		CommandResult commandResult = new CommandResult();
		List<String> resultIds = new ArrayList<String>();
		Domain domain = LogicRealmTask.getCurrent()
				.get(Domain.class);
		List<DomainPanel> domainPanels = domain.getDomainPanelList();
		// The last entry of the panel list is treated as the current panel.
		DomainPanel domainPanel = domainPanels.isEmpty() ? null : domainPanels.get(domainPanels.size() - 1);
		if (domainPanel == null) {
			commandResult.addMore("result", null);
		} else {
			UIModel model = domainPanel.getContentModel();
			getUIModelIds(resultIds, model, visible);
			commandResult.addMore("result", resultIds);
		}
		commandResult.setOutput("success");
		callback.call(commandResult);
	}
	
	// 子控件只在父控件可见时才继续遍历
	private void getUIModelIds(List<String> resultIds, UIModel parent, boolean visible) {
		Object visibleValue = parent.getValue("visible");
		boolean isVisble;
		// A model with no "visible" value counts as visible.
		if (visibleValue == null) {
			isVisble = true;
		} else {
			isVisble = (Boolean) visibleValue;
		}
		
		if (isVisble == visible) {
			resultIds.add(parent.getId());
		}
		// With visible=false, a hidden panel's id is added but its children are never visited.
		// Only the topmost hidden node of each hidden subtree is reported.
		if(isVisble) {
			for (Object child : parent.getChildren()) {
				UIModel childModel = (UIModel)child;
				getUIModelIds(resultIds, childModel, visible);
			}
		}
	}

}
