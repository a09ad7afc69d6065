package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.RadioButton;
import cn.com.drabevia.adore.widget.Widget;

import java.io.File;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @view 单选按钮
 */
public class RadioButtonView extends AbstractView {
    private final static Log logger = LogFactory.getLog(RadioButtonView.class);

    private RadioButton radioButton;

    public RadioButtonView(IController controller, Container parent) {
        // The style is always 0, since this constructor takes no style argument.
        radioButton = new RadioButton(parent, 0);
        // Stores this view on the widget under "AWidget" as a back-reference from the widget to
        // its view.
        radioButton.setData("AWidget", this);
        String groupName = (String) controller.getModel().getValue("group");

        // Blank or missing groups fall back to the parent's id, so ungrouped buttons in the same
        // container form one group. Named groups are trimmed.
        if (groupName == null || groupName.trim().length() == 0) {
            radioButton.setGroupName(parent.getId());
        } else {
            radioButton.setGroupName(groupName.trim());
        }
        radioButton.setDescription(controller.getId());
    }

    @MethodInfo(caption = "设置选项为已选项", returnCaption = "返回值类型为void")
    public void setChecked(boolean isChecked) {
        // Only the model is written; the widget's checked state follows when refresh runs with key
        // null or "checked".
        getModel().setValue("checked", isChecked);
    }

    @Override
    public Container getContentPane() {
        return null;
    }

    @Override
    public String getPrintContent() {
        // Prefers the widget's current name, and falls back to the raw, untranslated model "text"
        // when the name is empty.
        String text = radioButton.getName();
        if (text == null || text.length() == 0) {
            text = (String) controller.getModel().getValue("text");
        }
        return text;
    }

    @Override
    public boolean setFocus() {
        // Reports true even when the widget is already disposed and no focus was set.
        if (!radioButton.isDisposed())
            radioButton.setFocus();
        return true;
    }

    @Override
    public Widget getControl() {
        return radioButton;
    }

    @Override
    public void refresh(String key) {
        // A null key means a full refresh, which applies text, checked and name in that order.
        super.refresh(key);
        UIModel model = getModel();

        if (key == null || "text".equals(key)) {
            String text = (String) model.getValue("text");
            text = InternationizeUtils.getTranslateValue(text);
            // An empty translated text leaves the current name, but a "name" refresh below sets it
            // unconditionally, so on a full refresh a set "name" wins.
            if (text != null && text.length() > 0)
                radioButton.setName(text);
        }
        if (key == null || "checked".equals(key)) {
            // The value is cast to Boolean and then passed through its string form, for example
            // true becomes "true" and then true.
            Object checked = (Boolean) model.getValue("checked");
            if (checked != null)
                radioButton.setChecked(Boolean.valueOf(checked + ""));
        }
        // On a specific key, "name" is applied even when null. On a full refresh, it is applied
        // only if a name is set.
        if ("name".equals(key) || (key == null && model.getValue("name") != null)) {
            String name = (String) model.getValue("name");
            radioButton.setName(InternationizeUtils.getTranslateValue(name));
        }
    }

    @MethodInfo(caption = "判断是否已被选", returnCaption = "返回值类型为boolean,表示是否被选择")
    public boolean isChecked() {
        UIModel model = getModel();
        // Reads the model rather than the widget, so a value never set counts as unchecked.
        Boolean checked = (Boolean) model.getValue("checked");
        if (checked == null)
            return false;
        return checked.booleanValue();
    }

    @MethodInfo(caption = "重置组内的所有单选按钮状态", returnCaption = "返回类型为void")
    public void resetRadioButtonState() {
        radioButton.resetRadioButtonState();
    }

    @MethodInfo(caption = "设置单选框的图标路径")
    public void setIconPath(@ArgsInfo(name = "iconPath", caption = "路径可以为ide中直接copy,d:/1.jpg,http://之类的格式") String iconPath) {
        try {
            if (iconPath.matches("/.+")) {
                URL url = ResourceManager.getDefault().getResourceURL(iconPath);
                File f = new File(url.toURI());
                iconPath = "file://" + f.getAbsolutePath().replace("\\", "/");
            } else if (iconPath.matches("\\w:.+")) {
                iconPath = "file://" + iconPath.replace("\\", "/");
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        radioButton.setIconPath(iconPath);
    }
}
