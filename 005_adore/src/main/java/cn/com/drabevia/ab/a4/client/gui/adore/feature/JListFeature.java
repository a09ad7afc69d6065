/*
 * Builds a list view, binds a data-model attribute to the UI model's "text", and adds three
 * policies to the inherited ones. The first two policies read the selected item from the event
 * source and store its name and imagePath as "listSelectedItems" in the host model. They then
 * queue an "OnClick" or "OnDoubleClick" mission, and the double-click policy also copies the name
 * into "text". The third policy queues "OnSlideDown" or "OnSlideUp" missions with no arguments.
 * All missions go on the MAJOR queue, and each policy adds and removes its own listeners on the
 * view control.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.JListView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.jiangnan.JList;

import java.util.List;
import java.util.Map;

/**
 * 列表控件功能
 */
public class JListFeature extends AbstractFeature{

	/**
	 * 选择控件拥有的功能实例
	 * 
	 * @see cn.com.drabevia.ab.a4.client.gui.adore.feature.AbstractFeature#createPolicies(cn.com.drabevia.ab.a4.client.gui.adore.controller.IController)
	 */
	@Override
	public List createPolicies(IController controller){
		// The new policies are added after the inherited ones rather than replacing them.
		List list = super.createPolicies(controller);
		list.add(new AbstractPolicy(){
			IEventListener eventListener=new IEventListener(){				
				public void handleEvent(Event event){
					// Only a JList source is handled; any other source, or a null selection,
					// queues no mission and leaves the model untouched.
					if(event.getSource() instanceof JList){
						Map<String,String> item=((JList)event.getSource()).getSelectItem();
						if(item!=null){
							// The order is fixed: index 0 holds the name and index 1 the
							// imagePath. Either entry is null if the item map has no such key.
							String[] listItems = { item.get("name"), item.get("imagePath") };
							getHost().getModel().setValue("listSelectedItems", listItems);
							IMission onClickMission=createDomainPanelMission("OnClick");
							// The whole item map goes to the mission under "item", while the
							// double-click policy puts only the name string under that same key.
							onClickMission.putArg("item", item);
							DomainPanel panel=getHost().getDomainPanel();
							panel.queueTaskPack(new MissionTaskPack(getHost().getDomainPanel(), onClickMission), QueueType.MAJOR);
						}
					}
				}
			};
			
			public String getRole(){
				return "selection role";
			}

			public void activate(){
				Widget widget = getHost().getView().getControl();
				widget.addListener(40, eventListener);
			}

			public void deactivate(){
				Widget widget = getHost().getView().getControl();
				widget.removeListener(40, eventListener);
			}

		});
		list.add(new AbstractPolicy(){
			IEventListener eventListener = new IEventListener(){

				public void handleEvent(Event event){
					// The widget List class is written out in full because java.util.List is
					// imported and would otherwise be the one meant.
					if(event.getSource() instanceof cn.com.drabevia.adore.widget.List){
						Map<String,String> item = ((cn.com.drabevia.adore.widget.List) event.getSource()).getSelectItem();
						if(item != null){
							String[] listItems = { item.get("name"), item.get("imagePath") };
							getHost().getModel().setValue("listSelectedItems", listItems);
							String label1 = item.get("name");
							// "text" is the same UI attribute that createBindings ties to the data
							// model, so this write targets the bound attribute.
							getHost().getModel().setValue("text", label1);
							IMission mission = createDomainPanelMission("OnDoubleClick");
							// Here "item" holds a String, not a Map, so a handler that reads
							// "item" must allow for both kinds depending on the mission name.
							mission.putArg("item", label1);
							DomainPanel panel = getHost().getDomainPanel();
							panel.queueTaskPack(new MissionTaskPack(getHost().getDomainPanel(), mission),
									QueueType.MAJOR);
						}
					}
				}
			};

			public String getRole(){
				return "double click role";
			}

			public void activate(){
				Widget widget = getHost().getView().getControl();
				widget.addListener(50, eventListener);
			}

			public void deactivate(){
				Widget widget = getHost().getView().getControl();
				widget.removeListener(50, eventListener);
			}

		});
		list.add(new AbstractPolicy(){
			/**
			 * 拖动响应
			 */
			private IEventListener slideDownListener=new IEventListener(){				
				// The slide listeners ignore the event's contents and check no event type, so
				// whatever is delivered to them queues a mission with no arguments.
				public void handleEvent(Event event) {
					DomainPanel panel=getHost().getDomainPanel();
					IMission mission=createDomainPanelMission("OnSlideDown");
					panel.queueTaskPack(new MissionTaskPack(panel, mission),QueueType.MAJOR);
				}
			};
			
			private IEventListener slideUpListener=new IEventListener(){				
				public void handleEvent(Event event) {
					DomainPanel panel=getHost().getDomainPanel();
					IMission mission=createDomainPanelMission("OnSlideUp");
					panel.queueTaskPack(new MissionTaskPack(panel, mission),QueueType.MAJOR);
				}
			};
			
			public String getRole(){
				return "Slide";
			}

			// Both slide listeners go on the same control, and deactivate removes them under the
			// same type codes.
			public void activate(){
				getHost().getView().getControl().addListener(65, slideDownListener);
				getHost().getView().getControl().addListener(66, slideUpListener);
			}

			public void deactivate(){
				getHost().getView().getControl().removeListener(65, slideDownListener);
				getHost().getView().getControl().removeListener(66, slideUpListener);
			}
			
		});
		return list;
	}

	/**
	 * 创建数据模型绑定
	 * 
	 * @see cn.com.drabevia.ab.a4.client.gui.adore.feature.AbstractFeature#createBindings(cn.com.drabevia.ab.a4.client.gui.adore.controller.IController,
	 *      cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding,
	 *      cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel,
	 *      cn.com.drabevia.ab.a5.runtime.data.DataModel)
	 */
	@Override
	public void createBindings(IController controller, ComponentBinding binding, UIModel uiModel, DataModel dataModel){
		// The base bindings are created first. The list binding is added only when a local ADE
		// name exists and the task's DataView maps it to a name that is neither null nor
		// zero-length; otherwise only the base bindings remain.
		super.createBindings(controller, binding, uiModel, dataModel);
		String adeName = uiModel.getLocalADEName();
		if(adeName == null || adeName.length() <= 0){
			return;
		}
		// The DataView is taken from the domain panel's task, and viewAde translates the local
		// name into the name the binding uses.
		DataView dataView = controller.getDomainPanel().getTask().get(DataView.class);
		adeName = dataView.viewAde(adeName);
		if(adeName == null || adeName.length() <= 0)
			return;
		//构建集合数据和视图的依赖关系
		binding.createAttributeBinding().data(dataModel, adeName).ui(uiModel, "text")
				.commit();
	}

	/**
	 * 创建视图
	 */
	@Override
	public IView createView(IController controller, Container parentContentPane){
		return new JListView(controller,parentContentPane);
	}

}
