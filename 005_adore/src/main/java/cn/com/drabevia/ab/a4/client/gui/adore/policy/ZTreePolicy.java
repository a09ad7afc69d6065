/*
 * Connects a tree view's control events to domain-panel missions, each built by the host and
 * queued as MAJOR. Type 38 queues OnClick and notifies "click" listeners through
 * EventTriggerManager, type 40 updates the ZTreeView's check state, queues OnCheckboxClick and
 * notifies "checkbox" listeners, type 50 queues OnDoubleClick, and type 97 queues OnRightClick
 * with node and menu arguments. activate registers the four listeners and deactivate removes the
 * same instances.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ZTreeView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;

import com.alibaba.fastjson.JSONObject;

public class ZTreePolicy extends AbstractPolicy {

	@Override
	public String getRole() {
		return "ztree policy";
	}

	private IEventListener selectionListener = new IEventListener() {
		@Override
		public void handleEvent(Event event) {
			DomainPanel domainPanel = getHost().getDomainPanel();
			// Carries no node argument; the notification is sent after the mission is queued.
			IMission mission = getHost().createDomainPanelMission("OnClick");
			domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
			EventTriggerManager.getInstance().notify("click", event, getHost());
		}
	};
	private IEventListener dbClickListener = new IEventListener() {
		@Override
		public void handleEvent(Event event) {
			DomainPanel domainPanel = getHost().getDomainPanel();
			IMission mission = getHost().createDomainPanelMission("OnDoubleClick");
			domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
			
		}
	};
	private IEventListener checkBoxListener = new IEventListener() {
		@Override
		/**
		 * 检查勾选事件的处理
		 */
		public void handleEvent(Event event) {
			DomainPanel domainPanel = getHost().getDomainPanel();
			IMission mission = getHost().createDomainPanelMission("OnCheckboxClick");
			// Params are read only when they are a JSONObject; otherwise the mission is still
			// queued and the notification still sent, but with no id or isChecked argument and no
			// change to the view.
			Object obj = event.getParams();
			if (obj instanceof JSONObject) {
				JSONObject json = (JSONObject) obj;
				String nodeId = (String) json.get("nodeId");
				Boolean isChecked = (Boolean) json.get("isChecked");
				// The cast requires the host view to be a ZTreeView.
				ZTreeView ztreeView = (ZTreeView)getHost().getView();
				// A missing isChecked counts as unchecked for both the view and the mission, so
				// params with only nodeId "a" uncheck node a and send isChecked=false.
				if (isChecked != null && isChecked) {
					ztreeView.setChecked(nodeId);
				} else {
					ztreeView.setUnChecked(nodeId);
				}				
				mission.putArg("id", nodeId);
				mission.putArg("isChecked", isChecked == null ? false : isChecked);
			}			
			domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
			
			EventTriggerManager.getInstance().notify("checkbox", event, getHost());
		}
	};	
	
	//树的右击事件的监听器
	private IEventListener onRightClickListener = new IEventListener() {
		@Override
		public void handleEvent(Event event) {
			DomainPanel domainPanel = getHost().getDomainPanel();
			IMission mission = getHost().createDomainPanelMission("OnRightClick");
			// As with checkboxes, id and menuName are added only for JSONObject params; unlike
			// them, right clicks send no EventTriggerManager notification.
			Object obj = event.getParams();
			if (obj instanceof JSONObject) {
				JSONObject json = (JSONObject) obj;
				String nodeId = (String) json.get("nodeId");
				String menuName = (String) json.get("menuName");
				mission.putArg("id", nodeId);
				mission.putArg("menuName",menuName);
			}			
			domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
		}
	};
	

	@Override
	public void activate() {
		// Each listener is held in a field so deactivate can pass the same instance to
		// removeListener.
		getHost().getView().getControl().addListener(38, selectionListener);
		getHost().getView().getControl().addListener(40, checkBoxListener);
		getHost().getView().getControl().addListener(50, dbClickListener);
		getHost().getView().getControl().addListener(97, onRightClickListener);
	}

	@Override
	public void deactivate() {
		getHost().getView().getControl().removeListener(38, selectionListener);
		getHost().getView().getControl().removeListener(40, checkBoxListener);
		getHost().getView().getControl().removeListener(50, dbClickListener);
		getHost().getView().getControl().removeListener(97, onRightClickListener);
	}
	
}
