/*
 * Removes the loading picture from the current panel's composite on the display thread, then
 * reports success; no command parameter is read.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.loadingpicture;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.LoadingPicture;

public class CloseLoadingPicture implements ICommandHandler{


    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        // The panel is fetched on the calling thread before syncExec, so the runnable only
        // captures the final reference.
        final DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
        AdoreDisplay.getCurrent().syncExec(new Runnable(){

            @Override
            public void run() {
                LoadingPicture.destroy(AdoreDisplay.getCurrent(), panel.getPanelComposite());
                
            }});
        // Reached after syncExec returns, so success is reported after the destroy call has run.
        callback.call(new CommandResult("success"));
        
    }

}
