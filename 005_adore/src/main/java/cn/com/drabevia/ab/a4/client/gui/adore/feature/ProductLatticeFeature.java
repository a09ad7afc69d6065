/*
 * Drives a product lattice view in three ways: a selection updates the model's "text" and queues a
 * mission, slide gestures queue missions, and "text" is bound to data. createPolicies adds two
 * policies to the inherited ones. The selection policy listens for event type 38, and the slide
 * policy listens for event types 65 and 66. Each policy adds its listeners to the view's control
 * on activate and removes the same instances on deactivate. createBindings links the model's
 * "text" attribute to up to two data keys, so that one attribute may carry two bindings.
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
import cn.com.drabevia.ab.a4.client.gui.adore.view.ProductLatticeView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a4.pub.trade.protocol.DataModelKeys;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.transfernetwork.ProductLattice;

import java.util.List;

/**
 * 产品理财关联产品格子
 */
public class ProductLatticeFeature extends AbstractFeature {
	public IView createView(IController controller, Container parentContentPane) {
		return new ProductLatticeView(controller, parentContentPane);
	}
 
	public List createPolicies(IController controller) {
        List ret = super.createPolicies(controller);
        ret.add(new AbstractPolicy() {
            IEventListener eventListener = new IEventListener() {
                public void handleEvent(Event event) {
                    // Events whose source is not a ProductLattice are ignored, because the
                    // selected item can only be read from that widget.
                    if (event.getSource() instanceof ProductLattice) {
                        String item = ((ProductLattice) event.getSource()).getSelectItem();
                        if (item != null) {
                            // The model is updated before the mission is queued, so "text" already
                            // holds the item by the time the mission is queued. A null selection
                            // skips both the model update and the mission.
                            getHost().getModel().setValue("text", item);

                            IMission mission = createDomainPanelMission("OnClick");
                            mission.putArg("item", item);
                            getHost().getDomainPanel().queueTaskPack(
                                    new MissionTaskPack(getHost().getDomainPanel(), mission), QueueType.MAJOR);
                        }
                    }
                }
            };

            public String getRole() {
                return "ProductLatticeClick";
            }

            public void activate() {
                // 这里将监听器加载到构件上
                Widget widget = getHost().getView().getControl();
                widget.addListener(38, eventListener);
            }

            public void deactivate() {
                // 这里将构件上对应的监听器移除
                Widget widget = getHost().getView().getControl();
                widget.removeListener(38, eventListener);
            }
        });
        
        ret.add(new AbstractPolicy() {
			// Both slide listeners queue a mission with no arguments. Only the name differs:
			// "OnSlideDown" for event type 65 and "OnSlideUp" for 66.
			private IEventListener slideDownListener = new IEventListener() {
				public void handleEvent(Event event) {
					DomainPanel domainPanel = getHost().getDomainPanel();
					IMission mission = createDomainPanelMission("OnSlideDown");
					domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
				}
			};
			private IEventListener slideUpListener = new IEventListener() {
				public void handleEvent(Event event) {
					DomainPanel domainPanel = getHost().getDomainPanel();
					IMission mission = createDomainPanelMission("OnSlideUp");
					domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
				}
			};
			public String getRole() {
				return "Slide";
			}
			public void activate() {
				getHost().getView().getControl().addListener(65, slideDownListener);
				getHost().getView().getControl().addListener(66, slideUpListener);
			}
			public void deactivate() {
				getHost().getView().getControl().removeListener(65, slideDownListener);
				getHost().getView().getControl().removeListener(66, slideUpListener);
			}
		});
        return ret;
    }
	
	public void createBindings(IController controller, ComponentBinding binding, UIModel model, DataModel data) {
        super.createBindings(controller, binding, model, data);

        // The first binding is made only when the model has a non-empty local name and the task's
        // DataView maps that name to a non-empty data name. For example, an empty local name skips
        // straight to the second binding.
        String localADEName = model.getLocalADEName();
        if (localADEName != null && localADEName.length() > 0) {
            // The DataView is fetched from the domain panel's task, so one must be available there
            // whenever a local name is set.
            DataView dataView = controller.getDomainPanel().getTask().get(DataView.class);
            String dataADEName = dataView.viewAde(localADEName);
            if (dataADEName != null && dataADEName.length() > 0) {
                binding.createAttributeBinding().data(data, dataADEName).ui(model, "text").commit();
            }
        }
        // This binding is made in every case. Its key is built from the domain panel's target id,
        // the model id and "text", so "text" can end up bound to two data keys.
        binding.createAttributeBinding().data(data, DataModelKeys.toUIComponentAttribute(controller.getDomainPanel().getTargetId(), model.getId(), "text")).ui(model, "text").commit();
    }
}
