/*
 * Collects the ids of leaf controllers under the current task's DomainPanel root controller and
 * returns them under controlIdList. With type set to "current", a book or tab-folder view
 * contributes only its selected page, so the list follows what is showing; with any other type,
 * every page is walked.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.BookCompositeView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TabFolderView;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 控件ID列表获取指令
 */
public class GetAllControlId implements ICommandHandler {

	@Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        List<String> controlIdList = new ArrayList<String>();

        DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);

        boolean current = "current".equals(command.stringParameter("type"));
        getControlIdList(domainPanel.getRootController(), controlIdList, current);

        CommandResult result = new CommandResult("success");
        result.addMore("controlIdList", controlIdList);
        callback.call(result);
	}

    /**
     * Depth-first walk: a child that has children is recursed into, and a child without children
     * has its id added, so ids come out in tree order and container ids never appear. For example,
     * root→[A, T→[B, C]] yields [A, B, C].
     */
    private boolean getControlIdList(IController parent, List<String> controlIdList, boolean current) {
        if (current) {
            IView parentView = parent.getView();
            if (parentView instanceof BookCompositeView || parentView instanceof TabFolderView) {
                // selIndex is read from the container's model, unboxed to int and used directly as
                // a child index, e.g. selIndex 1 walks only the second page.
                int index = (int) parent.getModel().getValue("selIndex");
                IController childCtrl = parent.getChildren().get(index);
                return getControlIdList(childCtrl, controlIdList, current);
            }
        }

        for (IController child : parent.getChildren()) {
            if (child.getChildren() != null && !child.getChildren().isEmpty()) {
                if (getControlIdList(child, controlIdList, current)) {
                    return true;
                }
            } else {
                controlIdList.add(child.getId());
            }
        }
        return false;
    }
}
