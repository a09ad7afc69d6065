/*
 * Turns clicks on a task calendar into queued missions on the domain panel. createPolicies adds a
 * policy whose activate and deactivate attach and detach one listener for event type 38 on the
 * view's control. The listener reads the event's "type" and "dateContent" values. It picks a flow
 * mission when the view gives a flow path, or the panel's "OnClick" mission otherwise, and queues
 * it as a major task pack. createView builds the calendar view with style 0.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.FlowMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TaskCalendarView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.Calendar;
import java.util.List;

public class TaskCalendarFeature extends AbstractFeature {
	@Override
	public List createPolicies(IController controller){
		List list=super.createPolicies(controller);
		list.add(new AbstractPolicy(){
				// The listener is held in a field so that deactivate removes the same instance
				// that activate added.
				private IEventListener clickListener=new IEventListener(){

					@Override
					public void handleEvent(Event event) {
						DomainPanel domainPanel=getHost().getDomainPanel();
						if(event.getValue("type").equals("month")){
							// In month mode, dateContent is passed on unchanged as the
							// subTaskIndex argument.
							String standardDate = (String)event.getValue("dateContent");
							IMission mission=null;
							
							// A non-null task flow path on the view takes priority over the
							// panel's own OnClick mission; the week branch makes the same choice.
							if(((TaskCalendarView)getHost().getView()).getTaskLfcPath()!=null){
								mission=new FlowMission(domainPanel, ((TaskCalendarView)getHost().getView()).getTaskLfcPath(), null);
							}
							else{
								mission=createDomainPanelMission("OnClick");
							}
							mission.putArg("subTaskIndex", standardDate);
							MissionTaskPack pack=new MissionTaskPack(domainPanel,mission);
							domainPanel.queueTaskPack(pack,QueueType.MAJOR);
						}else if(event.getValue("type").equals("week")){
							String dateContent = (String)event.getValue("dateContent");
							// dateContent has the shape year年week周day:rest, so "N年12周2:x" yields
							// year N, week 12, day 2 and rest "x"; text that lacks a separator or
							// has a non-numeric part makes parsing throw.
							Integer year = Integer.parseInt(dateContent.split("年")[0]);
							Integer week = Integer.parseInt(dateContent.split("周")[0].split("年")[1]);
							Integer day = Integer.parseInt(dateContent.split(":")[0].split("周")[1]);
							String durationAndSubTaskIndex = dateContent.split(":")[1];
							Calendar c  = Calendar.getInstance();
							// Clearing first drops the current time, so only year, week and day
							// decide the date; week and day numbering follow Calendar's rules for
							// the default locale.
							c.clear();
							
							 c.set(Calendar.YEAR, year);
							 c.set(Calendar.WEEK_OF_YEAR, week);
							 c.set(Calendar.DAY_OF_WEEK, day);
							 
							 // Calendar months count from 0, hence the +1; month and day are not
							 // zero-padded, and the result has the form year-month-day-rest.
							 Integer month = c.get(Calendar.MONTH) +1 ;
							 Integer dom = c.get(Calendar.DATE);
							 String standardDate = c.get(Calendar.YEAR) +"-"+month+"-"+dom+"-"+durationAndSubTaskIndex;
							 IMission mission=null;
							 
							if(((TaskCalendarView)getHost().getView()).getTaskLfcPath()!=null){
								mission=new FlowMission(domainPanel, ((TaskCalendarView)getHost().getView()).getTaskLfcPath(), null);
							}
							else{
								mission=createDomainPanelMission("OnClick");
							}
							mission.putArg("subTaskIndex", standardDate);
							MissionTaskPack pack=new MissionTaskPack(domainPanel,mission);
							domainPanel.queueTaskPack(pack,QueueType.MAJOR);
						}
						else if(event.getValue("type").equals("addTask")){
							IMission mission=null;
							
							if(((TaskCalendarView)getHost().getView()).getAddTaskButtonLfcPath()!=null){
								mission=new FlowMission(domainPanel, ((TaskCalendarView)getHost().getView()).getAddTaskButtonLfcPath(), null);
							}
							else{
								mission=createDomainPanelMission("OnClick");
							}
							
							MissionTaskPack pack=new MissionTaskPack(domainPanel,mission);
							domainPanel.queueTaskPack(pack,QueueType.MAJOR);
						}
					}
					
				};
				@Override
				public String getRole() {
					return "TaskCalendarButtonClick";
				}
				@Override
				public void activate() {
					getHost().getView().getControl().addListener(38,clickListener);
					
		        }
				
				@Override
				public void deactivate() {
					getHost().getView().getControl().removeListener(38,clickListener);
		        }
			
		});
		
		return list;
	}
	@Override
	public IView createView(IController controller, Container parentContentPane) {

		int style = 0;
		

		TaskCalendarView view=new TaskCalendarView(controller, parentContentPane,style);
		return view;
	}
}
