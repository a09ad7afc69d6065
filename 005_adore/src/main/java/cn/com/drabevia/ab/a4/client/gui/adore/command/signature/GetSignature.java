/*
 * Opens a handwriting pad on the display thread and reports the drawn signature as a base64
 * string. Inside syncExec it builds a RootComposite that holds a Signature widget. The listener on
 * event 40 confirms and the one on event 49 cancels, and both answer through the shared callback
 * helper, which also disposes the composite. Confirm sends success with the image data under the
 * key data; cancel sends fail with an empty string.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.signature;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.RootComposite;
import cn.com.drabevia.adore.widget.other.Signature;

/**
 * 弹出手写框，返回手签图片的base64编码字符串
 */
public class GetSignature implements ICommandHandler {

    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        AdoreDisplay.getCurrent().syncExec(new Runnable() {
            @Override
            public void run() {
                RootComposite rootComp = new RootComposite(AdoreDisplay.getCurrent(), 0);

                Signature signature = new Signature(rootComp, 0);
                // 确认签名
                signature.addListener(40, new IEventListener() {
                    @Override
                    public void handleEvent(Event event) {
                        try {
                            CommandResult result = new CommandResult("success");
                            String prefix = "data:image/png;base64,";
                            String data = signature.getData();
                            // Strips a data-URI prefix, so "data:image/png;base64,AAA" becomes
                            // "AAA"; data without the prefix is kept as it is.
                            if (data.startsWith(prefix)) {
                                data = data.substring(prefix.length());
                            }
                            callback(callback, result, data, rootComp);

                        } catch (Exception e) {
                            // Any exception raised while building the result, for example from
                            // getData, goes to the callback instead of a result.
                            callback.handleException(e);
                        } finally {
                            // On success callback() has already disposed the composite, so this
                            // check only matters when an exception skipped that step.
                            if (!rootComp.isDisposed()) {
                                rootComp.dispose();
                            }
                        }
                    }
                });
                // 取消签名
                signature.addListener(49, new IEventListener() {
                    @Override
                    public void handleEvent(Event event) {
                        CommandResult result = new CommandResult("fail");
                        callback(callback, result, "", rootComp);
                    }
                });

                signature.show();
                rootComp.layout();
                rootComp.refresh();
            }
        });
    }

    /**
     * Both listeners use this helper: it adds data under the key data, delivers the result and
     * then disposes the pad composite.
     */
    private void callback(Callback<CommandResult> callback, CommandResult result, String data, RootComposite rootComp) {
        result.addMore("data", data);
        callback.call(result);
        rootComp.dispose();
    }
}
