/*
 * Builds the custom queue view and three policies that turn control events into domain panel
 * missions, each queued at MAJOR priority. Two policies listen on the view's control for event
 * types 38 and 47 and forward the event's values as mission arguments. The third updates the
 * CustomQueue widget locally for stick and remove events before queuing a mission. Listeners are
 * added in activate and removed in deactivate, so activation is expected to come before
 * deactivation.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.CustomQueueView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.transfernetwork.CustomQueue;

import java.util.List;

public class CustomQueueFeature extends AbstractFeature {
	/**
	 * 创建 view
	 */
	public IView createView(IController controller, Container parentContentPane) {
		int style = Integer.MIN_VALUE;
		return new CustomQueueView(controller, parentContentPane, style);
	}

	/**
	 * 创建组件到数据、数据到组件的双向数据绑定对象
	 */
	public void createBindings(IController controller, ComponentBinding componentBinding, UIModel uiModel, DataModel dataModel) {
		// Adds no bindings of its own beyond the superclass's.
		super.createBindings(controller, componentBinding, uiModel, dataModel);
	}

	/**
	 * 创建组件行为策略
	 */
	public List createPolicies(IController controller) {
		// The superclass's policies stay first and the three policies below are appended after
		// them.
		List list = super.createPolicies(controller);
		// 自定排队策略
		list.add(new AbstractPolicy() {
			// The listener is held in a field so that deactivate removes the same instance that
			// activate added.
			private IEventListener customQueueAdjustListener = new IEventListener() {
				public void handleEvent(Event event) {
					Object queueNO = event.getValue("queue_num");
					Object index = event.getValue("index");
					Object footerName = event.getValue("footerName");
					DomainPanel domainPanel = getHost().getDomainPanel();
					IMission mission = createDomainPanelMission("OnAdjust");
					// The values are forwarded as read, with no null or type check.
					mission.putArg("index", index).putArg("queue_num", queueNO).putArg("footerName", footerName);
					domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
				}
			};

			@Override
			public String getRole() {
				return "CustomQueueAdjust";
			}

			@Override
			public void activate() {
				getHost().getView().getControl().addListener(38, customQueueAdjustListener);
			}

			@Override
			public void deactivate() {
				getHost().getView().getControl().removeListener(38, customQueueAdjustListener);
			}
		});

		// 客户置顶， 客户清除
		list.add(new NormalModifyPolicy(controller) {
			@Override
			protected void handleModify(Widget widget, UIModel model, Event event) {
				CustomQueue cq = (CustomQueue) widget;
				Boolean isStick = (Boolean) event.getValue("isStick");// 是否为置顶事件
				DomainPanel domainPanel = getHost().getDomainPanel();
				// A null isStick means the event is neither a stick nor a remove, so nothing
				// happens and no mission is queued.
				if (isStick != null) {
					if (isStick.booleanValue()) {
						String stickId = (String) event.getValue("stickId");

						// A stick event without a stickId is ignored.
						if (stickId != null) {
							cq.stickItem(stickId);
							// The ids are read after stickItem, so OnStick gets the order after
							// the stick. If ids A, B, C are shown and C is stuck, the list is
							// whatever getItemIds returns after that call.
							List<String> idList = cq.getItemIds();
							// 触发 OnStick 任务，传入当前的 id 列表
							IMission mission = createDomainPanelMission("OnStick");
							mission.putArg("idList", idList);
							domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
						}
					} else {
						// isStick false means a remove event, which needs a removeId. Without one,
						// nothing is removed and no mission is queued.
						String removeId = (String) event.getValue("removeId");

						if (removeId != null) {
							// 本地移除该客户
							cq.removeListItem(removeId);
							// 触发 OnRemove 任务
							IMission mission = createDomainPanelMission("OnRemove");
							// OnRemove gets only the removed id, unlike OnStick, which gets the
							// whole list.
							mission.putArg("removeId", removeId);
							domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
						}
					}
				}

			}
		});

		// 自定义排队查看页签
		list.add(new AbstractPolicy() {
			// Same pattern as the adjust listener, but for event type 47 and without footerName.
			private IEventListener customQueueLookOverListener = new IEventListener() {
				public void handleEvent(Event event) {
					Object queueNO = event.getValue("queue_num");
					Object index = event.getValue("index");
					DomainPanel domainPanel = getHost().getDomainPanel();
					IMission mission = createDomainPanelMission("OnLookOver");
					mission.putArg("index", index).putArg("queue_num", queueNO);
					domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
				}
			};

			@Override
			public String getRole() {
				return "CustomQueueLookOver";
			}

			@Override
			public void activate() {
				getHost().getView().getControl().addListener(47, customQueueLookOverListener);
			}

			@Override
			public void deactivate() {
				getHost().getView().getControl().removeListener(47, customQueueLookOverListener);
			}
		});

		return list;
	}

}
