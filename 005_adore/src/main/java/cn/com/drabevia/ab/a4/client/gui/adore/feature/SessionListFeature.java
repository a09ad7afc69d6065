/*
 * Builds a session-list view and adds one policy whose listener, registered under 38 while active,
 * sorts control events by their type value. A SessionClick event becomes an OnClick mission, and a
 * MenuClick event becomes an OnMenuClick mission carrying the event's data value. Both go to the
 * domain panel's MAJOR queue.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.SessionListView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class SessionListFeature extends AbstractFeature {

    public IView createView(IController controller, Container parentContentPane) {
        return new SessionListView(controller, parentContentPane, 0);
    }


    public List createPolicies(IController controller) {
        List policies = super.createPolicies(controller);
        policies.add(new AbstractPolicy() {

            private IEventListener clickListener = new IEventListener() {
                public void handleEvent(Event event) {
                    // For example, an event with type MenuClick and data D queues OnMenuClick with
                    // data=D.
                    String flag = (String) event.getValue("type");
                    DomainPanel domainPanel = getHost().getDomainPanel();
                    IMission cloned = null;
                    if (flag.equals("SessionClick")) {
                        // The key changes here: the value read as tradeId is stored on the mission
                        // as targetId.
                        Object targetId = event.getValue("tradeId");
                        cloned = createDomainPanelMission("OnClick");
                        cloned.putArg("targetId", targetId);
                    } else if (flag.equals("MenuClick")) {
                        Object param = event.getValue("data");
                        cloned = createDomainPanelMission("OnMenuClick");
                        cloned.putArg("data", param);
                    }

                    // Events of any other type leave cloned null, so nothing is queued.
                    if (cloned != null) {
                        domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, cloned), QueueType.MAJOR);
                    }
                }
            };


            public String getRole() {
                return "SessionListClick";
            }


            public void activate() {
                getHost().getView().getControl().addListener(38, clickListener);
            }


            // Removes the exact instance added in activate, so the listener field must not be
            // replaced between the two calls.
            public void deactivate() {
                getHost().getView().getControl().removeListener(38, clickListener);
            }
        });
        return policies;
    }

}
