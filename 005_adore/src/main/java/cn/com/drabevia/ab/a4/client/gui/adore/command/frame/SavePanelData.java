package cn.com.drabevia.ab.a4.client.gui.adore.command.frame;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.commons.util.codec.Base64Util;

import java.util.ArrayList;
import java.util.List;

public class SavePanelData implements ICommandHandler {

    /**
     * Saves all panels and returns one Base64 entry for each distinct run of panel paths.
     */
    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        List<String> result = new ArrayList<>();
        Domain domain = Context.getCurrent().get(Domain.class);
        List<DomainPanel> panelList = domain.getDomainPanelList();
        for (DomainPanel dp : panelList) {
            dp.savePanelData();
        }

        List<String> panelPathList = domain.getDomainPanelPathList();
        List<String> panelDataList = domain.getSavePanelDataList();
        // The inner loop moves i to the last index j ≥ i of the consecutive run with the same path.
        // Example: paths [a,b,a] emit one entry each, as no two equal paths are adjacent. This
        // assumes both lists are index-aligned.
        for (int i = 0; i < panelPathList.size(); i++) {
            String path = panelPathList.get(i);
            for (int j = i; j < panelPathList.size(); j++) {
                if (path.equals(panelPathList.get(j))) {
                    i = j;
                } else {
                    break;
                }
            }
            String base64 = new String(Base64Util.encodeBase64(panelDataList.get(i).getBytes("UTF-8")), "UTF-8");
            result.add(base64);
        }

        CommandResult cr = new CommandResult("success");
        cr.addMore("panelDataList", result);
        callback.call(cr);
    }

}
