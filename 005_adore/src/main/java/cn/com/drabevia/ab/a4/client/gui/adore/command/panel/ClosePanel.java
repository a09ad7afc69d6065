/*
 * Closes the domain panel whose target id matches the command. It takes the first panel in the
 * domain's list with that target id; when none matches, nothing is closed and success is still
 * returned. When the match is the panel of the current logic-realm task, its root content's
 * "OnClose" mission is queued on it with QueueType.ALWAYS instead of closing it here. Any other
 * panel is closed by the domain straight away. Before that, the current panel's task is ended if
 * the current panel shares the target id.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;

public class ClosePanel implements ICommandHandler {
    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        final String targetId = command.stringParameter("targetId");
        if(targetId == null || targetId.length() <= 0) {
            callback.handleException(new NullPointerException("入参targetId为空"));
            return;
        }

        Domain domain = Context.getCurrent().get(Domain.class); // 查找该目标id对应的面板
        DomainPanel currentPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
        List<DomainPanel> domainPanelList = domain.getDomainPanelList();
        DomainPanel domainPanel = null;
        // The first match wins; later panels with the same target id are not checked.
        for(DomainPanel dp: domainPanelList) {
            if(targetId.equals(dp.getTargetId())) {
                domainPanel = dp;
                break;
            }
        }

        if(domainPanel != null) {
            /**
             * 自己关闭自己时，启动面板的OnClose事件
             */
            if(domainPanel.equals(currentPanel)) {
                IMission mission = domainPanel.getRootController().getContent().createDomainPanelMission("OnClose");
                domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.ALWAYS);
            } else {

                /**
                 * 关闭其他面板：若当前面板的targetId就是要关闭的targetId，先结束当前面板的task，
                 * 再直接删除面板，不走OnClose事件
                 */
                if(currentPanel != null && currentPanel.getTask() != null && targetId.equals(currentPanel.getTargetId())) {
                    // This branch is reached only when the current panel has the target id but is
                    // not the first match, so more than one panel shares that target id.
                    currentPanel.getTask().end();
                }

                // closeDomainPanel is given the target id, not the panel found above.
                domain.closeDomainPanel(targetId);
            }
        }

        // Once targetId is present, success is returned on every path, including when no panel
        // matched and when the close was only queued.
        CommandResult result = new CommandResult("success");
        callback.call(result);
    }
}
