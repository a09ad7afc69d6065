/*
 * When an ads message arrives, the handler reads a UI path and a trade path from
 * DeviceServiceClient and returns at once if neither is set. Otherwise it walks every descendant
 * of the base Context and collects panels whose UI path or domain trade path matches. For each
 * collected panel that has an OnMessage flow, it queues a FlowMission carrying the message as
 * arguments.
 */
package cn.com.drabevia.ab.a4.client.device.handler;

import cn.com.drabevia.ab.a4.client.device.DeviceServiceClient;
import cn.com.drabevia.ab.a4.client.device.IAdsMessageHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowValue;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.FlowMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a5.runtime.context.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdsMessageHandler implements IAdsMessageHandler {

    @Override
    public void handleMessage(String content) {

        String uiPath = DeviceServiceClient.getReceiveAdsMessageUIPath();

        // Whitespace-only paths count as unset, so only a non-blank path acts as a filter.
        if (uiPath != null && uiPath.trim().length() == 0) {
            uiPath = null;
        }

        String tadPath = DeviceServiceClient.getReceiveAdsMessageTradePath();

        if (tadPath != null && tadPath.trim().length() == 0) {
            tadPath = null;
        }
        if (tadPath == null && uiPath == null) {
            return;
        }

        String app = "ads_Message";

        List<DomainPanel> panels = getDomainPanels(tadPath, uiPath);

        for (DomainPanel panel : panels) {
            UIModel model = panel.getContentModel();

            // Panels whose content model has no OnMessage value are skipped; a value that is
            // present is assumed to be a FlowValue.
            FlowValue fv = (FlowValue) model.getValue("OnMessage");

            if (fv == null) {
                continue;
            }

            // The mission runs the flow at the value's path with two args: the fixed source name
            // and the raw message content.
            FlowMission event = new FlowMission(panel, fv.getPath(), null);

            event.putArg("app", app);
            event.putArg("content", content);

            panel.queueTaskPack(new MissionTaskPack(panel, event),
                    QueueType.ALWAYS);

        }
    }

    /**
     * Panels come back in discovery order; contexts are iterated from a HashSet, so that order is
     * not fixed from run to run.
     */
    private List<DomainPanel> getDomainPanels(String tadPath, String uiPath) {
        List<DomainPanel> panels = new ArrayList<DomainPanel>();
        Set<Context> contextSet = new HashSet<Context>();
        Context rootContext = Context.getBase();
        getChild(rootContext, contextSet);

        for (Context context : contextSet) {
            Domain domain = context.get(Domain.class);
            if (domain == null) {
                continue;
            }

            // When a UI path is given, a context whose active panel is null or has another UI path
            // is skipped whole, including the trade path check below.
            if (uiPath != null) {
                DomainPanel panel = context.get(Domain.class)
                        .getActiveDomainPanel();
                if (panel == null) {
                    continue;
                }
                String path = panel.getUIPath();
                if (path == null || !uiPath.equals(path)) {
                    continue;
                }
                // A panel matching both paths is added here; the trade path step below skips panels
                // already in the list, so the handler is queued once.
                panels.add(panel);
            }
            if (tadPath != null) {
                String path = domain.getTadPath();

                if (path != null && (tadPath.equals(path))) {
                    for (DomainPanel p : domain.getDomainPanelList()) {
                        if (!panels.contains(p)) {
                            panels.add(p);
                        }
                    }
                }
            }

        }
        return panels;
    }

    // Recursively collects all descendant contexts into contextSet.
    private void getChild(Context context, Set<Context> contextSet) {
        // Only descendants are collected, never the base context itself. A context reached through
        // two parents is stored once but recursed into each time.
        Set<Context> set = context.getChildren();

        if (!set.isEmpty()) {
            contextSet.addAll(set);
            for (Context c : set) {
                getChild(c, contextSet);
            }
        } else {
            return;
        }
    }

}
