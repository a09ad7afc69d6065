/*
 * Replaces the content of an open message box identified by boxId. Inside syncExec it walks the
 * current panel's boxes and updates the first PanelMessageBox whose id matches; boxes with that id
 * but of another type are skipped. The command reports success on every path, including an empty
 * boxId or no matching box.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.message;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.IPanelBox;
import cn.com.drabevia.ab.a4.client.gui.adore.PanelMessageBox;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;

import java.util.Iterator;

public class UpdateMessage implements ICommandHandler {
    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        final String boxId  = command.stringParameter("boxId");
        // An absent or empty boxId is not treated as an error: the command ends with success and
        // touches nothing.
        if(boxId==null||boxId.length()==0) {
            callback.call(new CommandResult("success"));
            return;
        }

        final String content  = command.stringParameter("content");
        final DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
        AdoreDisplay.getCurrent().syncExec(new Runnable() {
            @Override
            public void run() {
                Iterator<IPanelBox> it = panel.listBoxes().iterator();
                while(it.hasNext()) {
                    IPanelBox box = it.next();

                    if(!boxId.equals(box.getBoxId()))
                        continue;

                    if(box instanceof PanelMessageBox) {
                        PanelMessageBox _box = (PanelMessageBox)box;
                        _box.updateContent(content);
                        // Only the first matching message box is updated; any later box with the
                        // same id keeps its content.
                        break;
                    }
                }
            }
        });

        // The result is sent after syncExec returns and does not depend on whether a box was
        // found.
        CommandResult result = new CommandResult("success");
        callback.call(result);

    }
}
