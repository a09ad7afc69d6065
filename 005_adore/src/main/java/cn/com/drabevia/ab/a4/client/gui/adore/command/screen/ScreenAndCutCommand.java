/*
 * Passes a screen-capture command to the CatchScreen singleton with the command's filePath
 * parameter unchanged and hands over the callback, so CatchScreen, not this class, reports any
 * result or error.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.screen;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.screen.catchScreen.CatchScreen;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

public class ScreenAndCutCommand implements ICommandHandler {

    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) {
        String filePath = (String) command.getParameter("filePath");
        CatchScreen.getInstance().catchScn(null, filePath, callback);
    }
}
