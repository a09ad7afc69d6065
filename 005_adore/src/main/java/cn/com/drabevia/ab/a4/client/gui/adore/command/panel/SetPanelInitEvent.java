/*
 * Records a panel-initialisation hook from a command by storing a path and a regex on the
 * PanelInitEventManager held in the current Context. The manager is created and stored on the
 * first call in a context, and later calls reuse it. The aspect parameter picks which slot
 * receives the path.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.context.registerable.PanelInitEventManager;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

public class SetPanelInitEvent implements ICommandHandler {

    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        String path = command.stringParameter("path");
        String aspectVar = command.stringParameter("aspect");
        String regex = command.stringParameter("regex");

        // A null, empty or blank aspect falls back to "override". Any other value is trimmed, so "
        // after " selects the "after" case.
        if (aspectVar == null || aspectVar.trim().length() == 0)
            aspectVar = "override";
        else
            aspectVar = aspectVar.trim();

        if (path != null)
            path = path.trim();

        PanelInitEventManager manager = Context.getCurrent()
                .getLocal(PanelInitEventManager.class);
        if (manager == null) {
            manager = new PanelInitEventManager();
            Context.getCurrent().set(PanelInitEventManager.class, manager);
        }

        // An aspect other than the three known names stores no path, but the regex is still set
        // below. The regex is passed on untrimmed, and the path may be null.
        switch (aspectVar) {
            case "override":
                manager.setOverridePath(path);
                break;
            case "after":
                manager.setAfterPath(path);
                break;
            case "before":
                manager.setBeforePath(path);
                break;
        }
        manager.setRegex(regex);

        callback.call(new CommandResult("success"));
    }

}
