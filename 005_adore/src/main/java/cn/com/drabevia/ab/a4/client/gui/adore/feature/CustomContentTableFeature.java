/*
 * Supplies a CustomContentTableView with style 0 and a policy that, while active, listens for
 * event type 38 on the view's control. Each click queues an "OnClick" mission on the host's domain
 * panel with MAJOR priority, carrying the event's "text" value as "returnText".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.CustomContentTableView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class CustomContentTableFeature extends AbstractFeature {

  @Override
  public List createPolicies(IController controller) {
    List list = super.createPolicies(controller);
    list.add(new AbstractPolicy() {

      // Kept as a field because removeListener has to be given the same object that addListener
      // registered.
      private IEventListener clickListener = new IEventListener() {
        @Override
        public void handleEvent(Event event) {

          // 获取所属的DomainPanel
          DomainPanel domainPanel = getHost().getDomainPanel();

          // 获取事件中的text属性值
          String text = String.valueOf(event.getValue("text"));

          // 建立一个任务，功能为OnClick，参数为returnText
          IMission mission = createDomainPanelMission("OnClick");
          // String.valueOf turns a missing "text" value into the string "null", so returnText is
          // never a null reference.
          mission.putArg("returnText", text);

         
          // 将任务以MAJOR方式加入DomainPanel的任务队列
          domainPanel.queueTaskPack(new MissionTaskPack(getHost().getDomainPanel(), mission),
              QueueType.MAJOR);
        }
      };

      public String getRole() {
        return "CustomContentTableItemClick";
      }

      // 注册点击监听
      public void activate() {
        // The control is looked up again on each call, so activate and deactivate must see the
        // same view control for removal to match.
        getHost().getView().getControl().addListener(38, clickListener);
      }

      // 移除点击监听
      public void deactivate() {
        getHost().getView().getControl().removeListener(38, clickListener);
      }
    });
    return list;
  }

  // 创建表格视图
  @Override
  public IView createView(IController controller, Container parentContentPane) {
    // No style bits are set for this table view.
    int style = 0;
    return new CustomContentTableView(controller, parentContentPane, style);
  }

}
