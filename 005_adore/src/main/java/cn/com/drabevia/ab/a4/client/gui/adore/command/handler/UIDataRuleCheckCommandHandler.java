/*
 * Runs UI data-rule checks over the data dictionaries that the current DomainPanel reports as
 * ready. The panel lists the ready entries for edgeId, DataRuleChecker decides whether any need
 * checking, and if so a check task is scheduled whose ProcessResult is later turned into the
 * command result.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.rule.DataRuleChecker;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;

/**
 * 对已就绪的数据字典执行界面数据规则校验。
 */
public class UIDataRuleCheckCommandHandler implements ICommandHandler {

    @Override
    public void handleCommand(Command command, final Callback<CommandResult> callback) throws Exception {
        String edgeId = (String) command.getParameter("edgeId");
        Boolean inclusive = (Boolean) command.getParameter("inclusive");
        // inclusive is optional and defaults to false; it is passed to listReadyADENames along
        // with edgeId.
        if (inclusive == null) {
            inclusive = false;
        }

        List<String> readyADENameList = LogicRealmTask.getCurrent().get(DomainPanel.class).listReadyADENames(edgeId,
                inclusive);

        DataRuleChecker drc = LogicRealmTask.getCurrent().get(DataRuleChecker.class);
        // Nothing to check means an immediate success reply and no task.
        if (!drc.needCheck(readyADENameList)) {
            callback.call(new CommandResult("success"));
            return;
        }

        drc.createCheckTask(readyADENameList, new Callback<ProcessResult>(callback) {
			@Override
            public void call(ProcessResult t) {
                // A failure becomes a CommandResult built from the throwable; otherwise the result
                // carries the process end value.
                if (t.getThrowable() != null) {
                    callback.call(new CommandResult(t.getThrowable()));
                } else {
                    callback.call(new CommandResult(t.getEnd()));
                }
            }
        }).schedule();
    }

}
