/*
 * Turns an edit-finish event from a List widget into an "OnFinish" mission on the host's domain
 * panel. ListEditableFinishPolicy creates this listener and registers it on its view's control.
 * The event's "editableItem" parameter is passed on unchanged as a mission argument.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.List;

import com.alibaba.fastjson.JSONObject;

class EditableFinishListener implements IEventListener{

	final ListEditableFinishPolicy policy;
	
	EditableFinishListener(ListEditableFinishPolicy policy){
		this.policy = policy;
	}
	
	@Override
	public void handleEvent(Event event) {
		// Events from any other source are ignored, so nothing is queued.
		if(event.getSource() instanceof List){
			JSONObject params = event.getParams();
			Object editableItem=params.get("editableItem");

			IMission mission=policy.createDomainPanelMission("OnFinish");
			mission.putArg("editableItem", editableItem);
			policy.getHost().getDomainPanel().queueTaskPack(new MissionTaskPack(policy.getHost().getDomainPanel(), mission), QueueType.ALWAYS);
		}
	}

}
