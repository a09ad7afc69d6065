/*
 * Supplies a CustCollectionView with style 0. It binds a data attribute, whose real name DataView
 * resolves from the model's local name, to the model's "text". Its policy listens for event type
 * 38 while active. On each event whose source is a CustCollection with a selected item, it writes
 * that item into "text" and queues an "OnClick" mission carrying the item.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.CustCollectionView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.other.CustCollection;

import java.util.List;

public class CustCollectionFeature extends AbstractFeature {
  @Override
  public IView createView(IController controller, Container parentContentPane) {
    return new CustCollectionView(controller, parentContentPane, 0);
  }

  public void createBindings(IController controller, ComponentBinding componentBinding, UIModel uiModel,
      DataModel dataModel) {
    super.createBindings(controller, componentBinding, uiModel, dataModel);
    String localAdeName = uiModel.getLocalADEName();
    // An attribute binding is added only when the model has a non-empty local name and DataView
    // maps it to a non-empty real name; otherwise only the base bindings exist.
    if (localAdeName != null && localAdeName.length() > 0) {
      // The DataView is fetched from the domain panel's task on each call, so the task must
      // already hold one by the time bindings are created.
      DataView dataView = controller.getDomainPanel().getTask().get(DataView.class);
      String realAdeName = dataView.viewAde(localAdeName);
      if (realAdeName != null && realAdeName.length() > 0) {
        componentBinding.createAttributeBinding().data(dataModel, realAdeName).ui(uiModel, "text").commit();
      }
    }
  }

  @Override
  public List createPolicies(IController controller) {
    List list = super.createPolicies(controller);
    list.add(new AbstractPolicy() {
      IEventListener eventListener = new IEventListener() {

        @Override
        public void handleEvent(Event event) {
          // Events from other sources and a null selection are ignored, so neither the model nor
          // the queue changes.
          if (event.getSource() instanceof CustCollection) {
            String item = ((CustCollection) event.getSource()).getSelectItem();
            if (item != null) {
              // The model already holds the selected item before the mission is created and
              // queued.
              getHost().getModel().setValue("text", item);
              IMission mission = createDomainPanelMission("OnClick"); 
              mission.putArg("item", item);
              getHost().getDomainPanel().queueTaskPack(new MissionTaskPack(getHost().getDomainPanel(), mission),
                  QueueType.MAJOR);
            }
          }

        }
      };

      @Override
      public String getRole() {
        return "selection role";
      }

      @Override
      public void activate() {
        // Registered on the view's control, and deactivate removes it from that same control with
        // the same event type.
        Widget widget = getHost().getView().getControl();
        widget.addListener(38, eventListener);
      }

      @Override
      public void deactivate() {
        Widget widget = getHost().getView().getControl();
        widget.removeListener(38, eventListener);
      }
    });
    return list;
  }

}
