/*
 * Handles a double click on a tree node. It copies the node's path and text into the host's UI
 * model, then queues an OnDoubleClick mission on the domain panel's MAJOR queue.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.tree.TreeItem;

/**
 * 双击事件监听.
 * 
 */
class TreeDoubleClickListener implements IEventListener
{
    final TreeSelectionPolicy policy;
    
    TreeDoubleClickListener(TreeSelectionPolicy policy)
    {
        this.policy = policy;
    }
    /**
     * {@inheritDoc}
     * 
     */
    public void handleEvent(Event event)
    {
    	// The event source is cast to TreeItem, so an event raised by any other source throws
    	// ClassCastException before the model is changed.
    	TreeItem selectedTreeItem = (TreeItem) event.getSource();
    	
    	//将树节点的路径放入UI模型中
        UIModel model = policy.getHost().getModel();	
    	// The model is updated before the mission is queued, so a mission that reads these keys
    	// finds the double-clicked node. treeCheckNode and treeHighlightSelection both receive the
    	// node's text.
    	model.setValue("selectedNodePath", selectedTreeItem.getNodePath());
    	model.setValue("treeCheckNode", selectedTreeItem.getText());
    	model.setValue("treeHighlightSelection", selectedTreeItem.getText());
    	
    	DomainPanel domainPanel = policy.getHost().getDomainPanel();	
    	
    	//触发树的动作
        IMission mission = policy.createDomainPanelMission("OnDoubleClick");
        domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
    }

}
