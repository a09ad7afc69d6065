/*
 * Builds the view and input policies for a composite widget. The custom-event policy listens on
 * the view's control for event type 67 while active. It turns each event into an "OnCustomEvent"
 * mission on the host's domain panel, queued as an IFrameTaskPack aimed at the view's integration
 * iframe, and then notifies EventTriggerManager. createView picks a style from the model's
 * "constraints" location and "transparent" flag, and a TabFolder parent overrides that choice.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.EventTriggerManager;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.OmniLayoutPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IFrameTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.CompositeView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.tabfolder.TabFolder;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public class CompositeFeature extends AbstractFeature {

  @Override
  public List createPolicies(final IController controller) {
    // Keeps the base policies and appends a layout policy and the custom-event policy, in that
    // order.
    List list = super.createPolicies(controller);
    list.add(new OmniLayoutPolicy());
    list.add(new AbstractPolicy() {
      // Held in a field so that deactivate removes the same listener instance that activate added.
      private IEventListener browserEventListener = new IEventListener() {
        
        public void handleEvent(Event event) {
          Object data = event.getValue("data");
          DomainPanel domainPanel = getHost().getDomainPanel();
          IMission mission = createDomainPanelMission("OnCustomEvent");
          // Stays null unless the payload is a JSONObject carrying a non-null "requestId", and is
          // handed to IFrameTaskPack as null in the other cases.
          String requestId = null;
          // 带requestId的JSON数据拆分为requestId和data两个参数
          if (data instanceof JSONObject) {
            JSONObject jsonData=(JSONObject)data;
            // Example: {"requestId":"r1","data":{"k":1}} yields the args requestId=r1 and
            // data={"k":1}, while a JSONObject without requestId is passed whole as data.
            requestId = (String) jsonData.get("requestId");
            if (requestId != null) {
              mission.putArg("requestId", requestId);
              mission.putArg("data", jsonData.get("data"));
            }else{
              mission.putArg("data", data);
            }
          }else{
            mission.putArg("data", data);
          }
          // The cast relies on this controller's view being the CompositeView built by createView,
          // and the pack is queued with QueueType.ALWAYS.
          domainPanel.queueTaskPack(new IFrameTaskPack(domainPanel, mission, requestId,
              ((CompositeView) controller.getView()).getIntegrationIFrame()), QueueType.ALWAYS);
          // Trigger listeners are notified only after the task pack has been queued, not after it
          // has run.
          EventTriggerManager.getInstance().notify("OnCustomEvent", event, getHost());
        }
      };

      public String getRole() {
        return "CustomEvent";
      }

      public void activate() {
        getHost().getView().getControl().addListener(67, browserEventListener);
      }

      public void deactivate() {
        getHost().getView().getControl().removeListener(67, browserEventListener);
      }
    });
    return list;
  }

  public CompositeView createView(IController controller, Container parentContentPane) {
    int style = 0;
    String location =null;
    // Without constraints, location stays null, so neither location branch matches and the style
    // stays 0.
    Map<String,String> constraints=(Map<String, String>) controller.getModel().getValue("constraints");
    if(constraints!=null){
      location= constraints.get("location");
    }
    Boolean transparent=(Boolean) controller.getModel().getValue("transparent");
    // Only a null or false "transparent" value lets the "header" location set style 32, so a
    // transparent composite keeps 0.
    if(transparent==null||!transparent){
      if ("header".equals(location)) {
        style =32;
      } else if ("footer".equals(location)) {
      }
    }
    // A TabFolder parent replaces any earlier style, including the header value.
    if (parentContentPane instanceof TabFolder) {
      style = 262144;
    }
    return new CompositeView(controller, parentContentPane, style);
  }

  protected void init() {
    super.init();
  }
}
