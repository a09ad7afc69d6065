/*
 * Wraps a FloatPanelButton widget as a view bound to a controller's model. The constructor creates
 * the widget, applies the model's imagePath once and sets the controller id as the description.
 * refresh then copies the text and showImg model values onto the widget. The annotated setters
 * change image, text and state icon on the widget directly, and image paths are resolved through
 * ResourceManager with a local-file fallback.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.FloatPanelButton;
import cn.com.drabevia.adore.widget.Widget;

import java.io.File;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FloatPanelButtonView extends AbstractView {
    private FloatPanelButton floatPanelButton;

    private static final Log logger = LogFactory.getLog(FloatPanelButtonView.class);

    public FloatPanelButtonView(IController controller, Container parent, int style) {
        // 创建控件
        floatPanelButton = new FloatPanelButton(parent, style);
        // imagePath is read only here; refresh does not reapply it, so later image changes must go
        // through setImagePath.
        String imagePath = (String) controller.getModel().getValue("imagePath");
        setImagePath(imagePath);
        // 设置描述
        floatPanelButton.setDescription(controller.getId());
    }

    @Override
    public Container getContentPane() {
        // This widget offers no container for child views, so callers get null.
        return null;
    }

    @Override
    public Widget getControl() {
        return floatPanelButton;
    }

    @Override
    public void refresh(String key) {
        super.refresh(key);
        // A null key refreshes every property handled here, otherwise only the named one; a null
        // text keeps the current label and a disposed widget is skipped.
        if (key == null || "text".equals(key)){
            String s = (String)this.getModel().getValue("text");
            if (s != null && !floatPanelButton.isDisposed())//注意闪退问题
                this.floatPanelButton.setText(s);
        }
        if (key == null || "showImg".equals(key)) {
            Boolean showImg = (Boolean) this.getModel().getValue("showImg");
            if (showImg != null)
                this.floatPanelButton.setShowImg(showImg);
        }
    }

    @MethodInfo(caption = "设置头像图片路径", returnCaption = "返回值为void")
    public void setImagePath(@ArgsInfo(name = "imagePath",caption = "头像图片路径")String imagePath) {

        if (imagePath != null && imagePath.trim().length() != 0) {
            String prefex = "file://";
            String path = imagePath;
            if (imagePath.startsWith(prefex)) {
                path = imagePath.replace(prefex, "");
            }
            // Any Throwable from the lookup or the URI conversion, including one from a null URL,
            // lands in the catch, where the path is tried as a plain file; the original error is
            // logged only if no such file exists.
            try {
                URL url = ResourceManager.getDefault().getResourceURL(path);
                File f = new File(url.toURI());
                floatPanelButton.setImagePath(prefex + f.getAbsolutePath());
            } catch (Throwable e) {
                // 资源定位失败时按本地文件路径处理
                File f = new File(path);
                if (f.isFile()) {
                    floatPanelButton.setImagePath(prefex + f.getAbsolutePath());
                } else {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

    @MethodInfo(caption = "设置文本名字",returnCaption = "返回值为void")
    public void setText(@ArgsInfo(name = "text",caption = "名字")String text) {
        this.floatPanelButton.setText(text);
    }

    @MethodInfo(caption = "设置状态小图标",returnCaption = "返回值为void")
    public void setStateIcon(@ArgsInfo(name = "colorText",caption = "颜色值,格式为:\"#ccc\"")String colorText) {
        this.floatPanelButton.setStateIcon(colorText);
    }
}
