/*
 * Creates a calendar view and adds one policy to the inherited ones. While that policy is active,
 * it listens on the view's control for two event types. Each event becomes a domain-panel mission,
 * "OnClick" or "OnRightClick", that carries the event's "date" and "info" values. The policy's
 * activate and deactivate add and remove the same two listener fields, so deactivate should run
 * against the control that activate used.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.JCalendarView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;
import java.util.Map;

/**
 * 用于关联显示日期控件
 */
public class JCalendarFeature extends AbstractFeature{

	/**
	 * 创建日历显示控件
	 */
	@Override
	public IView createView(IController controller, Container parentContentPane){
		return new JCalendarView(controller,parentContentPane,0);
	}

	/**
	 * 配置日历控件事件响应策略
	 */
	@Override
	public List<AbstractPolicy> createPolicies(IController controller){
		// The calendar policy is added after the base class's policies, so the inherited ones stay
		// in place.
		List<AbstractPolicy> list=super.createPolicies(controller);
		list.add(new AbstractPolicy(){
			/**
			 * 单击事件
			 */
			private IEventListener clickListener=new IEventListener(){				
				public void handleEvent(Event event) {
					DomainPanel panel=getHost().getDomainPanel();
					// This checks for the same type code the listener is registered under in
					// activate, so an event of any other type queues nothing.
					if(event.getType()==38){
						String onDate=(String)event.getValue("date");
						// The cast is unchecked: a value that is not a Map throws
						// ClassCastException here, but a Map with other key or value types gets
						// through unnoticed.
						Map<String,String> info=(Map<String,String>)event.getValue("info");
						IMission mission=createDomainPanelMission("OnClick");
						mission.putArg("date", onDate);
						mission.putArg("info", info);
						// Both calendar missions go on the ALWAYS queue, while the list feature's
						// policies use MAJOR.
						panel.queueTaskPack(new MissionTaskPack(getHost().getDomainPanel(), mission), QueueType.ALWAYS);
					}
				}				
			};
						
			/**
			 * 右键事件
			 */
			private IEventListener rightClickListener=new IEventListener() {				
				public void handleEvent(Event event) {
					DomainPanel panel=getHost().getDomainPanel();
					// This is the same flow as the click listener except for the mission name,
					// which is the only thing that lets handlers tell the two events apart.
					if(event.getType()==97){
						String onDate=(String)event.getValue("date");
						Map<String,String> info=(Map<String,String>)event.getValue("info");					
						IMission mission=createDomainPanelMission("OnRightClick");
						mission.putArg("date", onDate);
						mission.putArg("info", info);
						panel.queueTaskPack(new MissionTaskPack(getHost().getDomainPanel(), mission), QueueType.ALWAYS);						
					}
				}
			};
			
			@Override
			public String getRole(){
				return "CalendarFeaturePolicy";
			}

			@Override
			public void activate(){
				// The listener instances created with the policy are the ones later passed to
				// removeListener in deactivate, with the same type codes.
				getHost().getView().getControl().addListener(38, clickListener);
				getHost().getView().getControl().addListener(97, rightClickListener);
			}

			@Override
			public void deactivate(){
				getHost().getView().getControl().removeListener(38, clickListener);
				getHost().getView().getControl().removeListener(97, rightClickListener);
			}
			
		});		
		return list;
	}
	
}
