/*
 * Gathers the state of every open panel together with UI history, saved-button settings and the
 * TAD path into one map. It serialises the map with fastjson and returns it Base64-encoded under
 * "result". savePanelData runs on each panel before getSavePanelDataList is read, so the list
 * reflects every panel's current data.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.frame;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.pub.auf.define.SaveAufButtonBean;
import cn.com.drabevia.ab.a5.runtime.engine.process.UIHistory;
import cn.com.drabevia.ab.a5.runtime.engine.process.UIHistoryEntry;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.commons.util.codec.Base64Util;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存各个画面数据及界面历史，返回base64编码的结果
 */
public class SaveAufPanelData implements ICommandHandler {

    @SuppressWarnings("unchecked")
    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        Domain domain = Context.getCurrent().get(Domain.class);
        List<String> result = new ArrayList<>();
        String tadPath = domain.getTadPath();
        List<DomainPanel> panelList = domain.getDomainPanelList();
        // This must run before domain.getSavePanelDataList below, which reads what these calls
        // store.
        for (DomainPanel dp : panelList) {
            dp.savePanelData();
        }
        // Both values come from the current Context by string key. A missing UIHistory fails at
        // listEntries, while a missing button list is written as null.
        List<SaveAufButtonBean> buttonList = (List<SaveAufButtonBean>) Context.getCurrent().get("saveAufButton");
        List<UIHistoryEntry> entryList = ((UIHistory) Context.getCurrent().get("UIHistory")).listEntries();
        Map<String, Object> map = new HashMap<>();
        map.put("RestoreAufUiHistory", entryList);
        result.addAll(domain.getSavePanelDataList());
        map.put("AufUiDataMap", result);
        map.put("saveAufButton", buttonList);
        map.put("tadPath", tadPath);
        CommandResult cr = new CommandResult("success");
        String s = JSONObject.toJSONString(map);
        // The JSON is Base64-encoded from its UTF-8 bytes, so the returned string holds only
        // Base64 characters.
        s = new String(Base64Util.encodeBase64(s.getBytes("UTF-8")), "UTF-8");
        cr.addMore("result", s);
        callback.call(cr);
    }

}
