/*
 * Attaches two policies to a chronograph control. The finish policy (event type 52) stores the
 * reported time on the widget, marks it ready, and queues an argument-free OnFinish mission on the
 * UPDATABLE queue. The change policy (event type 40) queues an OnChange mission carrying the time
 * on the ALWAYS queue. Each policy adds its listener in activate and removes the same instance in
 * deactivate.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ChronographView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Chronograph;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class ChronographFeature extends AbstractFeature {

	@Override
	public IView createView(IController controller,
			Container parentContentPanel) {
		return new ChronographView(controller, parentContentPanel);
	}

	public List<AbstractPolicy> createPolicies(final IController controller) {
		List<AbstractPolicy> list = super.createPolicies(controller);
		AbstractPolicy policy = new AbstractPolicy() {
			private IEventListener finishListener = new IEventListener() {
				public void handleEvent(Event event) {
					// The "time" value is unboxed to int, so the event must carry an Integer
					// there.
					int time = (Integer) event.getValue("time");
					// The control is cast to Chronograph, so this feature expects its view's
					// control to be one.
					Chronograph chronograph = (Chronograph) getHost().getView()
							.getControl();
					chronograph.setCurrentTime(time);
					// The widget is updated before the mission is queued, so its time and ready
					// flag are set before OnFinish can run.
					chronograph.setReadyGetTime(true);
					IMission mission = createDomainPanelMission("OnFinish");
					getHost().getDomainPanel().queueTaskPack(
							new MissionTaskPack(getHost().getDomainPanel(),
									mission), QueueType.UPDATABLE);
				}
			};

			public String getRole() {
				return "finish role";
			}

			public void activate() {
				getHost().getView().getControl().addListener(52,
						finishListener);
			}

			public void deactivate() {
				getHost().getView().getControl().removeListener(52,
						finishListener);
			}
		};
		list.add(policy);
		AbstractPolicy policy2 = new AbstractPolicy() {
			private IEventListener changeListener = new IEventListener() {
				public void handleEvent(Event event) {
					int time = (Integer) event.getValue("time");
					IMission mission = createDomainPanelMission("OnChange");
					// Unlike OnFinish, this mission carries the time as an argument.
					mission.putArg("time", time);
					// The two policies use different queues: UPDATABLE for finish, ALWAYS for
					// change.
					getHost().getDomainPanel().queueTaskPack(
							new MissionTaskPack(getHost().getDomainPanel(),
									mission), QueueType.ALWAYS);
				}
			};

			public String getRole() {
				return "change role";
			}

			public void activate() {
				getHost().getView().getControl().addListener(40,
						changeListener);
			}

			public void deactivate() {
				getHost().getView().getControl().removeListener(40,
						changeListener);
			}
		};
		list.add(policy2);
		return list;
	}

}
