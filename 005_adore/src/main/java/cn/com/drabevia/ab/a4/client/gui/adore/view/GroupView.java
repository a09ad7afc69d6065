/*
 * Wraps a Group container as a view. The constructor picks the style from the model's collapsible
 * flag and applies row CSS and the description. refresh copies text, scrollable and the
 * mouse-disable state from the model. The group is also the content pane, so child views are
 * placed inside it.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Group;
import cn.com.drabevia.adore.widget.Widget;

public class GroupView extends AbstractView {
    private Group group;

    public GroupView(IController controller, Container parent) {

        Boolean collapsible = (Boolean) controller.getModel().getValue("collapsible");
        // Only an explicit true selects style 85, while null or false gives style 0; the choice is
        // fixed for the group's lifetime.
        if (collapsible != null && collapsible == true) {
            // 可折叠样式
            group = new Group(parent, 85);
        } else {
            group = new Group(parent, 0);
        }

        //设置样式属性
        RefreshDelegator.refreshRowCss(group,controller.getModel(),"rowCSS");

        // 设置描述
        group.setDescription(controller.getId());
    }

    /**
     * 获取内容面板（提供给子视图放置其控件的容器）
     *
     * @return 控件连接容器
     */
    @Override
    public Container getContentPane() {
        return group;
    }

    /**
     * 获取当前视图的控件
     *
     * @return 当前控件
     */
    @Override
    public Widget getControl() {
        return group;
    }

    @Override
    public void refresh(String key) {
        super.refresh(key);

        // The delegate receives the key as given and is called on every refresh, before the text
        // and scrollable checks.
        RefreshDelegator.refreshDisableMouse(group,controller.getModel(),key);

        if (key == null || "text".equals(key)) {
            String text = (String) this.getModel().getValue("text");
            // A null text keeps the current title.
            if (text != null) {
                group.setText(text);
            }
        }

        if (key == null || "scrollable".equals(key)) {
            Boolean scroll = (Boolean) this.getModel().getValue("scrollable");
            if (scroll != null) {
                if (scroll) {
                    group.setScrollable(true);
                } else {
                    group.setScrollable(false);
                }
            }
        }
    }

    @MethodInfo(caption = "设置组名称", returnCaption = "返回值类型为void")
    public void setTitle(@ArgsInfo(name = "title", caption = "文本") String title) {
        group.setText(title);
    }

    @MethodInfo(caption = "获取组名称", returnCaption = "返回值类型为String")
    public String getTitle() {
        return group.getText();
    }

    @MethodInfo(caption = "设置组折叠", returnCaption = "返回值类型为void")
    public void fold() {
        group.fold();
    }

    @MethodInfo(caption = "设置组展开", returnCaption = "返回值类型为void")
    public void unfold() {
        group.unfold();
    }
}
