/*
 * Applies one view method with a single boolean to the components of the active domain panel. The
 * method is setEnabled, setVisible, or setRequisite for any other name. handleCommand walks the
 * panel's model tree through getAllElements to map component ids to their "ade" values, turns the
 * excluded ade values into ids, and removes those ids from a copy of the panel's component id
 * list. Each remaining controller is found through getController, and views of certain classes are
 * skipped. The view call runs synchronously on the panel's display thread, and updateUIEnabled
 * runs after the loop. Success is reported only after the whole loop; any exception goes to the
 * callback instead.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.AbstractView;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据大字段(ade)标识批量设置组件状态
 *
 */
public class SetBatchControllerStatusByAde implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		final List<String> exceptAdeList;
		Boolean isButtonGrey;
		try {

			 exceptAdeList = (List<String>) command.getParameter("exceptList");// 除外组件list
			 isButtonGrey = true;
			// Buttons are skipped by default. Only the String "false" includes them, so a
			// parameter of any other type leaves the flag true.
			if ("false".equals(command.getParameter("isButtonGrey"))) {
				isButtonGrey = false;
			}

			final String exeMethod = command.stringParameter("methodName");
			Boolean args = true;
			// Any value other than the string "false", including an absent parameter, makes the
			// argument true.
			if ("false".equals(command.stringParameter("methodArgs"))) {
				args = false;
			}
			final Boolean methodArg = args;
			Domain domain = Context.getCurrent().get(Domain.class);
			/*
			 * 取当前显示页面的model，在方法里用于取大字段
			 */
			DomainPanel domainPanel = domain.getActiveDomainPanel();
			UIModel rootModel = domainPanel.getContentModel();

			List<UIModel> modelList = new ArrayList<>();
			getAllElements(modelList, rootModel);
			// Only models with a non-null "ade" are mapped as id to ade. Several ids can share one
			// ade, and a repeated id keeps the last model's value.
			Map<String, String> idAdeMap = new HashMap<>();// 大字段
			for (int i = 0; i < modelList.size(); i++) {
				if (modelList.get(i).getDataMap().get("ade") != null) {
					idAdeMap.put((String) modelList.get(i).getDataMap().get("id"),
							(String) modelList.get(i).getDataMap().get("ade"));

				}
			}

			List<String> exceptList = new ArrayList<>();
			if (exceptAdeList != null) {
				for (int i = 0; i < exceptAdeList.size(); i++) {
					// Every id carrying an excluded ade is collected. For example, if ids "a" and
					// "b" both have ade "X", an excluded "X" removes both.
					if (idAdeMap.containsValue(exceptAdeList.get(i))) {
						for (Map.Entry<String, String> entry : idAdeMap.entrySet()) {
							if (exceptAdeList.get(i).equals(entry.getValue())) {
								exceptList.add(entry.getKey());
							}
						}

					}
				}
			}
			List<String> ponentList = new ArrayList<>();
			// Removals work on this copy rather than on the list returned by the panel.
			ponentList.addAll(domainPanel.getComponentIdList());
			if (exceptList.size() != 0) {
				for (int i = 0; i < exceptList.size(); i++) {
					if (ponentList.contains(exceptList.get(i))) {
						String id = exceptList.get(i);
						// remove(Object) deletes only the first occurrence of the id.
						ponentList.remove(id);
					}
				}
			}

			List<String> exceptComponet = new ArrayList<>();

			if (isButtonGrey) {
				exceptComponet.add("ButtonView");
			}

			// Views are matched by simple class name, so a subclass with another name is not
			// skipped.
			exceptComponet.add("CONTENT");
			exceptComponet.add("TabFolderView");
			exceptComponet.add("GroupView");
			exceptComponet.add("CompositeView");
			exceptComponet.add("BookCompositeView");
			exceptComponet.add("LabelView");

			for (int i = 0; i < ponentList.size(); i++) {

				String controllerId = ponentList.get(i);
				IController controller = getController(domainPanel, controllerId);
				if (controller != null) {
					// The cast requires every found controller's view to be an AbstractView.
					final AbstractView view = (AbstractView) controller.getView();
					if (!exceptComponet.contains(view.getClass().getSimpleName())) {
						// syncExec blocks until the runnable has run on the display thread, so
						// each view change finishes before the next controller is handled.
						domainPanel.getPanelComposite().getDisplay().syncExec(new Runnable() {

							@Override
							public void run() {

								if ("setEnabled".equals(exeMethod)) {
									view.setEnabled(methodArg);
								} else if ("setVisible".equals(exeMethod)) {
									view.setVisible(methodArg);
								} else {
									// Any other method name, including null, falls through to
									// setRequisite.
									view.setRequisite(methodArg);
								}

							}
						});
					}
				}

			}
			domainPanel.updateUIEnabled();
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		} catch (Exception e) {
			callback.handleException(e);
			return;
		}
		// This line is reached only when neither catch block returned.
		callback.call(new CommandResult("success"));
	}

	/**
	 * Adds all children of a node and then recurses into each, so the list holds every descendant
	 * but not the root. For example, root with children A and B, where A has child C, gives [A, B,
	 * C]. A node with null or empty children adds nothing.
	 */
	private void getAllElements(List<UIModel> modelList, UIModel rootModel) {
		if (rootModel.getChildren() == null || rootModel.getChildren().size() == 0) {

		} else {
			modelList.addAll(rootModel.getChildren());
			for (int i = 0; i < rootModel.getChildren().size(); i++) {
				getAllElements(modelList, (UIModel) rootModel.getChildren().get(i));
			}
		}
	}

	/**
	 * 该方法调用了domainPanel.findControllerById
	 * 
	 * @param domainPanel
	 *            当前显示的domainPanel
	 * @param controllerId
	 *            控制器id
	 * @return 控制器块
	 */
	private IController getController(DomainPanel domainPanel, String controllerId) {

		IController controller = null;
		if (domainPanel != null) {
			controller = domainPanel.findControllerById(controllerId);
			// If the active panel lacks the id, the second-to-last panel in the domain's list is
			// searched. With fewer than two panels, the result stays null.
			if (controller == null) {
				Domain domain = Context.getCurrent().get(Domain.class);
				List<DomainPanel> domainPanelList = domain.getDomainPanelList();
				if (domainPanelList.size() >= 2) {
					// 在倒数第二个面板中查找
					DomainPanel newPanel = domainPanelList.get(domainPanelList.size() - 2);
					controller = newPanel.findControllerById(controllerId);
				}
			}
		}
		return controller;

	}
}
