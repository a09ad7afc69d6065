/*
 * Receives OnMessage requests through a communication cell unit and passes them to matching UI
 * panels. The constructor registers the cell and binds itself as the OnMessage service; if
 * registration fails it only logs, and no service is bound. Each call gathers the child contexts
 * under the GuiView's root and picks panels by tadPath and uiPath. It then queues a flow task on
 * each panel whose model defines an OnMessage flow, passing app and content as arguments. A reply
 * map is built only when the request carries result=success; otherwise null is returned.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.message;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.command.pushmessage.SendLocalMessage;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowEndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowValue;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.FlowEndMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.FlowMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.communication.CellUnit;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.communication.ICellUnitService;
import cn.com.drabevia.ab.a5.runtime.context.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;

public class MessageReceiver implements ICellUnitService {

    private static final Log logger = LogFactory.getLog(MessageReceiver.class);

    private CellUnit unit;
    private GuiView host;
    private SendLocalMessage slm;

    public MessageReceiver(GuiView view) {
        host = view;

        unit = CommunicationPlugin.getDefault().getCellUnit("MessageReceiver_a4");

        // 注册CELL，如果注册失败，不抛出异常，而只记录LOG，即不支持此功能。
        try {
            unit.register();
        } catch (IOException e) {
            logger.error("无法支持交易消息功能：" + e.getMessage(), e);
            // Returning here means registerService is never called, so no OnMessage request is
            // routed to this object.
            return;
        }

        unit.registerService("OnMessage", this);

        slm = new SendLocalMessage();
    }

    public Map run(Map data, IProgressMonitor monitor) {
        String uiPath = (String) data.get("uiPath");
        // Blank or whitespace-only paths become null, so getPanels treats them the same as absent
        // keys.
        if (uiPath != null && uiPath.trim().length() == 0) {
            uiPath = null;
        }
        String tadPath = (String) data.get("tadPath");
        if (tadPath != null && tadPath.trim().length() == 0) {
            tadPath = null;
        }
        String app = (String) data.get("app");
        String content = (String) data.get("content");

        Set<Context> contextSet = new HashSet<Context>();
        Context rootContext = host.getContext();
        // Fills contextSet with the contexts below the root; the set drops duplicates.
        slm.getChildContext(rootContext, contextSet);

        List<DomainPanel> panels = slm.getPanels(contextSet, tadPath, uiPath);

        Map<String, Object> resMap = new HashMap<String, Object>();
        String result = (String)data.get("result");
        // No matching panel: a caller that sent result=success gets result=fail back, and any
        // other caller gets null.
        if (panels.size() == 0) {
            logger.error(new StringBuilder("OnMessage消息找不到对应的面板处理：tadPath = ").append(tadPath)
                    .append(", uiPath = ").append(uiPath)
                    .append(", app = ").append(app).toString());
            if (result != null && "success".equals(result)) {
                resMap.put("result", "fail");
                return resMap;
            }
            return null;
        }

        for (DomainPanel panel : panels) {
            UIModel model = panel.getContentModel();
            // The panel's OnMessage model value picks the task. A FlowValue queues a FlowMission
            // for its path. A FlowEndValue queues a FlowEndMission that also carries the flow end
            // and its type. Any other value, or none, queues nothing for that panel.
            Object object = model.getValue("OnMessage");

            if (object instanceof FlowValue) {
                FlowValue fv = (FlowValue)model.getValue("OnMessage");
                if (fv == null)
                    continue;
                FlowMission event = new FlowMission(panel, fv
                        .getPath(), null);
                event.putArg("app", app);
                event.putArg("content", content);
                panel.queueTaskPack(new MissionTaskPack(panel, event), QueueType.ALWAYS);
            } else if (object instanceof FlowEndValue) {
                FlowEndValue fv = (FlowEndValue)model.getValue("OnMessage");
                if (fv == null)
                    continue;
                FlowEndMission event = new FlowEndMission(panel, fv
                        .getPath(), fv.getFlowEnd(), fv.getType(), null);
                event.putArg("app", app);
                event.putArg("content", content);
                panel.queueTaskPack(new MissionTaskPack(panel, event), QueueType.ALWAYS);
            }
        }
        // result=success is echoed back once at least one panel matched, even if none of them had
        // an OnMessage flow to queue.
        if (result != null && "success".equals(result)) {
            resMap.put("result", result);
            return resMap;
        }
        return null;
    }

}
