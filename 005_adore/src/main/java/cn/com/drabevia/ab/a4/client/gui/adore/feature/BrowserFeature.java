/*
 * Creates a browser view and adds two policies that turn page-side activity into domain-panel
 * missions. Custom events (type 67) become "OnCustomEvent" missions wrapped in an IFrameTaskPack
 * with the request id and the view's IFrame control. Modify events of type 85 become "OnLoad"
 * missions. Both are queued on the ALWAYS queue.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IFrameTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.BrowserView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.IFrame;
import cn.com.drabevia.adore.widget.Widget;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class BrowserFeature extends AbstractFeature{

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		return new BrowserView(controller, parentContentPane, 0);
	}
	
	@Override
	public List createPolicies(final IController controller) {
		List list = super.createPolicies(controller);
		
		//前端交互
		list.add(new AbstractPolicy(){
			private IEventListener browserEventListener = new IEventListener() {
				@Override
				public void handleEvent(Event event) {
					Object data = event.getValue("data");
					
					DomainPanel domainPanel = getHost().getDomainPanel();
					String requestId = null;
					IMission mission = createDomainPanelMission("OnCustomEvent");
					// A JSON object with "requestId" is unwrapped. For example,
					// {"requestId":"r1","data":{"x":1}} yields requestId "r1" and data {"x":1}.
					// Without a requestId, or for non-JSON data, the whole value becomes "data"
					// and the request id stays null.
					if(data instanceof JSONObject){
						JSONObject jsonData = (JSONObject) data;
						requestId = (String) jsonData.get("requestId");
						if(requestId!=null){
							mission.putArg("requestId", requestId);
							mission.putArg("data", jsonData.get("data"));
						}else{
							mission.putArg("data", data);
						}
					}else{
						mission.putArg("data", data);
					}
					
					// The view's control is cast to IFrame, so this policy depends on BrowserView
					// producing an IFrame control.
					domainPanel.queueTaskPack(new IFrameTaskPack(domainPanel, mission,  requestId, (IFrame) controller.getView().getControl()), QueueType.ALWAYS);
				}
			};

			@Override
			public String getRole() {
				return "CustomEvent";
			}
			@Override
			public void activate() {
				// Only the listener is registered here, without calling the base activate.
				getHost().getView().getControl().addListener(67, browserEventListener);
			}
			@Override
			public void deactivate() {
				getHost().getView().getControl().removeListener(67, browserEventListener);
			}
			
		});
		
		//页面加载完成
		list.add(new NormalModifyPolicy(controller, 85){

			@Override
			protected void handleModify(Widget widget, UIModel model, Event event) {
				IMission mission = createDomainPanelMission("OnLoad");
				DomainPanel domainPanel = getHost().getDomainPanel();
				domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.ALWAYS);
			}

			@Override
			public String getRole() {
				return "onLoad role";
			}
			
		});
		
		return list;
	}
}
