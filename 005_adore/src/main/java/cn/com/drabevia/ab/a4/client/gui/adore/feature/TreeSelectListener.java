/*
 * Handles a select event on a tree node. Like the double-click listener, it stores the node's path
 * and text in the host's UI model and queues a mission, here OnClick, on the MAJOR queue. It then
 * also notifies the EventTriggerManager under the name "click".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.EventTriggerManager;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.tree.TreeItem;

/**
 * select事件listener.
 * 
 */
class TreeSelectListener implements IEventListener
{
    final TreeSelectionPolicy policy;
    
    TreeSelectListener(TreeSelectionPolicy policy)
    {
        this.policy = policy;
    }
    /**
     * {@inheritDoc}
     * 
     */
    public void handleEvent(Event event)
    {
    	// An event source that is not a TreeItem throws ClassCastException here, before the model
    	// or any queue is touched.
    	TreeItem selectedTreeItem = (TreeItem) event.getSource();
    	
    	//将树节点的路径放入UI模型中
        UIModel model = policy.getHost().getModel();
    	model.setValue("selectedNodePath", selectedTreeItem.getNodePath());
    	model.setValue("treeCheckNode", selectedTreeItem.getText());
    	model.setValue("treeHighlightSelection", selectedTreeItem.getText());
    	
    	DomainPanel domainPanel = policy.getHost().getDomainPanel();	
    	
    	//触发树的动作
        IMission mission = policy.createDomainPanelMission("OnClick");
        domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
        // The trigger manager is notified only after the OnClick mission has been queued, and it
        // receives the same event and host.
        EventTriggerManager eventTrigger = EventTriggerManager.getInstance();
        eventTrigger.notify("click", event, policy.getHost());
    }
}
