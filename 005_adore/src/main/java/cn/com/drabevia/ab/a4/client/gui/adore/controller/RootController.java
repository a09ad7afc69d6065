/*
 * Top node of the controller tree. It has a fixed id of "Root", no model children and no actions,
 * and binding, refresh and registration are all no-ops. Its real work is holding one content
 * controller as its only added child, and starting or stopping the tree when a DomainPanel is set
 * or cleared.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.action.IPanelAction;
import cn.com.drabevia.adore.widget.Container;

import java.util.Collections;
import java.util.List;

public class RootController extends AbstractController implements IRootController {

    private IController contentController;

    private DomainPanel domainPanel;

    protected void bindValues() {
    }

    /**
     * The root never takes focus.
     */
    public boolean canFocus() {
        return false;
    }

    protected void createPolicies() {
    }

    public List getActions(List keyStrokes) {
        // The root offers no keystroke actions and ignores registerAction, so action lookups are
        // answered by the controllers below it.
        return Collections.EMPTY_LIST;
    }

    public IController getContent() {
        return contentController;
    }

    /**
     * 获取 PanelComposite
     */
    protected Container getContentPane() {
        return domainPanel.getPanelComposite();
    }

    public DomainPanel getDomainPanel() {
        return domainPanel;
    }

    public String getId() {
        return "Root";
    }

    /*
     * 获取模型中的子元素
     */
    protected List getModelChildren() {
        return Collections.EMPTY_LIST;
    }

    public IRootController getRoot() {
        return this;
    }

    protected void refreshChildren() {
    }

    /*
     * 刷新View
     */
    protected void refreshView() {
    }

    protected void refreshViewWithChildren() {
    }

    /**
     * @see IController#registerAction(String, IPanelAction) （表单化）
     */
    @Override
    public void registerAction(String key, IPanelAction action) {
    }

    /**
     * 把根内容设置到当前组件（表单化）
     * 
     * @param contentController
     */
    public void setContent(IController contentController) {
        // Any previous content is removed as a child before the new one is added, which keeps the
        // root at no more than one content child. Passing null just detaches the current content.
        if (this.contentController != null) {
            removeChild(this.contentController);
        }

        this.contentController = contentController;

        if (this.contentController != null) {
            addChild(this.contentController);
        }

    }

    public void setDomainPanel(DomainPanel domainPanel) {
        // A null panel deactivates the root and leaves the stored panel as it was. A non-null
        // panel is stored before activate() runs, so getDomainPanel and getContentPane already
        // work during activation.
        if (domainPanel == null) {
            deactivate();
        } else {
            this.domainPanel = domainPanel;
            activate();
        }
    }

    protected void unbindValues() {
    }

    protected void unregister() {
    }

}
