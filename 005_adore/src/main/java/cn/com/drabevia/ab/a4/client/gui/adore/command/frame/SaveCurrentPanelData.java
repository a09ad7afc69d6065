/*
 * Returns the active panel's saved data as Base64 of its UTF-8 bytes under "panelData". It calls
 * no savePanelData first and reads getSavePanelData directly.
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

/**
 * 保存当前激活的TAD，返回base64编码的TAD
 * 组件：SaveCurrentPanelData
 */
public class SaveCurrentPanelData implements ICommandHandler {

    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        Domain domain = Context.getCurrent().get(Domain.class);
        // An active panel must exist, since its data is read without a null check.
        DomainPanel dmPanel = domain.getActiveDomainPanel();
        String panelData = dmPanel.getSavePanelData();
        panelData = new String(Base64Util.encodeBase64(panelData.getBytes("UTF-8")), "UTF-8");
        CommandResult cr = new CommandResult("success");
        cr.addMore("panelData", panelData);
        callback.call(cr);
    }

}
