/*
 * Provides a drawer-style menu view and a policy that reacts to a chosen item. While active, the
 * listener stores the item string as the model's "text" and queues an "OnClick" mission carrying
 * that item on the domain panel's MAJOR queue.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.DrawerView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class DrawerMenuFeature extends AbstractFeature {
	
	@Override
	public IView createView(IController controller, Container parentContentPane) {
		// The view is built with Integer.MIN_VALUE as its style argument.
		return new DrawerView(controller, parentContentPane, Integer.MIN_VALUE);
	}

	@Override
	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		
		list.add(new AbstractPolicy() {
			
			// The listener is kept in a field so that deactivate removes the same instance that
			// activate added.
			IEventListener eventListener = new IEventListener() {
				
				@Override
				public void handleEvent(Event event) {
					String item = (String) event.getValue("item");
					// Events without an "item" value are ignored and queue no mission.
					if(item != null) {
						getHost().getModel().setValue("text", item);
						
						// The model text is updated before the mission is queued, so it already
						// holds the item when the mission is queued.
						IMission mission = createDomainPanelMission("OnClick");
						mission.putArg("item", item);
	            	
						getHost().getDomainPanel().queueTaskPack(
								new MissionTaskPack(getHost().getDomainPanel(), mission),QueueType.MAJOR);
					}
				}
			};
			
			@Override
			public String getRole() {
				return "selection role";
			}

			@Override
			public void activate() {
				Widget widget = getHost().getView().getControl();
				widget.addListener(38, eventListener);

			}

			@Override
			public void deactivate() {
				Widget widget = getHost().getView().getControl();
				widget.removeListener(38, eventListener);
			}
		});
		
		return list;
	}

}
