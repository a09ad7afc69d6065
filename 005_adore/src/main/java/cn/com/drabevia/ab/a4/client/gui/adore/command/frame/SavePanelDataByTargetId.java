/*
 * Finds the panel whose target id equals the targetId parameter and returns its saved data,
 * Base64-encoded from UTF-8, under "panelData". A missing parameter or no matching panel is logged
 * and reported through callback.handleException. Only the first matching panel is used.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.frame;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.commons.util.codec.Base64Util;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 保存目标画面数据
 */
public class SavePanelDataByTargetId implements ICommandHandler {

    private static Log logger = LogFactory.getLog(SavePanelDataByTargetId.class);

    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        // A non-String parameter throws ClassCastException out of handleCommand instead of going
        // to the callback.
        String targetId = (String) command.getParameter("targetId");
        if (targetId == null) {
            logger.error("入参targetId为空");
            callback.handleException(new NullPointerException("入参targetId为空"));
            return;
        }
        Domain domain = Context.getCurrent().get(Domain.class);
        List<DomainPanel> dmPanelList = domain.getDomainPanelList();
        String panelData = null;
        // exit records whether a panel matched, independent of the data value that panel returns.
        boolean exit = false;
        for (DomainPanel domainPanel : dmPanelList) {
            if (targetId.equals(domainPanel.getTargetId())) {
                exit = true;
                panelData = domainPanel.getSavePanelData();
                break;
            }
        }
        if (!exit) {
            logger.error("targetId对应的画面不存在");
            callback.handleException(new IllegalArgumentException("targetId对应的画面不存在"));
            return;
        }
        panelData = new String(Base64Util.encodeBase64(panelData.getBytes("UTF-8")), "UTF-8");
        CommandResult cr = new CommandResult("success");
        cr.addMore("panelData", panelData);
        callback.call(cr);
    }

}
