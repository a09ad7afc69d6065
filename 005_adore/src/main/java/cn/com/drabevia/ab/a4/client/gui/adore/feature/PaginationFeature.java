/*
 * Shows a pagination view with style 0 and adds a "PaginationIndexChange" policy. While active,
 * the policy listens for type 40 events on the view's control. Each such event queues an
 * "OnChange" mission on the domain panel with the page index as the string argument
 * "paginationIndex". activate and deactivate add and remove the same listener instance.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.PaginationView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class PaginationFeature extends AbstractFeature{

	@Override
	public List createPolicies(IController controller){
		List list = super.createPolicies(controller);
		list.add(new AbstractPolicy(){

			private IEventListener clickListener = new IEventListener(){

				@Override
				public void handleEvent(Event event) {
					// Every type 40 event queues a mission; the source is not checked, unlike the
					// tab-click listener.
					DomainPanel domainPanel = getHost().getDomainPanel();
					
					Integer index = (Integer) event.getValue("index");
					IMission mission = createDomainPanelMission("OnChange");
					// String.valueOf turns index 3 into "3", and a missing index into the text
					// "null".
					mission.putArg("paginationIndex", String.valueOf(index));
					domainPanel.queueTaskPack(new MissionTaskPack(getHost().getDomainPanel(), mission), QueueType.ALWAYS);
				}
				};
			@Override
			public String getRole() {
				return "PaginationIndexChange";
			}

			@Override
			public void activate() {
				this.getHost().getView().getControl().addListener(40, clickListener);
			}

			@Override
			public void deactivate() {
				this.getHost().getView().getControl().removeListener(40, clickListener);
			}
			
		});
		return list;
	}
	
	@Override
	public IView createView(IController controller, Container parentContentPane){
		int style = 0;
		return new PaginationView(controller, parentContentPane, style);
	}
	
	
}
