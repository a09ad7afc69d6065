/*
 * Supplies a CountDownView together with a policy that, while active, listens on the view's
 * control for event type 52. Each such event queues an "OnFinish" mission with MAJOR priority on
 * the host's domain panel. The mission carries no arguments.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.CountDownView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class CountDownFeature extends AbstractFeature {

  @Override
  public IView createView(IController controller, Container parentContentPane) {
    return new CountDownView(controller, parentContentPane);
  }

  @Override
  public List createPolicies(IController controller) {
    List list = super.createPolicies(controller);
    list.add(new AbstractPolicy() {
      // Kept as a field so that activate and deactivate add and remove the same listener object.
      IEventListener eventListener = new IEventListener() {
        @Override
        public void handleEvent(Event event) {
          IMission mission = createDomainPanelMission("OnFinish");
          // An anonymous MissionTaskPack overrides getPremisedFocusId to return null, and nothing
          // from the event is passed to the mission.
          getHost().getDomainPanel().queueTaskPack(new MissionTaskPack(getHost().getDomainPanel(), mission) {
            @Override
            public String getPremisedFocusId() {
              return null;
            }
          }, QueueType.MAJOR);
        }
      };

      public String getRole() {
        return "finish role";
      }

      public void activate() {
        getHost().getView().getControl().addListener(52, eventListener);
      }

      public void deactivate() {
        getHost().getView().getControl().removeListener(52, eventListener);
      }
    });
    return list;
  }
}
