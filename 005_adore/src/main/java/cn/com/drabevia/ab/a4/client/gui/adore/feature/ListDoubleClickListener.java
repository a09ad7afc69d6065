/*
 * Handles a double click on a List widget. It copies the selected item's name and image path into
 * the host's UI model, then queues an "OnDoubleClick" mission with the name on the domain panel
 * under QueueType.MAJOR. ListDoubleClickPolicy creates and registers this listener.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.List;

import java.util.Map;

class ListDoubleClickListener implements IEventListener{

	final ListDoubleClickPolicy policy;
	
	ListDoubleClickListener(ListDoubleClickPolicy policy){
		this.policy = policy;
	}
	
	@Override
	public void handleEvent(Event event) {
		if(event.getSource() instanceof List){
			Map<String,String> selection= ((List)event.getSource()).getSelectItem();
			// With no selection, the model is not written and no mission is queued.
			if(selection!=null){
				// Index 0 holds the name and index 1 the image path; either is null if the map has
				// no entry for that key.
				String[] listselectedItems=new String[]{selection.get("name"),selection.get("imagePath")};
				//将选中项的名称和imagepath写入模型
				policy.getHost().getModel().setValue("listSelectedItems", listselectedItems);
				String item= selection.get("name");
				//将选中项的名称值写入模型
				policy.getHost().getModel().setValue("text", item);
				// The model is written before the mission is queued, so the mission starts with
				// "text" already set to the clicked name.
				IMission mission=policy.createDomainPanelMission("OnDoubleClick");
				mission.putArg("item", item);
				policy.getHost().getDomainPanel().queueTaskPack(new MissionTaskPack(policy.getHost().getDomainPanel(), mission), QueueType.MAJOR);
				
			}
		}
	}

}
