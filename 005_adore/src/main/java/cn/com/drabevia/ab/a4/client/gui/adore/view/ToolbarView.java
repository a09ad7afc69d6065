package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Toolbar;
import cn.com.drabevia.adore.widget.Widget;

import java.io.File;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * View over a Toolbar; the toolbar is also its own content pane so children can be placed on it.
 */
public class ToolbarView extends AbstractView {

    private Toolbar toolbar;
    public ToolbarView(IController controller, Container parent, int style) {
        toolbar = new Toolbar(parent, style);
        toolbar.setDescription(controller.getId());
    }
    
    @Override
    public Container getContentPane() {
        return toolbar;
    }

    @Override
    public Widget getControl() {
        return toolbar;
    }
    
    @Override
    public void refresh(String key) {
        super.refresh(key);
        if (key == null || "backgroundImage".equals(key)) {
            String imagePath = (String)getModel().getValue("backgroundImage");
            if (imagePath != null && imagePath.trim().length() != 0) {
                // http and https URLs go to the widget unchanged; everything else is resolved as a
                // local resource.
                if(imagePath.startsWith("http://") || imagePath.startsWith("https://")){
                    toolbar.setBackgroundImage(imagePath);
                }else{
                	String prefex = "file://";
                	String path = imagePath;
                	if (imagePath.startsWith(prefex)) {
                		path = imagePath.replace(prefex, "");
                	}
                    try {
                        URL url = ResourceManager.getDefault().getResourceURL(path);
                        File file = new File(url.toURI());
                        toolbar.setBackgroundImage(prefex + file.getAbsolutePath());
                    }catch (Throwable e) {
                        logger.error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    private static final Log logger = LogFactory.getLog(ToolbarView.class);
}
