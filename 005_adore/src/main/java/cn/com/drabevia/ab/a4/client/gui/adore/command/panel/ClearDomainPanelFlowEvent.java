/*
 * Removes flow event handlers from every model in the current panel's controller tree. Starting at
 * the root controller, clearFlowEvent walks depth first through the children. It deletes each
 * data-map entry whose key begins with "On" and whose value is non-null and neither an EndValue
 * nor a FlowEndValue. Any exception during the lookup or the walk goes to the callback's error
 * path instead of success.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.EndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowEndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.Iterator;
import java.util.Map;

/** 清空Panel的Flow事件
 */
public class ClearDomainPanelFlowEvent implements ICommandHandler {
    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        try {
            DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
            IController root = domainPanel.getRootController();
            // A failure partway through leaves the entries removed before it deleted.
            clearFlowEvent(root);
        } catch (Exception e) {
            callback.handleException(e);
            return;
        }
        callback.call(new CommandResult("success"));
    }

    /**
     * Recursion depth follows the depth of the controller tree, and children are still visited
     * when a controller has no model.
     */
    private void clearFlowEvent(IController controller) {
        UIModel model = controller.getModel();
        if (model != null) {
            //delete On* ADE
            Iterator<Map.Entry<String, Object>> iterator = model.getDataMap().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String key   = entry.getKey();
                Object value = entry.getValue();
                // The prefix test is case-sensitive. An "OnClick" entry holding a flow value is
                // removed, while an "OnClick" entry holding an EndValue, or an "onClick" entry, is
                // kept.
                if (key.startsWith("On") && value != null && !(value instanceof EndValue) && !(value instanceof FlowEndValue)) {    //事件类型为 On*
                    // Removing through the iterator keeps the walk over the map valid, whereas
                    // calling remove on the map itself during iteration would raise
                    // ConcurrentModificationException for standard maps.
                    iterator.remove();
                }
            }
        }
        for (IController child : controller.getChildren()) {
            clearFlowEvent(child);
        }
    }
}
