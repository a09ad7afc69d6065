/*
 * Turns clicks on a picture list view into queued domain-panel missions. createView builds the
 * PictureListView with style 0, and createBindings adds nothing beyond the inherited bindings.
 * createPolicies adds one policy to the inherited list. That policy attaches a listener for event
 * type 38 to the view's control when activated and detaches it when deactivated. Each event the
 * listener hears becomes an "OnClick" mission carrying the item index and id, queued on the major
 * queue of the host's domain panel.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.PictureListView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

/** 
 * 轮播图
 */
public class PictureListFeature extends AbstractFeature {


	@Override
	public List createPolicies(IController controller) {
		List ret = super.createPolicies(controller);
		ret.add(new AbstractPolicy() {
			// The listener is kept in a field so deactivate removes the same instance that
			// activate added.
			private IEventListener clickListener = new IEventListener() {
				public void handleEvent(Event event) {
					Object select = event.getValue("itemID");
					Object index = event.getValue("index");
					DomainPanel domainPanel = getHost().getDomainPanel();
					IMission mission = createDomainPanelMission("OnClick");
					// A null itemID is sent as an empty string, so the id argument is never null.
					// The index is passed as read and may be null.
					mission.putArg("index", index).putArg("id", select==null?"":select);
					domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
				}
			};
			public String getRole() {
				return "PictureListClick";
			}
			public void activate() {
				getHost().getView().getControl().addListener(38, clickListener);
			}
			public void deactivate() {
				getHost().getView().getControl().removeListener(38, clickListener);
			}
		});
		return ret;
	}

	public IView createView(IController controller, Container parentContentPane) {
		int style = 0;
		return new PictureListView(controller, parentContentPane, style);
	}

	public void createBindings(IController controller, ComponentBinding binding, UIModel model, DataModel data) {
		super.createBindings(controller, binding, model, data);
	}

}
