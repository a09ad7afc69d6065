/*
 * Answers a command with the client operating system name from ABPlatform.getOS(), returned under
 * the "ClientOSName" key of a success result.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.platform;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

public class GetClientOSName implements ICommandHandler {

    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        String OSName = ABPlatform.getOS();
        CommandResult result = new CommandResult("success");
        result.addMore("ClientOSName",OSName);
        callback.call(result);
    }

}
