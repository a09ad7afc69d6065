/*
 * Closes the message box named by boxId on the display thread, then stops the panel's loading
 * state and reports success. When the panel is null or has no boxes, the id is resolved through
 * PanelMessageBox.getMessageBox. Otherwise only the panel's own boxes are searched.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.message;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.IPanelBox;
import cn.com.drabevia.ab.a4.client.gui.adore.PanelMessageBox;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;

public class CloseMessage implements ICommandHandler {

  @Override
  public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
    final String boxId = command.stringParameter("boxId");
    
    // A null or empty id closes nothing but still reports success.
    if (boxId == null  || boxId.length() == 0 )
    { 
        callback.call(new CommandResult("success"));
        return; 
    }
    final DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
    AdoreDisplay.getCurrent().syncExec(new Runnable() {
      @Override
      public void run() {
        if(panel == null || panel.listBoxes() == null ||panel.listBoxes().isEmpty() ){
            final PanelMessageBox box = PanelMessageBox.getMessageBox(boxId);
            if (box != null) {
              box.dispose();
            }
        }else{
            // Only the first box that matches the id and is a PanelMessageBox is disposed; other
            // IPanelBox kinds with the same id are skipped.
            for (IPanelBox box : panel.listBoxes()) {
              if (boxId.equals(box.getBoxId()) && box instanceof PanelMessageBox ) {
                PanelMessageBox _box = (PanelMessageBox) box;
                _box.dispose();
                break;
              }
            }
          }
        if (panel != null) {
          panel.stopDestroyLoading(false);
        }
      }
    });
    // Called after syncExec, so the box is already disposed when success is reported.
    callback.call(new CommandResult("success"));
  }
}
