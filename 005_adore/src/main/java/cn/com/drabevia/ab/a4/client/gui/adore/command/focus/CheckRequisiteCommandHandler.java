/*
 * Finds the first required, enabled, focusable component with empty text on one panel and reports
 * its id, skipping any ids listed in ignoreIdList. The target panel is chosen by targetId from the
 * Domain's panels. Without a targetId, the handler falls back to the panel of the current
 * LogicRealmTask. The search then runs depth-first from the panel's root controller.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.focus;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.TraverseUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 检测组件是否为必输项，如果是且内容为空，返回组件ID
 * 
 * @deprecated 请使用TraverseUtils.findNecessaryComponentId
 *
 */
public class CheckRequisiteCommandHandler implements ICommandHandler {

	public CheckRequisiteCommandHandler() {
	}

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {

		// targetId is optional and selects which panel of the Domain is checked.
		String targetId = command.stringParameter("targetId");
		// A missing ignore list becomes empty, so every component is considered.
		List ignoreIdList = (List) command.getParameter("ignoreIdList");
		if (ignoreIdList == null) {
			ignoreIdList = new LinkedList();
		}
		Domain domain = Context.getCurrent().get(Domain.class);

		DomainPanel targetPanel = null;
		// The labelled block is left as soon as a panel id matches. When a targetId is given but
		// no panel matches, targetPanel stays null and there is no fallback to the task's panel.
		findTarget: {
			if (targetId != null) {
				List<DomainPanel> panels = domain.getDomainPanelList();
				for (DomainPanel panel : panels) {
					if (targetId.equals(panel.getId())) {
						targetPanel = panel;
						break findTarget;
					}
				}
			} else if (targetPanel == null) {
				targetPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
			}
		}

		if (targetPanel == null) {
			callback.handleException(new RuntimeException("\u627e\u4e0d\u5230\u9762\u677f"));
			return;
		}

		IController rootController = targetPanel.getRootController();
		// The walk starts at the root controller, so the whole panel is checked.
		IController needRequisiteController = getNeedRequisiteController(rootController, ignoreIdList);
		String id = null;
		if (needRequisiteController != null) {
			id = needRequisiteController.getId();
		}
		// The status is always "success", and "id" is null when nothing is found.
		CommandResult result = new CommandResult("success");
		result.addMore("id", id);
		callback.call(result);
	}

	/**
	 * Same walk as the container check, except that an ignored id skips its whole subtree, since
	 * the skip happens before any descent into a container.
	 */
	private IController getNeedRequisiteController(IController controller, List ignoreIdList) {
		List children = controller.getChildren();
		int index = children.size();
		for (int i = 0; i < index; i++) {
			final IController currentController = (IController) children.get(i);
			String id = currentController.getId();

			// contains compares with equals, so ignored ids must be Strings to match the
			// controller ids.
			if (ignoreIdList.contains(id)) {
				continue;
			}

			Widget control = currentController.getView().getControl();
			if (control instanceof Container) {
				List compositeChildren = currentController.getChildren();
				if (compositeChildren.size() > 0) {
					IController result = getNeedRequisiteController(currentController, ignoreIdList);
					if (result != null) {
						return result;
					}
				}
			}

			final UIModel model = currentController.getModel();
			Boolean reqBoolean = (Boolean) model.getValue("requisite");
			boolean requisite = (reqBoolean != null) && reqBoolean;
			// A missing requisite value counts as false, and a required component that is disabled
			// or not focusable is treated as optional.
			if (requisite) {
				final boolean[] visible = new boolean[1];
				// 可用
				boolean enable = TraverseUtils.getEnabled(currentController);
				// 可获焦
				AdoreDisplay.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						visible[0] = TraverseUtils.isControllerFocusable(currentController);
					}
				});
				if (visible[0] == false || enable == false) {
					requisite = false;
				}
				if (requisite) {// 必输项
					String text = (String) model.getValue("text");
					// Only null or zero-length text counts as empty.
					if (text == null || text.length() == 0) {
						return currentController;
					}
				}
			}
		}
		return null;
	}

}
