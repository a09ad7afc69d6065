/*
 * Opens a message box whose buttons come from the buttons list and, when a button is pressed,
 * queues the flow at the same index in lfcPath. Both lists must be non-empty and equally long;
 * otherwise the callback receives an exception and nothing is shown. As in AsyncShowMessage,
 * success with the box id is reported as soon as the box is open, not when a button is pressed.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.message;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.PanelMessageBox;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;

import java.util.List;

public class AsyncShowMessageAndExecuteLfc implements ICommandHandler {

  @Override
  public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
    String type = command.stringParameter("type");
    String content = command.stringParameter("content");
    final List<String> buttons = (List<String>) command.getParameter("buttons");
    final List<String> lfcPath = (List<String>) command.getParameter("lfcPath");
    // A null or empty list is reported as a NullPointerException through the callback instead of
    // being thrown.
    if (buttons == null || buttons.isEmpty() || lfcPath == null || lfcPath.isEmpty()) {
      callback.handleException(new NullPointerException("入参buttons或lfcPath为空或null!"));
      return;
    }
    // Equal lengths keep every button index valid for the lfcPath.get(t) lookup in the button
    // callback.
    if (buttons.size() != lfcPath.size()) {
      callback.handleException(new IllegalArgumentException("入参buttons或lfcPath长度不相等!"));
      return;
    }
    final DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
    
    AdoreDisplay.getCurrent().syncExec(new Runnable() {
      @Override
      public void run() {
        final PanelMessageBox dialog = PanelMessageBox.openBox(panel, 1073741824, type,
            content, buttons.toArray(new String[buttons.size()]),
            new Callback<Integer>(IExceptionHandler.DEFAULT) {
              @Override
              public void call(Integer t) {
                  // t is the pressed button's index. With buttons [Retry, Skip] and two paths,
                  // pressing Skip (t = 1) queues lfcPath.get(1) and then restores focus.
                  panel.queueFlow(lfcPath.get(t), null, null);
                  panel.updateViewFocus();
              }
            });
        CommandResult result = new CommandResult("success");
        result.addMore("boxId", dialog.getBoxId());
        callback.call(result);
      }
    });
  }

}
