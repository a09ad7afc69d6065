/*
 * Maps a list of ade names to control ids on the current panel, keeping one output slot per input
 * name in the same order. It builds a map from each control's ade model value to its id, then
 * looks up each requested name; a name bound to no control gives null.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 根据adeName反查Control Id, 如果adeName未绑定组件，则id为null，顺序一一对应
 * 
 */
public class GetControlIDsByAdeNames implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		List<String> adeNames = null;
		try {
			adeNames = (List<String>) command.getParameter("adeNames");
		} catch (Exception e) {
			callback.handleException(e);
			return;
		}
		if (adeNames == null) {
			callback.handleException(new IllegalArgumentException("入参为空!"));
			return;
		}
		Domain domain = Context.getCurrent().get(Domain.class);
		List<DomainPanel> domainPanels = domain.getDomainPanelList();
		// With no panels, result is null rather than a list of nulls.
		if (domainPanels.size() == 0) {
			CommandResult cr = new CommandResult("success");
			cr.addMore("result", null);
			callback.call(cr);
			return;
		}
		List<String> result = new ArrayList<String>(adeNames.size());
		DomainPanel domainPanel = domainPanels.get(domainPanels.size() - 1);

		if (domainPanel != null && !domainPanel.isDisposed()) {
			// 取当前界面下的控件
			List<String> idList = domainPanel.getComponentIdList();
			Map<String, String> adeIdMap = new HashMap<>(idList.size());
			for (String id : idList) {
				IController controller = domainPanel.findControllerById(id);
				String adeName = (String) controller.getModel().getValue("ade");
				// The first id wins for each ade name: with ids ["t1","t2"] both bound to "name",
				// "name" maps to "t1". Controls without an ade value are left out.
				if (adeName != null && !adeIdMap.containsKey(adeName)) {
					adeIdMap.put(adeName, id);
				}
			}
			// Repeated input names are looked up again, so ["name","x","name"] gives ["t1", null,
			// "t1"].
			for (String adeName : adeNames) {
				result.add(adeIdMap.get(adeName));
			}
		} else {
			// For a null or disposed panel, the reply is a list of nulls the size of the input, so
			// callers still get a positional answer.
			for (int i = 0; i < adeNames.size(); i++) {
				result.add(null);
			}
		}

		CommandResult cr = new CommandResult("success");
		cr.addMore("result", result);
		callback.call(cr);
	}
}
