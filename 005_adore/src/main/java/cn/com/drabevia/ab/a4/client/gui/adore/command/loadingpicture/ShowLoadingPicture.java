package cn.com.drabevia.ab.a4.client.gui.adore.command.loadingpicture;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.LoadingPicture;

import java.io.File;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShowLoadingPicture implements ICommandHandler {

    private static final Log logger = LogFactory.getLog(ShowLoadingPicture.class);

    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        String photoPath = command.stringParameter("path"); 
        // A null or blank path shows nothing and reports completion through the callback.
        if(photoPath == null||photoPath.trim().length()==0){
            callback.call(new CommandResult("success"));
            return;
        }
        
        if (!photoPath.startsWith("http://") && !photoPath.startsWith("https://")) {
            String prefex = "file://";
            if(photoPath.startsWith(prefex)){
                photoPath=photoPath.replace(prefex, "");
            }
            try {
                URL url=ResourceManager.getDefault().getResourceURL(photoPath);
                File f = new File(url.toURI());
                photoPath=prefex+f.getAbsolutePath();
                
            } catch (Throwable e) {
                File f = new File(photoPath);
                if(f.isFile()){
                    photoPath=prefex+f.getAbsolutePath();
                }else{
                    logger.error(e.getMessage(), e);
                }
            }
        } 
        // Example: C:\img\wait.gif becomes C:\\img\\wait.gif; http and https URLs pass through
        // this step too.
        photoPath = photoPath.replace("\\", "\\\\");
        final String path = photoPath;
        final DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
        AdoreDisplay.getCurrent().syncExec(new Runnable(){

            @Override
            public void run() {
                LoadingPicture.show(AdoreDisplay.getCurrent(), panel.getPanelComposite(), path);
            }});
        callback.call(new CommandResult("success"));
    }
}
