/*
 * Shows a product information view whose style depends on the controller model's "showIncome"
 * value, and turns its events into queued click missions. The single added policy listens for
 * event type 38 on the view's control. For each event it queues an "OnClick" mission with the
 * event's index and itemID on the major queue. createBindings adds nothing beyond the inherited
 * bindings.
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
import cn.com.drabevia.ab.a4.client.gui.adore.view.ProductShowView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

/** 
 * 信息展示区域
 */
public class ProductShowFeature extends AbstractFeature {

	public IView createView(IController controller, Container parentContentPane) {
		// The style starts from Integer.MIN_VALUE, which is the sign bit alone. Only an explicit
		// Boolean false for "showIncome" ORs in 0x22, giving 0x80000022. A null or true value
		// leaves the style at 0x80000000.
		int style = Integer.MIN_VALUE;
		Boolean show =  (Boolean) controller.getModel().getValue("showIncome");
		if(show != null && show.booleanValue() == false){
			style |= 0x22;		
		}
		return new ProductShowView(controller, parentContentPane, style);
	}
	public void createBindings(IController controller, ComponentBinding binding, UIModel model, DataModel data) {
		super.createBindings(controller, binding, model, data);
	}
	
	public List createPolicies(IController controller) {
		List ret = super.createPolicies(controller);
		ret.add(new AbstractPolicy() {
			private IEventListener clickListener = new IEventListener() {
				public void handleEvent(Event event) {
					Object select = event.getValue("itemID");
					Object index = event.getValue("index");
					DomainPanel domainPanel = getHost().getDomainPanel();
					IMission mission = createDomainPanelMission("OnClick");
					// The itemID is passed as read with no empty-string default, so the id
					// argument may be null.
					mission.putArg("index", index).putArg("id", select);
					domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
				}
			};
			public String getRole() {
				return "ProductShowClick";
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
}
