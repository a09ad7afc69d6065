/*
 * Describes a video component. It builds a VideoView with style 0 and adds two policies to the
 * inherited list. A VideoClickPolicy handles clicks. An anonymous NormalModifyPolicy, built with
 * only the controller, queues an OnFinish mission on the domain panel's MAJOR queue whenever its
 * handleModify runs.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.VideoView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class VideoFeature extends AbstractFeature {
	@Override
	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		// 增加视频点击的策略
		list.add(new VideoClickPolicy(this));

		// 当视频播放完后，触发事件
		list.add(new NormalModifyPolicy(controller) {

			@Override
			protected void handleModify(Widget widget, UIModel model, Event event) {
				// Nothing is read from the widget, the model or the event; every call queues a
				// fresh OnFinish mission.
				DomainPanel domainPanel = getHost().getDomainPanel();

				IMission mission = createDomainPanelMission("OnFinish");
				domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
			}
		});
		return list;
	}

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		int style = 0;

		return new VideoView(controller, parentContentPane, style);
	}

	/**
	 * Adds nothing to the bindings that AbstractFeature creates.
	 */
	public void createBindings(IController controller, ComponentBinding componentBinding, UIModel uiModel, DataModel dataModel) {
		super.createBindings(controller, componentBinding, uiModel, dataModel);
	}
}
