/*
 * Adds a floating toast to the current panel and can tie a follow-up flow to it. The handler
 * validates the id, parses an optional "x,y" position, and reads the contents, display time and
 * flow path. On the display it hands them all to ToastListManager.addToast, together with a
 * Runnable. When the toast manager runs that Runnable, it queues the checkPath flow on the panel,
 * with the toast id and an optional arg0 as input arguments. Success is reported only after
 * addToast returns; an exception from addToast goes to the callback's error path instead.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.message;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.ToastListManager;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;

import java.util.HashMap;
import java.util.Map;

/** 显示悬浮提示框
 */
public class ShowToast implements ICommandHandler {

    @Override
    public void handleCommand(Command command, final Callback<CommandResult> callback) throws Exception {
        final String id = command.stringParameter("id");              //提示框的唯一标识
        // The id is trimmed before the length test, so a whitespace-only id is rejected as well.
        if (id == null || id.trim().length() == 0) {
            callback.handleException(new Exception("入参id不能为空"));
            return;
        }
        // The array always has two slots; when the position is absent or malformed, both stay null
        // and are passed on that way.
        final String[] position = new String[2];
        String positionStr      = (String) command.getParameter("position");        //显示位置
        // Only a split of exactly two parts is accepted. "10,20" gives {"10","20"}, while
        // "10,20,30" gives three parts and leaves both slots null. "10," also leaves them null,
        // because split drops the trailing empty string and yields one part.
        if (positionStr != null && positionStr.split(",").length == 2) {
            String[] strArr = positionStr.split(",");
            position[0] = strArr[0];
            position[1] = strArr[1];
        }
        final String mainContent   = command.stringParameter("mainContent");    //主内容
        final String deputyContent = command.stringParameter("deputyContent");    //副内容
        // This is a direct cast, so showTime must be an Integer or null; any other type throws
        // ClassCastException out of handleCommand before any toast is added.
        final Integer showTime     = (Integer) command.getParameter("showTime");            //显示时间
        final String checkPath     = command.stringParameter("checkPath");        //回调流程
        final String arg0          = command.stringParameter("arg0");        //自定义参数

        final DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);

        AdoreDisplay.getCurrent().syncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    ToastListManager.addToast(panel, id, position, mainContent, deputyContent, showTime, new Runnable() {
                        @Override
                        public void run() {
                            // With an empty or blank checkPath, the toast's Runnable does nothing.
                            if (checkPath != null && checkPath.trim().length() != 0) {
                                Map<String,String> inArgMap = new HashMap<>();
                                inArgMap.put("id", id);
                                if (arg0 != null) {
                                    inArgMap.put("arg0", arg0);
                                }
                                // The flow always receives "id" and receives "arg0" only when it
                                // was given; null is passed as the second argument.
                                panel.queueFlow(checkPath, null, inArgMap);
                            }
                        }
                    });
                } catch (Exception e) {
                    callback.handleException(e);
                    return;
                }

                CommandResult result = new CommandResult("success");
                callback.call(result);
            }
        });
    }
}
