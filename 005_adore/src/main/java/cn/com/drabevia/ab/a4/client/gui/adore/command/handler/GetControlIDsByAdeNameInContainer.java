/*
 * Returns the ids of leaf controls inside a given container whose model "ade" value equals a
 * requested name. handleCommand resets idlist, reads adeName and containerId, and finds the
 * container among the last panel's component ids. It hands the container's controller to
 * addchildid2idlist, which recurses through the children and appends to idlist. adeName and idlist
 * are instance fields shared by both methods, so one instance serving two commands at once would
 * mix their results.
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

import java.util.LinkedList;
import java.util.List;

public class GetControlIDsByAdeNameInContainer implements ICommandHandler {
	String adeName = null;
	List<String> idlist = null;

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		// A fresh list on each call keeps ids from an earlier command out of this reply.
		idlist = new LinkedList<String>();
		String containerId = null;
		try {
			// A non-string parameter makes the cast throw ClassCastException, which the broad
			// catch reports through the callback.
			adeName = (String) command.getParameter("adeName");
			containerId = (String) command.getParameter("containerId");
		} catch (Exception e) {
			callback.handleException(e);
			return;
		}
		if (adeName == null) {
			callback.handleException(new IllegalArgumentException("入参为空!"));
			return;
		}
		if (containerId == null) {
			callback.handleException(new IllegalArgumentException("入参containerId为空!"));
			return;
		}
		Domain domain = Context.getCurrent().get(Domain.class);
		List<DomainPanel> domainPanels = domain.getDomainPanelList();
		// With no panels the reply is "success" with idlist set to null.
		if (domainPanels.size() == 0) {
			CommandResult cr = new CommandResult("success");
			cr.addMore("idlist", null);
			callback.call(cr);
			return;
		}
		DomainPanel domainPanel = domainPanels.get(domainPanels.size() - 1);
		if (domainPanel != null && !domainPanel.isDisposed()) {
			List<String> idList = domainPanel.getComponentIdList();
			// Scanning the id list makes sure the container exists on the panel before its
			// controller is fetched; an unknown containerId leaves idlist empty.
			for (String id : idList) {
				if (containerId.equals(id)) {
					addchildid2idlist(domainPanel.findControllerById(id));
				}
			}
		}

		CommandResult cr = new CommandResult("success");
		cr.addMore("idlist", idlist);
		callback.call(cr);
	}

	/**
	 * Only leaves are tested, so a controller with children adds nothing itself. For example,
	 * container → group → [text with ade "a", combo with ade "b"] and adeName "a" adds only the
	 * text's id.
	 */
	private void addchildid2idlist(IController controller) {
		List<IController> childcontroller = controller.getChildren();
		if (childcontroller.size() != 0) {
			for (int i = 0; i < childcontroller.size(); i++) {
				addchildid2idlist(childcontroller.get(i));
			}
		} else {
			String adename1 = (String) controller.getModel().getValue("ade");
			// Calling equals on the requested name means a null model value counts as no match.
			if (adeName.equals(adename1))
				idlist.add(controller.getId());
		}
	}
}
