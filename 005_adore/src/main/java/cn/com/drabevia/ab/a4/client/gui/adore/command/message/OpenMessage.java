/*
 * Opens a message box with no buttons on the current panel. It shows text content, or, when style
 * is exactly "Image", treats content as an image path resolved by getImagePath. After opening, the
 * panel's loading state is stopped and success is reported with the new box id. All of this
 * happens inside the display runnable, without waiting for the box to close.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.message;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.PanelMessageBox;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;

import java.io.File;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OpenMessage implements ICommandHandler {

  private static Log logger = LogFactory.getLog(OpenMessage.class);
  
  @Override
  public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
    final String type = command.stringParameter("type");
    final String content = command.stringParameter("content");
    final String style = command.stringParameter("style");
    final DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
    AdoreDisplay.getCurrent().syncExec(new Runnable() {
      @Override
      public void run() {
        PanelMessageBox dialog;
        // The image variant passes 1 instead of 1073741824 as the second openBox argument and
        // replaces content with the resolved path, which may be null.
        if (style != null && style.equals("Image")) {
          dialog = PanelMessageBox.openBox(panel, 1, type,
              getImagePath(content), new String[] {},
              Callback.DEFAULT);
        } else {
          dialog = PanelMessageBox.openBox(panel, 1073741824, type,
              content, new String[] {},
              Callback.DEFAULT);
        }
        // Called with true here, whereas CloseMessage passes false.
        panel.stopDestroyLoading(true);
        CommandResult result = new CommandResult("success");
        result.addMore("boxId", dialog.getBoxId());
        callback.call(result);
      }
    });
  }

  protected String getImagePath(String imagePath) {
    if (imagePath == null || imagePath.trim().length() == 0) {
      return null;
    }
    if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
      return imagePath;
    } else {
      String prefex = "file://";
      String path = imagePath;
      if (imagePath.startsWith(prefex)) {
        path = imagePath.replace(prefex, "");
      }
      try {
        URL url = ResourceManager.getDefault().getResourceURL(path);
        File f = new File(url.toURI());

        return prefex + f.getAbsolutePath();

      } catch (Throwable e) {
        File f = new File(path);
        if (f.isFile()) {
          return prefex + f.getAbsolutePath();
        }
        logger.error("getResource error,path[" + imagePath + "]", e);
        return null;
      }
    }
  }

}
