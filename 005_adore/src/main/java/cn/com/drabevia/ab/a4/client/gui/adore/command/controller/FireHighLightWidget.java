/*
 * Highlights widgets, named by id, in the active DomainPanel of the current Domain. When that
 * panel lacks an id, its child panels are searched depth-first. Each widget is handled in its own
 * syncExec on the current AdoreDisplay. Only Text, Select and DesktopDateText widgets may be
 * highlighted; any other type raises UnsupportedOperationException inside that run. The success
 * callback is called after the loop over every id.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.DesktopDateText;
import cn.com.drabevia.adore.widget.Select;
import cn.com.drabevia.adore.widget.Text;
import cn.com.drabevia.adore.widget.Widget;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @Description: 给控件手动添加高亮
*/

public class FireHighLightWidget implements ICommandHandler {
	/**
	 * Holds the exact widget classes that may be highlighted, filled once when the class loads.
	 */
	private static Set<Class<? extends Widget>> allowFireType;

	static {
		allowFireType = new HashSet<Class<? extends Widget>>();
		allowFireType.add(Text.class);
		allowFireType.add(Select.class);
		allowFireType.add(DesktopDateText.class);
	}

	@Override
	public void handleCommand(Command command, final Callback<CommandResult> callback) throws Exception {
		@SuppressWarnings("unchecked")
		List<String> widgetIds = (List<String>) command.getParameter("widgetIds");
		if (widgetIds == null || widgetIds.isEmpty()) {
			callback.handleException(new Exception("widgetIds为空"));
			return;
		}
		Domain domain = Context.getCurrent().get(Domain.class);
		DomainPanel domainPanel = domain.getActiveDomainPanel();
		widgetIds.stream().forEach(widgetId -> {
			AdoreDisplay.getCurrent().syncExec(() -> {
				Widget widget = getControllerByWidgetId(domainPanel, widgetId).getView().getControl();
				// contains checks the exact runtime class, so a subclass of an allowed widget type
				// is not accepted.
				if (allowFireType.contains(widget.getClass())) {
					widget.fireHighLight();
				} else {
					throw new UnsupportedOperationException("[手动高亮]不支持的控件类型:" + widget.getClass().getName());
				}
			});
		});
		callback.call(new CommandResult("success"));
	}

	/**
	 * Returns the first match in depth-first order: the panel itself, then each child panel's
	 * subtree in list order. It returns null when no panel holds the id.
	 */
	private IController getControllerByWidgetId(
			DomainPanel domainPanel, String widgetId) {
		IController controller = domainPanel.findControllerById(widgetId);
		if (controller == null) {
			for (DomainPanel childrenDomainPanel : domainPanel
					.getChildrenDomainPanelList()) {
				if ((controller = getControllerByWidgetId(childrenDomainPanel,
						widgetId)) != null) {
					break;
				}
			}
		}
		return controller;
	}
}
