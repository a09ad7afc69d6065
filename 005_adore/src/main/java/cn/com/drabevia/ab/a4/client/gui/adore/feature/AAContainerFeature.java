/*
 * Builds an AA container view with a style of 0 and adds a click policy to the base focus and aim
 * policies. The click policy turns type-38 events from the view's control into "OnClick" missions
 * queued on the domain panel. The mission carries the event's response text and, when they are
 * present, the sub-module id and the other map. The listener is added in activate and removed in
 * deactivate.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.AAContainerView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;
import java.util.Map;

/**
 * Feature: AA容器
 * 
 * <br/><strong>Domain Callbacks:</strong>
 *       <ol><li>OnClick</li>
 *           </ol>
 */

public class AAContainerFeature extends AbstractFeature {

	@Override
	public IView createView(IController controller , Container parentContentPane) {
		return new AAContainerView(controller, parentContentPane, 0);
	}
	
	public List<AbstractPolicy> createPolicies(IController controller) {
        // The base list already holds a focus and an aim policy, so this click policy is appended
        // as the third entry.
        List<AbstractPolicy> list = super.createPolicies(controller);

        list.add(new AbstractPolicy() {
           
            public String getRole() {
                return "AutoAignContainerClick";
            }

            // Kept in a field so that deactivate removes the very instance that activate
            // registered.
            private IEventListener myLinstener = new IEventListener() {
                public void handleEvent(Event event) {
                	
                    DomainPanel panel = getHost().getDomainPanel();
                    // The listener is registered only for type 38, and this check skips any other
                    // type that reaches it.
                    if (event.getType() == 38){
                        /***
                         * 响应服务数据 response;  子集数据 other;
                         */
                        String response = (String)event.getValue("response");
                        String subbModuleId = (String)event.getValue("subModuleId");
                        Map<String,String> other = (Map<String, String>) event.getValue("other");
                        IMission mission = createDomainPanelMission("OnClick");
                        mission.putArg("response", response);
                        // A null sub-module id or a null other map is left out of the mission,
                        // while response is always put, even when it is null.
                        if (subbModuleId != null) {
							mission.putArg("subModuleId", subbModuleId);
						}
                        //当前按钮或者容器配置
                        if (other != null) {
                        	mission.putArg("other", other);
						}
                        // Queued with QueueType.ALWAYS, whereas the other click and modify
                        // handlers in these features use MAJOR.
                        panel.queueTaskPack(new MissionTaskPack(getHost().getDomainPanel(), mission), QueueType.ALWAYS);
                    }
                }
            };

            public void activate() {
                getHost().getView().getControl().addListener(38, myLinstener);

            }

            public void deactivate() {
                getHost().getView().getControl().removeListener(38, myLinstener);
            }
        });
        return list;
    }

}
