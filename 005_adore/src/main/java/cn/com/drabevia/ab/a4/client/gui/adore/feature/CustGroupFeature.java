/*
 * Supplies a CustGroupView and a policy with two listeners on the view's control. Event type 68
 * queues an "OnSlideClick" mission carrying the event's index and item ID, and event type 38
 * queues an "OnClick" mission carrying only the item ID. Both missions go to the host's domain
 * panel with MAJOR priority. createBindings adds nothing beyond the base bindings.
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
import cn.com.drabevia.ab.a4.client.gui.adore.view.CustGroupView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class CustGroupFeature extends AbstractFeature {

    @Override
    public List createPolicies(IController controller) {
        List list = super.createPolicies(controller);
        list.add(new AbstractPolicy() {
            // Both listeners are fields so that deactivate removes exactly the instances that
            // activate registered.
            private IEventListener slideClickListener = new IEventListener() {
                @Override
                public void handleEvent(Event event) {
                    Object id = event.getValue("itemID");
                    Object index = event.getValue("index");

                    DomainPanel domainPanel = getHost().getDomainPanel();
                    IMission mission = createDomainPanelMission("OnSlideClick");
                    // A null itemID becomes an empty string so that "id" is always present, while
                    // index is passed as read and may be null.
                    mission.putArg("index", index).putArg("id", id == null ? "" : id);
                    domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
                }
            };

            private IEventListener clickListener = new IEventListener() {
                @Override
                public void handleEvent(Event event) {
                    Object id = event.getValue("itemID");

                    DomainPanel domainPanel = getHost().getDomainPanel();
                    IMission mission = createDomainPanelMission("OnClick");
                    // The same null-to-empty rule as the slide click applies, so an OnClick
                    // handler always receives a non-null id.
                    mission.putArg("id", id == null ? "" : id);
                    domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
                }
            };


            public String getRole() {
                return "CustGroupClick";
            }

            // The two listeners are registered under separate event types, so a control event of
            // type 68 reaches only the slide handler.
            public void activate() {
                getHost().getView().getControl().addListener(68, slideClickListener);
                getHost().getView().getControl().addListener(38, clickListener);
            }

            // Removes the same two type and listener pairs that activate added.
            public void deactivate() {
                getHost().getView().getControl().removeListener(68, slideClickListener);
                getHost().getView().getControl().removeListener(38, clickListener);
            }
        });

        return list;
    }

    @Override
    public IView createView(IController controller, Container parentContentPane) {
        int style = Integer.MIN_VALUE;
        return new CustGroupView(controller, parentContentPane, style);
    }

    public void createBindings(IController controller, ComponentBinding componentBinding, UIModel uiModel,
        DataModel dataModel) {
        // Only the superclass bindings are created here, so this override behaves the same as
        // leaving it out.
        super.createBindings(controller, componentBinding, uiModel, dataModel);

    }
}
