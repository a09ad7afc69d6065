/*
 * Extends the controller contract for the top of the tree, which holds one content controller and
 * owns the DomainPanel that the tree is initialised with.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;

public interface IRootController extends IController {

    public IController getContent();

    /**
     * 把根内容设置到当前组件
     * 
     * @param content
     */
    public void setContent(IController content);

    @Override
    public DomainPanel getDomainPanel();

    /**
     * 设置根下挂PanelComposite初始化组件树
     * 
     * @param domainPanel
     */
    public void setDomainPanel(DomainPanel domainPanel);

}
