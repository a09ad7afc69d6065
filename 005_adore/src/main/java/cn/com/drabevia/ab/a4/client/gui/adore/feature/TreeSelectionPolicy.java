/*
 * Attaches the tree's select, double-click and checkbox listeners to the host view's control, and
 * detaches them again. Each listener is built once with this policy, so activate and deactivate
 * work on the same instances. The listeners call back through getHost and createDomainPanelMission
 * to update the model and queue missions.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.adore.event.IEventListener;

/**
 * select事件操作树的默认功能策略.
 * 
 */
class TreeSelectionPolicy extends AbstractPolicy
{
    /** selectionListener. * */
    private IEventListener selectionListener = new TreeSelectListener(this);

    /** dbclickListener. * */
    private IEventListener dbclickListener = new TreeDoubleClickListener(this);

    /** checkboxListener. * */
    private IEventListener checkBoxListener = new TreeCheckBoxListener(this); 
    
	final TreeFeature feature;

    /**
     * 创建实例.
     */
    TreeSelectionPolicy(TreeFeature feature)
    {
        super();
        this.feature = feature;
    }

    /**
     * {@inheritDoc}
     * 
     */
    public String getRole()
    {
        // The same fixed role string is returned for every instance.
        return "selection role click";
    }

    /**
     * {@inheritDoc}
     * 
     */
    public void activate()
    {
        // 38: 选择, 50: 双击, 40: 复选框
        getHost().getView().getControl().addListener(38, selectionListener);
        getHost().getView().getControl().addListener(50, dbclickListener);
        getHost().getView().getControl().addListener(40, checkBoxListener);
        
    }

    /**
     * {@inheritDoc}
     * 
     */
    public void deactivate()
    {
        // Removal uses the same event codes and listener instances as activate. A different code
        // or a new listener instance would leave the original listener attached.
        getHost().getView().getControl().removeListener(38, selectionListener);
        getHost().getView().getControl().removeListener(50, dbclickListener);
        getHost().getView().getControl().removeListener(40, checkBoxListener);
    }
}
