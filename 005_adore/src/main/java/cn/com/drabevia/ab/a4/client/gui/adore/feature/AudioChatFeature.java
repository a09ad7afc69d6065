/*
 * Builds an audio chat view and adds two modify policies to the base ones. One reacts to event
 * type 81 by storing a source value and queuing an "OnWebRtcOpen" mission. The other reacts to
 * type 82 by queuing "OnWebRtcClose". Both queue their missions on the domain panel with
 * QueueType.MAJOR.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.AudioChatView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

/**
 * 音吧查询界面作为一个独立的feature，实现视图的初始化和与web端的交互
 */
public class AudioChatFeature extends AbstractFeature {

	@Override
	public IView createView(IController controller , Container parentContentPane) {
		
		return new AudioChatView(controller, parentContentPane);
	}
	

	@Override
	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		
		/** webRTC打开策略 **/
		
		list.add(new NormalModifyPolicy(controller, 81) {
			
			public String getRole() {
				return "WebRtcOpen";
			}

			@Override
			protected void handleModify(Widget hostWidget, UIModel hostModelField, Event event) {
				String dataSource = (String) event.getValue("source");
				// Only a non-null source overwrites the model's source field, so an event without
				// one keeps the value already there.
				if(null != dataSource){
					hostModelField.setValue("source", dataSource);
				}
				DomainPanel panel  = getHost().getDomainPanel();
				// The mission carries no arguments, so handlers read the source from the model
				// field set above.
				IMission mission = createDomainPanelMission("OnWebRtcOpen");
				panel.queueTaskPack(new MissionTaskPack(panel, mission), QueueType.MAJOR);
			}
		});
		

		/** webRTC关闭策略 **/
		
		list.add(new NormalModifyPolicy(controller, 82) {
			
			public String getRole() {
				return "WebRtcClose";
			}

			@Override
			protected void handleModify(Widget hostWidget, UIModel hostModelField, Event event) {
				DomainPanel panel  = getHost().getDomainPanel();
				IMission mission = createDomainPanelMission("OnWebRtcClose");
				panel.queueTaskPack(new MissionTaskPack(panel, mission), QueueType.MAJOR);
			}
		});
		
		
		

		return list;
	}

}
