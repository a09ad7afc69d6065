/*
 * Picks one of three composite views from the UI model's "supportTouch" and "style" values. It
 * also adds a "TabClick" policy. While that policy is active, it listens for type 38 events on the
 * view's control and queues an "OnClick" mission carrying the tab and target info on the domain
 * panel. activate and deactivate add and remove the same listener instance, so they work as a
 * pair.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.FullControlMPCView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.MMultiPanelCompositeView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.MultiPanelCompositeView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.FullControlMPC;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultiPanelCompositeFeature extends AbstractFeature {
	
	private final static Log logger = LogFactory.getLog(MultiPanelCompositeFeature.class);
	
	@Override
	public IView createView(IController controller,
			cn.com.drabevia.adore.widget.Container parentContentPane) {
		// "supportTouch" may be absent; only a non-null true value picks the touch view.
		Boolean supportTouch = (Boolean) controller.getModel().getValue("supportTouch");
		String style = (String) controller.getModel().getValue("style");
		// Touch is checked before style, so supportTouch true with style "FullControl" still
		// yields MMultiPanelCompositeView.
		if(supportTouch!=null && supportTouch){
			return new MMultiPanelCompositeView(controller, parentContentPane);
		}
		// Calling equalsIgnoreCase on the literal copes with a null style, and "fullcontrol" in
		// any case also matches.
		if("FullControl".equalsIgnoreCase(style)){
			return new FullControlMPCView(controller, parentContentPane);
		}
		return new MultiPanelCompositeView(controller, parentContentPane);
	}

	@Override
	public List<AbstractPolicy> createPolicies(IController controller) {
		List<AbstractPolicy> list = super.createPolicies(controller);
		list.add(new AbstractPolicy(){

			// The listener is kept in a field so that deactivate removes the very instance that
			// activate registered.
			private IEventListener clickListener = new IEventListener(){

				@Override
				public void handleEvent(Event event) {
					// Events whose source is not a FullControlMPC are ignored, even when they have
					// type 38.
					if(!(event.getSource() instanceof FullControlMPC)){
						return;
					}
					DomainPanel domainPanel = getHost().getDomainPanel();
					if(event.getType()==38){
						// Both values are read as JSONObject and passed to the mission unchanged,
						// including null if the event lacks them.
						JSONObject tabInfo = (JSONObject) event.getValue("tabInfo");
						JSONObject selectingTargetInfo = (JSONObject) event.getValue("selectingTargetInfo");
						IMission mission = createDomainPanelMission("OnClick");
						mission.putArg("tabInfo", tabInfo);
						mission.putArg("selectingTargetInfo", selectingTargetInfo);
						// The mission is queued on the domain panel rather than run inside the
						// event handler.
						domainPanel.queueTaskPack(new MissionTaskPack(getHost().getDomainPanel(), mission), QueueType.ALWAYS);
					}
				}};
			@Override
			public String getRole() {
				return "TabClick";
			}

			@Override
			public void activate() {
				this.getHost().getView().getControl().addListener(38, clickListener);
			}

			@Override
			public void deactivate() {
				this.getHost().getView().getControl().removeListener(38, clickListener);
			}
			
		});
		return list;
	}

}
