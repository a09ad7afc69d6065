/*
 * Runs a named method on the one control whose UI model is bound to a given data dictionary name,
 * and returns the method's result through the callback. The control is looked up in the realm's
 * current DomainPanel. When the realm has no panel, the lookup goes across the panels of the
 * current Domain and stops at the first panel that has a match. Exactly one bound controller must
 * exist; none or several end with an exception passed to the callback. The inherited reflectCall
 * runs asynchronously on the panel's display, and its result or failure comes back through a
 * second async post to the current AdoreDisplay.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
* @Description:    通过绑定的数据字典名去执行控件的方法
*/
public class ControllerCallMethodByAde extends AbstractControllerCallMethod implements ICommandHandler {

	@Override
	public void handleCommand(Command command, final Callback<CommandResult> callback) throws Exception {
		String adeName = command.stringParameter("adeName");
		final String methodName = command.stringParameter("methodName");

		// 接受传来的参数
		Object methodArgsObject = command.getParameter("methodArgs");
		// methodArgs is turned into an array: a List gives its elements, an array is used as is,
		// null gives no arguments, and any other value becomes one argument, so "abc" gives
		// ["abc"].
		Object[] methodArgs = null;
		if (methodArgsObject instanceof List) {
			List<?> list = (List<?>) methodArgsObject;
			methodArgs = list.toArray();
		} else if (methodArgsObject instanceof Object[]) {
			methodArgs = (Object[]) methodArgsObject;
		} else if (methodArgsObject == null) {
			methodArgs = new Object[0];
		} else {
			// 单个参数
			methodArgs = new Object[] { methodArgsObject };
		}

		// This final copy lets the anonymous Runnable below capture the arguments.
		final Object[] args = methodArgs;

		final Object target;
		DomainPanel domainPanel = null;
		// 通过控件房东的domainPanel进行查询
		domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);

		// A null or empty adeName leaves target null, which ends in the not-found exception
		// further down.
		if (adeName == null || adeName.length() == 0) {
			target = null;
		} else {
			List<IController> list = null;

			// Without a realm panel, the first Domain panel holding any match is chosen, and later
			// panels are not checked for more matches.
			if (domainPanel == null) {
				// 从Domain里面遍历寻找控件
				Domain domain = Context.getCurrent().get(Domain.class);
				List<DomainPanel> domainPanelList = domain.getDomainPanelList();

				for (DomainPanel panel : domainPanelList) {
					Map<UIModel, IController> modelControllerRegistry = panel.getModelControllerRegistry();
					list = findControllerById(modelControllerRegistry, adeName);
					if (list.size() == 0) {
						continue;
					}
					domainPanel = panel;
					break;
				}
			} else {
				// 从controller里面寻找控件
				Map<UIModel, IController> modelControllerRegistry = domainPanel.getModelControllerRegistry();
				list = findControllerById(modelControllerRegistry, adeName);
			}

			// When the Domain has no panels, list stays null and the callback reports that no
			// control was found.
			if (list == null) {
				// 未找到
				callback.handleException(new Exception("无法找到绑定" + adeName + "数据字典的控件"));
				return;
			}
			if (list.size() == 0) {
				// 未找到
				callback.handleException(new Exception("无法找到绑定" + adeName + "数据字典的控件"));
				return;
			}
			// Two controls in one panel bound to the same name make the target ambiguous, so the
			// command fails instead of picking one.
			if (list.size() > 1) {
				// 多于一个
				callback.handleException(new Exception("绑定" + adeName + "数据字典的控件多于一个"));
				return;
			}
			IController controller = list.get(0);
			target = controller.getView();
		}

		if (target == null) {
			// 未找到
			callback.handleException(new Exception("无法找到绑定" + adeName + "数据字典的控件"));
			return;
		}

		if (domainPanel == null) {
			return;
		}
		// asyncExec returns at once, so handleCommand finishes before the method runs, and the
		// callback fires later from the posted runnable.
		domainPanel.getPanelComposite().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				Object result = null;
				try {
					result = reflectCall(target, methodName, args);
				} catch (Throwable th) {
					AdoreDisplay.getCurrent().asyncExec(new Runnable() {
						public void run() {
							callback.handleException(th);
						}
					});
					return;
				}

				// 拼接返回值
				final CommandResult commandResult = new CommandResult();
				commandResult.setOutput("success");
				commandResult.addMore("result", result);
				AdoreDisplay.getCurrent().asyncExec(new Runnable() {
					@Override
					public void run() {
						callback.call(commandResult);
					}
				});
			}
		});
	}

	/**
	* @Description: 到注册表中找到绑定adeName数据字典的controller
	*/
	private List<IController> findControllerById(Map<UIModel, IController> modelControllerRegistry, String adeName) {
		// Collects the controllers of every UIModel key whose data map has an "ade" value equal to
		// adeName. A model without that entry gives null and never matches, because equals is
		// called on adeName. The result is an empty list, not null, when nothing matches.
		List<IController> list = new ArrayList<IController>();
		Set<UIModel> uiModelSet = modelControllerRegistry.keySet();
		for (UIModel uiModel : uiModelSet) {
			Map dataMap = uiModel.getDataMap();
			String uiModelAdeName = (String) dataMap.get("ade");
			if (adeName.equals(uiModelAdeName)) {
				list.add(modelControllerRegistry.get(uiModel));
			}
		}
		return list;
	}
}
