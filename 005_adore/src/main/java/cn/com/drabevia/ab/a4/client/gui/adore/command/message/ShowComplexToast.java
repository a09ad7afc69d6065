/*
 * Adds a toast to the first ComplexToastContainer among the current panel's root widgets, and lets
 * a toast event queue a flow on the panel. The handler validates lfcPath and schedules the work
 * with asyncExec. It then reports success at once, so the callback can run before the toast
 * exists. When no container is found, one is created and given its listener; later calls reuse the
 * container found and attach nothing.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.message;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.util.ResourceUtil;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.toast.ComplexToastContainer;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ShowComplexToast implements ICommandHandler {
    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback)  throws Exception {
        // Each parameter is cast directly, so a value of another type, such as showDuration sent
        // as a String, throws ClassCastException before lfcPath is checked.
        String lfcPath = (String)command.getParameter("lfcPath");
        Map<String,String> lfcParams = (Map<String, String>) command.getParameter("lfcParams");
        String title = (String)command.getParameter("title");
        String content = (String)command.getParameter("content");
        String time = (String)command.getParameter("time");
        String imagePath = (String)command.getParameter("imagePath");
        Integer showDuration = (Integer)command.getParameter("showDuration");
        // A null or empty lfcPath is reported through callback.handleException and nothing is
        // scheduled; the other parameters may be null.
        if (lfcPath == null || lfcPath.length() == 0) {
            callback.handleException(new IllegalArgumentException("lfcPath不能为空或长度为0"));
            return;
        }
        final DomainPanel currentPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
        // The root container is captured on the calling thread; the lambda only reads it later on
        // the display thread.
        final Container rootComposite = currentPanel.getPanelComposite();
        AdoreDisplay.getCurrent().asyncExec(() -> {
            Optional<Widget> toastContainerOption = rootComposite.getChildren().stream().filter(widget -> widget instanceof ComplexToastContainer).findFirst();
            // orElseGet builds a new container only when none exists yet.
            ComplexToastContainer toastContainer = (ComplexToastContainer)toastContainerOption.orElseGet(() -> new ComplexToastContainer(rootComposite, 0));
            // Only a newly created container makes the root lay out and refresh, and only then is
            // the listener added.
            if (!toastContainerOption.isPresent()) {
                rootComposite.layout();
                rootComposite.refresh();
                // The listener for 38 reads lfcPath and lfcParams from the event and queues that
                // flow on the panel, passing null as the second argument.
                toastContainer.addListener(38, event -> {
                    String recallLfcPath = (String)event.getValue("lfcPath");
                    Map<String, String> recallLfcParams = (Map<String,String>)event.getValue("lfcParams");
                    currentPanel.queueFlow(recallLfcPath,null,recallLfcParams);
                });
            }
            Map<String, Object> toastInfo = new HashMap<>();
            toastInfo.put("lfcPath",lfcPath);
            toastInfo.put("lfcParams",lfcParams);
            toastInfo.put("title",title);
            toastInfo.put("content",content);
            toastInfo.put("time",time);
            // Only the image path is converted, through ResourceUtil.getResourceAbsolutePath;
            // every other value is stored as received. The keys lfcPath and lfcParams match those
            // the listener reads from its event.
            toastInfo.put("imagePath", ResourceUtil.getResourceAbsolutePath(imagePath));
            toastInfo.put("showDuration",showDuration);
            toastContainer.addToast(toastInfo);
        });
        // Runs right after asyncExec schedules the work, not after the toast is added.
        callback.call(new CommandResult("success"));
    }
}
