/*
 * Builds a tab-folder view, reports tab selection changes as missions and can bind the folder's
 * text to a data-model entry. While the first policy is active, a listener under 40 queues an
 * OnSelectionChanged mission with the event's selectedIndex on the MAJOR queue. A
 * TabFolderFocusPolicy is appended after it. The binding is made only when the UI model's local
 * ADE name maps, through the task's DataView, to a non-empty name.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.TabFolderFocusPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TabFolderView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class TabFolderFeature extends AbstractFeature {

	public IView createView(IController controller, Container parentContentPane) {
		TabFolderView tfv = new TabFolderView(controller, parentContentPane);
        return tfv;
    }

	
	public List createPolicies(IController controller) {
        List policies = super.createPolicies(controller);
        policies.add(new AbstractPolicy() {

            private IEventListener onSelctionChangedListener = new IEventListener() {

				
                public void handleEvent(Event event) {
                    DomainPanel domainPanel = getHost().getDomainPanel();
                    // selectedIndex is passed on as an Object without conversion. There is no
                    // DummyMission check, so every selection change is queued.
                    IMission cloned = createDomainPanelMission("OnSelectionChanged");
				Object selectedIndex = event.getValue("selectedIndex");
				   cloned.putArg("selectedIndex", selectedIndex); 
                    domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, cloned), QueueType.MAJOR);
                }
            };

			
            public void activate() {
				getHost().getView().getControl().addListener(40, onSelctionChangedListener);
            }

			
            public void deactivate() {
				getHost().getView().getControl().removeListener(40, onSelctionChangedListener);
            }

			
            public String getRole() {
                return "selection changed role";
            }
        });//当前页签改变的事件
		// Added after the selection policy, so it comes later in the returned list.
		policies.add(new TabFolderFocusPolicy());//需要特殊处理的焦点事件监听：处理焦点转移
		return policies;
	}
	
	public void createBindings(IController controller, ComponentBinding componentBinding, UIModel uiModel,
            DataModel dataModel) {        
		super.createBindings(controller, componentBinding, uiModel, dataModel);
		String s=uiModel.getLocalADEName();
		// Null and empty names are treated alike: no extra binding is made and only the inherited
		// ones remain.
		if(s == null || s.equals("")){
			return;
		}
		// The DataView comes from the domain panel's task. viewAde turns the local name into the
		// key used on the data model, and a null or empty result again skips the binding.
		DataView dataView = controller.getDomainPanel().getTask().get(DataView.class);
		String adeName = dataView.viewAde(s);
		if(adeName == null || adeName.equals(""))
			return;
		
		componentBinding.createAttributeBinding()
	        .data(dataModel, adeName)
	        .ui(uiModel, "text")
	        .commit();
	}

}
