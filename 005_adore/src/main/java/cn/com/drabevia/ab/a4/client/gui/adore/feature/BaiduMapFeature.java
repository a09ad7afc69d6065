/*
 * Creates the map view and adds two event-forwarding policies to the inherited policy list. A
 * click (event type 38) becomes an "OnClick" mission carrying longitude, latitude, address and an
 * index, queued on the MAJOR queue. A load-finished event (type 52) becomes an argument-less
 * "OnFinish" mission queued on the ALWAYS queue. Each policy keeps its listener in a field so that
 * deactivate removes the same instance that activate added, which means activate must come first.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.BaiduMapView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class BaiduMapFeature extends AbstractFeature{
	@Override
	public IView createView(IController controller, Container parentContentPane) {
		// Style 0 is passed through unchanged to the view constructor.
		int style = 0;
		return new BaiduMapView(controller, parentContentPane, style);
	}
	
	@Override
	public List createPolicies(IController controller) {
		List createPolicies = super.createPolicies(controller);
		
		//带地址信息的点击
		createPolicies.add(new AbstractPolicy(){
			private IEventListener clickListener = new IEventListener() {
				@Override
				public void handleEvent(Event event) {
					String lng = (String) event.getValue("lng");
					String lat = (String) event.getValue("lat");
					// Address and index fall back to an empty string when absent, but lng and lat
					// are passed on as they are and may be null.
					String address = (String) (event.getValue("address") != null ? event.getValue("address") : "");
					String buttonArrayIndex = (String) (event.getValue("buttonArrayIndex") != null ? event.getValue("buttonArrayIndex") : "");
					
					DomainPanel domainPanel = getHost().getDomainPanel();
					IMission mission = createDomainPanelMission("OnClick");
					mission.putArg("lng", lng);
					mission.putArg("lat", lat);
					mission.putArg("address", address);
					// The event key "buttonArrayIndex" is stored under the mission key
					// "buttonListIndex", so mission handlers must read the latter name.
					mission.putArg("buttonListIndex", buttonArrayIndex);
					domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
				}
			};

			@Override
			public String getRole() {
				return "ROLE_CLICK";
			}

			@Override
			public void activate() {
				super.activate();
				// The base activation runs before the listener is attached, and deactivate mirrors
				// this order.
				getHost().getView().getControl().addListener(38, clickListener);
			}

			@Override
			public void deactivate() {
				super.deactivate();
				getHost().getView().getControl().removeListener(38, clickListener);
			}
			
		});
		//地图加载完成
		createPolicies.add(new AbstractPolicy(){
			// Despite its name, this listener handles event type 52 and ignores the event's
			// contents.
			private IEventListener clickListener = new IEventListener() {
				@Override
				public void handleEvent(Event event) {
					DomainPanel domainPanel = getHost().getDomainPanel();
					IMission mission = createDomainPanelMission("OnFinish");
					domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.ALWAYS);
				}
			};
			@Override
			public void activate() {
				super.activate();
				getHost().getView().getControl().addListener(52, clickListener);
			}

			@Override
			public void deactivate() {
				super.deactivate();
				getHost().getView().getControl().removeListener(52, clickListener);
			}

			@Override
			public String getRole() {
				return "finish role";
			}
			
		});
		return createPolicies;
	}
}
