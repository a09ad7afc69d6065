/*
 * Handles a selection on a List widget by writing the selected item's name and image path into the
 * host's UI model. Only when the model's "editable" value is false does it also queue an "OnClick"
 * mission with the name, under QueueType.MAJOR. ListSelectionPolicy registers this listener.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.List;

import java.util.Map;

class ListSelectionListener implements IEventListener{

	final ListSelectionPolicy policy;
	
	ListSelectionListener(ListSelectionPolicy policy){
		this.policy = policy;
	}
	
	public void handleEvent(Event event) {
		if(event.getSource() instanceof List){
			Map<String,String> selection= ((List)event.getSource()).getSelectItem();
			// With no selection, the model and the queue are left untouched.
			if(selection!=null){
				String[] listselectedItems=new String[]{selection.get("name"),selection.get("imagePath")};
				//将选中项的名称和imagepath写入模型
				policy.getHost().getModel().setValue("listSelectedItems", listselectedItems);
				
				String item= selection.get("name");
				//将选中项的名称值写入模型
				policy.getHost().getModel().setValue("text", item);
				
				// 不可编辑，执行onclick
				if(!(Boolean)policy.getHost().getModel().getValue("editable")){
					IMission mission=policy.createDomainPanelMission("OnClick");
					mission.putArg("item", item);
					
					policy.getHost().getDomainPanel().queueTaskPack(new MissionTaskPack(policy.getHost().getDomainPanel(), mission), QueueType.MAJOR);
				}
				
			}
		}

	}

}
