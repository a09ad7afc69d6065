/*
 * Closes each live domain whose tad path appears in the "tadPathList" parameter, found by
 * searching from the base context. Each close is scheduled as a new LogicRealmTask in the realm of
 * that domain's core task, and "success" is answered once all are scheduled, not once the domains
 * are gone. A missing or non-list parameter is answered with an input error.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.trade;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;

/**
 * 关闭特定交易
 * 
 */
public class BatchCloseTad implements ICommandHandler {

    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback)
            throws Exception {
        Object tadPathList = command.getParameter("tadPathList");
        if (tadPathList != null && tadPathList instanceof List<?>) {

            List<String> pathList = (List<String>) tadPathList;
            for (final String path : pathList) {
                final Domain closeDomain = DomainUtils
                        .getDomainByTadPath(Context.getBase(), path);
                // Paths with no matching domain, or whose domain is already disposed, are skipped
                // without error.
                if (closeDomain != null && !closeDomain.isDisposed()) {
                    LogicRealmTask coreTask = closeDomain.getCoreTask();
                    LogicRealmTask lrt = new LogicRealmTask(
                            coreTask.getRealm(),
                            "Command CloseTad(" + coreTask.getName() + ")",
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Disposal is checked again because the domain can be disposed
                                    // between scheduling and running.
                                    if (!closeDomain.isDisposed()) {
                                        closeDomain.dispose();
                                    }
                                }
                            });
                    lrt.schedule();
                }

            }

            callback.call(new CommandResult("success"));
        } else {
            callback.handleException(new Exception("入参错误"));
        }
    }

}
