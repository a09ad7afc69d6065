/*
 * Builds a signature view, passing Integer.MIN_VALUE as its third argument, and adds a modify
 * policy registered with 40. Every modify event queues an OnChange mission on the domain panel's
 * MAJOR queue.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.SignatureView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class SignatureFeature extends AbstractFeature {

    public IView createView(IController controller, Container parentContentPane) {
        return new SignatureView(controller, parentContentPane, Integer.MIN_VALUE);
    }

	public List createPolicies(IController controller) {
        List policies = super.createPolicies(controller);
        policies.add(new NormalModifyPolicy(controller, 40) {

			protected void handleModify(Widget widget, UIModel model, Event event) {
                // The mission carries no arguments from the event or the widget. Unlike the
                // spinner handler there is no DummyMission check, so the mission is queued
                // whatever its type.
                IMission cloned = createDomainPanelMission("OnChange");
				DomainPanel domainPanel = getHost().getDomainPanel();

			    MissionTaskPack taskPack = new MissionTaskPack(domainPanel, cloned);
				domainPanel.queueTaskPack(taskPack, QueueType.MAJOR);
            }}
        );//绑定签名内容
		return policies;
	}
}
