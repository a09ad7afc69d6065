/*
 * Opens a message box for a command and answers the caller only once the box is done. It reads the
 * box type, content and details from the command, takes the Domain and DomainPanel from the
 * current logic-realm task, and then calls PanelMessageBox.openBox inside a runnable passed to
 * AdoreDisplay.syncExec. The caller's callback is answered through a dialog callback rather than
 * when openBox returns. That callback always reports "success", and adds the pressed button index
 * when the box closes normally.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.message;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.PanelMessageBox;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;

/** 显示提示控件
 */
public class ShowMessage implements ICommandHandler {
    /**
     * Shows a message box on the display thread and reports success to the caller once the box
     * finishes, whether it closes normally (with the index of the button pressed) or fails.
     */
    @Override
    public void handleCommand(Command command, final Callback<CommandResult> callback) throws Exception {
        final String type  = command.stringParameter("type");    //提示框的包含按钮类型
        // Concatenating with "" turns any parameter value into text, so a missing content becomes
        // the string "null" rather than a null reference.
        final String content = command.getParameter("content") + "";   //提示内容
        final String details = command.stringParameter("details");

        // Both lookups are made before syncExec, while still in the command handler; the runnable
        // only uses the captured final values.
        final Domain domain = LogicRealmTask.getCurrent().get(Domain.class);
        final DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);

        // 无论对话框正常关闭还是出错，命令都返回成功
        Callback<Integer> dialogCallback = new Callback<Integer>(new IExceptionHandler() {

            // An error from the box still ends in success, but without a buttonIndex entry in the
            // result.
            @Override
            public void handleException(Throwable t) {
                callback.call(new CommandResult("success"));
            }
        }) {

            @Override
            public void call(Integer t) {
                CommandResult result = new CommandResult("success");
                // The Integer delivered by the box becomes the "buttonIndex" entry of the result.
                result.addMore("buttonIndex", t);
                callback.call(result);
            }
        };

        AdoreDisplay.getCurrent().syncExec(new Runnable() {

            @Override
            public void run() {
                PanelMessageBox.openBox(domain, panel, 1207959552, type, content, null, dialogCallback, details);
            }
        });
    }
}
