/*
 * Finds the id of the first component whose model's ade value equals adeName and returns it under
 * result, or null when none matches. The panel searched is the one at the end of the domain's
 * panel list, not the active panel that GetBindAdeByControlID uses.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;

/**
 * 通过查询ADE绑定的控件ID
 */
public class GetControlIDByAdeName implements ICommandHandler {

	@Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        String adeName = null;
        try {
            adeName = command.stringParameter("adeName");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }

        // An empty string passes this check and matches only a model whose ade value is itself
        // empty.
        if (adeName == null) {
            callback.handleException(new NullPointerException("入参为空!"));
            return;
        }

        Domain domain = Context.getCurrent().get(Domain.class);
        List<DomainPanel> domainPanels = domain.getDomainPanelList();
        // With no panels at all the command still succeeds, with a null result.
        if (domainPanels.size() == 0) {
            CommandResult cr = new CommandResult("success");
            cr.addMore("result", null);
            callback.call(cr);
            return;
        }
        // 取最后一个DomainPanel
        DomainPanel domainPanel = domainPanels.get(domainPanels.size() - 1);

        String result = null;
        if (domainPanel != null && !domainPanel.isDisposed()) {
            List<String> idList = domainPanel.getComponentIdList();
            for (String id : idList) {
            	String tempAdeName = (String) domainPanel.findControllerById(id).getModel().getValue("ade");
                // The scan stops at the first match in getComponentIdList order, so if two
                // controls bind the same ADE the earlier id is returned.
                if (tempAdeName != null && tempAdeName.equals(adeName)) {
                    result = id;
                    break;
                }
            }
        }

        CommandResult cr = new CommandResult("success");
        cr.addMore("result", result);
        callback.call(cr);
    }
}
