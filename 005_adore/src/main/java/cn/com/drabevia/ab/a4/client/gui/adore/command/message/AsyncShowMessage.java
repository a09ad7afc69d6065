/*
 * Opens a one-button message box on the current panel and reports success with the new box's id
 * without waiting for the user. Pressing the button only returns focus to the panel view. The
 * result callback runs inside the display runnable, right after openBox returns.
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

public class AsyncShowMessage implements ICommandHandler {

  @Override
  public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
    String type = command.stringParameter("type");
    String content = command.stringParameter("content");
    final DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
    AdoreDisplay.getCurrent().syncExec(new Runnable() {
      @Override
      public void run() {
        final PanelMessageBox dialog = PanelMessageBox.openBox(panel, 1073741824, type,
            content, new String[] {"确定"},
            new Callback<Integer>(IExceptionHandler.DEFAULT) {
              @Override
              public void call(Integer t) {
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
