/*
 * Collects highlight state from the widgets under one container and returns it as a list of maps
 * under "result". The container is the view of the controller found by compositeId, searched
 * recursively through child domain panels, or the parent of the active controller when the id is
 * empty. The widget walk runs on the display thread through syncExec, so the list is filled before
 * the success result is built. Leaf widgets and tables are reported only when highlight is both
 * allowed and set, and mode chooses between all of them and only the changed ones.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.table.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetHighLightWidget implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String compositeId = command.stringParameter("compositeId");
		String mode = command.stringParameter("mode");

		// A null compositeId fails the command, while an empty string is valid and selects the
		// active controller's parent.
		if (compositeId == null) {
			callback.handleException(new Exception("compositeId为空"));
			return;
		}

		Domain domain = Context.getCurrent().get(Domain.class);
		DomainPanel domainPanel = domain.getActiveDomainPanel();

		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		// syncExec blocks until the block has run, so result is complete when the CommandResult is
		// built below.
		AdoreDisplay.getCurrent().syncExec(() -> {
			Widget containerWidget = null;

			if (!compositeId.equals("")) {
				// If no panel holds a controller with this id, getControllerByWidgetId returns
				// null and this call throws on the display thread.
				containerWidget = getControllerByWidgetId(domainPanel, compositeId).getView().getControl();
			} else {
				containerWidget = domainPanel.getActiveController().getParent().getView().getControl();
			}

			// A root that is not a Container leaves the list empty, and the command still reports
			// success.
			if (containerWidget instanceof Container) {
				result.addAll(getHighLightValue(containerWidget, mode));
			}

		});

		CommandResult cr = new CommandResult("success");
		Map<String, Object> more = new HashMap<String, Object>();
		more.put("result", result);
		cr.setMore(more);

		callback.call(cr);
	}

	/**
	 * Searches depth first: this panel is checked first, then each child panel in list order,
	 * stopping at the first match. It returns null when nothing matches.
	 */
	@SuppressWarnings("unchecked")
	private IController getControllerByWidgetId(DomainPanel domainPanel, String widgetId) {
		IController controller = domainPanel.findControllerById(widgetId);
		if (controller == null) {
			List<DomainPanel> subDomainPanel = domainPanel.getChildrenDomainPanelList();
			for (DomainPanel childrenDomainPanel : subDomainPanel) {
				controller = getControllerByWidgetId(childrenDomainPanel, widgetId);
				if (controller != null)
					break;
			}
		}
		return controller;
	}

	/**
	 * Tables are handled as leaves even though they may be containers, so their children are not
	 * visited. Other containers recurse and append their children's entries in child order. A leaf
	 * adds nothing unless its highlight is both allowed and set.
	 */
	private List<Map<String, Object>> getHighLightValue(Widget widget, String mode) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		if ((!(widget instanceof Table)) && (widget instanceof Container)) {
			Container container = (Container) widget;
			List<Widget> widgets = container.getChildren();
			widgets.stream().forEach(containerWidget -> {
				result.addAll(getHighLightValue(containerWidget, mode));
			});
		} else {
			if (!widget.isAllowHighLight())
				return result;

			if (!widget.isHighLight())
				return result;

			// String.valueOf turns a null mode into "null", which falls to the default branch, so
			// any mode other than "all" behaves like "changed".
			switch (String.valueOf(mode)) {
			case "all": //用户操作后收集全量的组件的值
				addAll(result, widget);
				break;
			case "changed"://用户操作后仅收集发生改变的组件的值
				addChanged(result, widget);
				break;
			default:
				addChanged(result, widget);
				break;
			}

		}
		return result;
	}

	private void addAll(List<Map<String, Object>> result, Widget widget) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The widget must carry an IView under the "AWidget" data key. Its controller's model
		// supplies the id, the manual-fire flag and the before value.
		UIModel model = ((IView) widget.getData("AWidget")).getController().getModel();
		String id = (String) model.getValue("id");
		Boolean isHighLightManualFire = (Boolean) model.getValue("isHighLightManualFire");
		// An absent manual-fire flag is reported as false, not null.
		isHighLightManualFire = isHighLightManualFire == null ? false : isHighLightManualFire;
		map.put("id", id);
		map.put("isHighLightManualFire", isHighLightManualFire);
		map.put("afterHightLighValue", widget.getAfterHightLighValue());
		// The before value comes from the model's "oleValue" entry, not from the widget's own
		// before-highlight value.
		map.put("beforeHightLighValue", model.getValue("oleValue"));
		result.add(map);
	}

	private void addChanged(List<Map<String, Object>> result, Widget widget) {
		// Unchanged widgets are skipped. The comparison calls equals on the widget's before value,
		// so that value must be non-null here.
		if (widget.getBeforeHightLightValue().equals(widget.getAfterHightLighValue()))
			return;

		Map<String, Object> map = new HashMap<String, Object>();
		UIModel model = ((IView) widget.getData("AWidget")).getController().getModel();
		String id = (String) model.getValue("id");
		Boolean isHighLightManualFire = (Boolean) model.getValue("isHighLightManualFire");
		isHighLightManualFire = isHighLightManualFire == null ? false : isHighLightManualFire;
		map.put("id", id);
		map.put("isHighLightManualFire", isHighLightManualFire);
		map.put("afterHightLighValue", widget.getAfterHightLighValue());
		map.put("beforeHightLighValue", model.getValue("oleValue"));
		result.add(map);
	}

}
