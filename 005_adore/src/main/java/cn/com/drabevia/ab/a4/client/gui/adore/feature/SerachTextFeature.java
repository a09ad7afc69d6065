/*
 * Builds a search-text view and attaches two policies that turn its events into domain-panel
 * missions. Edits go through a modify policy registered with 39, which queues an OnChange mission
 * carrying the event's text on the UPDATABLE queue. Clicks caught by a listener under 38 queue an
 * OnClick mission on the MAJOR queue, and that listener is attached only between activate and
 * deactivate.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.DummyMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.SearchTextView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.jiangnan.SearchText;

import java.util.List;

public class SerachTextFeature extends AbstractFeature {

    public IView createView(IController controller, Container parentContentPane) {
        return new SearchTextView(controller, parentContentPane, 0);
    }

    public List createPolicies(IController controller) {
        List policies = super.createPolicies(controller);
        policies.add(new NormalModifyPolicy(controller, 39) {

            protected void handleModify(Widget widget, UIModel model, Event event) {
                SearchText searchText = (SearchText) widget;
                // Edits on a hidden search box produce no mission at all.
                if (!searchText.isVisible()) {
                    return;
                }
                // The argument is set before the DummyMission check, so a dummy still receives the
                // text but is never queued.
                IMission cloned = createDomainPanelMission("OnChange");
                cloned.putArg("text", event.getValue("text"));
                if (cloned instanceof DummyMission) {
                    return;
                }
                getHost().getDomainPanel().queueTaskPack(
                    new MissionTaskPack(getHost().getDomainPanel(), cloned), QueueType.UPDATABLE);
            }

        });

        // The listener object lives as long as this policy but is registered on the view's control
        // only while the policy is active.
        policies.add(new AbstractPolicy() {
            private IEventListener clickListener = new IEventListener() {
                public void handleEvent(Event event) {
                    String text = (String) event.getValue("text");
                    DomainPanel domainPanel = getHost().getDomainPanel();

                    IMission cloned = null;
                    // Only an exactly empty text is skipped; a null text fails this test too and
                    // is queued with a null argument.
                    if (!"".equals(text)) {
                        cloned = createDomainPanelMission("OnClick");
                        cloned.putArg("text", text);
                        domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, cloned), QueueType.MAJOR);
                    }
                }
            };


            public String getRole() {
                return "SearchTextClick";
            }


            public void activate() {
                getHost().getView().getControl().addListener(38, clickListener);
            }


            // Must remove the same instance that activate added, which is why the listener is held
            // in a field.
            public void deactivate() {
                getHost().getView().getControl().removeListener(38, clickListener);
            }
        });// 绑定搜索图标,
        return policies;
    }

}
