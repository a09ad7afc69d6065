/*
 * Adds the given component ids to the current panel's focus-greedy components and answers
 * "success". idList must be a non-empty List whose elements are all Strings. The handler must run
 * inside a panel event whose LogicRealmTask holds a DomainPanel. Every failure is passed to the
 * callback as an exception, and the panel is not changed in that case.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.focus;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;

/**
 * 将组件放入面板的directFocusGreedyComponents。
 */
public class AddFocusGreedyComponents implements ICommandHandler {

    /* (non-Javadoc)
     * @see cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler#handleCommand(cn.com.drabevia.ab.a5.runtime.trade.Command, cn.com.drabevia.ab.a5.runtime.realm.Callback)
     */
    @Override
    @SuppressWarnings("unchecked")
    public void handleCommand(final Command command, Callback<CommandResult> callback)
            throws Exception {
        List<CharSequence> idList = null;
        Object idListObj = command.getParameter("idList");
        if (idListObj == null) {
            callback.handleException(new IllegalArgumentException("\u5165\u53c2\u4e3a\u7a7a"));
            return;
        }

        // A non-List parameter leaves idList null and is reported in the same way as a missing
        // one.
        if (idListObj instanceof List<?>) {
            idList = (List<CharSequence>) idListObj;
        }

        if (idList == null || idList.size() == 0) {
            callback.handleException(new IllegalArgumentException("\u5165\u53c2\u4e3a\u7a7a"));
        } else {
            // This panel lookup is why the command only works from within a panel event.
            DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
            if (panel == null) {
                callback.handleException(new IllegalArgumentException(	
                        AddFocusGreedyComponents.class.getSimpleName() + "\u7ec4\u4ef6\u5fc5\u987b\u5728\u9762\u677f\u4e8b\u4ef6\u4e2d\u8c03\u7528"));
                return;
            }

            // Every element is cast up front, so one non-String id rejects the whole list before
            // anything is added.
            final String [] componentIds = new String [idList.size()];
            try {
            	for (int i = 0; i < idList.size(); i++) {
            		componentIds[i] = (String) idList.get(i);
            	}
            } catch (Exception e) {
                callback.handleException(new ClassCastException("\u4f20\u5165\u7ec4\u4ef6id\u7c7b\u578b\u8f6c\u6362\u5f02\u5e38"));
                return;
            }
            
            // The ids are passed in the order given in idList.
            panel.addFocusGreedyComponents(componentIds);
            callback.call(new CommandResult("success"));
        }

    }
}
