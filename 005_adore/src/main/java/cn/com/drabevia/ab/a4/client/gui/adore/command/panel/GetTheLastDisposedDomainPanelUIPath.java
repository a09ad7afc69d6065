/*
 * Answers a command with the UI path the current task's domain records for its last disposed
 * panel. The path goes under "UIPath" with output "success".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * <b>获取最后一个被关闭画面的uiPath</b>
 * 
 */
public class GetTheLastDisposedDomainPanelUIPath implements ICommandHandler {

    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        Domain domain = LogicRealmTask.getCurrent().get(Domain.class);
        String uiPath = domain.getTheLastDisposedDomainPanelUIPath();
        CommandResult commandResult = new CommandResult();
        // The key is "UIPath", unlike the "path" key used by GetLastDomainPanelPath.
        commandResult.addMore("UIPath", uiPath);
        commandResult.setOutput("success");
        
        callback.call(commandResult);
    }

}
