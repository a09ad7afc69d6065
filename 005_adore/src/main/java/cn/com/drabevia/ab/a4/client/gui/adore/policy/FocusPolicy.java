/*
 * Turns focus gained by the host's control into panel activation. On focus gain, the listener
 * first marks this panel's composite as focused in the parent panel. Then, unless the host already
 * holds the panel's focused id or the panel is busy, it queues a PointedFocusTaskPack on the MAJOR
 * queue. For a DateTextView whose event carries otherData "arrowClick", the queued pack also opens
 * the date picker after its focus mission has run. Focus loss is forwarded to EventTriggerManager
 * under "focusLost", and activate and deactivate add and remove the single listener on the host
 * control.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.PointedFocusTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.DateTextView;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.FocusEvent;
import cn.com.drabevia.adore.event.FocusListener;
import cn.com.drabevia.adore.widget.DateText;
import cn.com.drabevia.adore.widget.Widget;

/**
 * 
 * 描述：支持窗体中控件的面板激活切换。
 * 
 * 类名：FocusPolicy　
 * 
 */
public class FocusPolicy extends AbstractPolicy{

	private FocusListener focusListener = new FocusListener(){
		public void focusGaint(FocusEvent e) {
		    
		    DomainPanel domainPanel = getHost().getDomainPanel();
		    
		    // Only a nested panel has a parent. The parent's focused id is set to the id stored on
		    // the composite under "panelComposite", and this is skipped when that id is null,
		    // already focused in the parent, or not in the parent's component list.
		    if (domainPanel.uiGetParentPanel() != null) {
		        String panelCompositeId = (String)domainPanel.getPanelComposite().getData("panelComposite");
		        if (panelCompositeId != null) {
	                String parentFocused = domainPanel.uiGetParentPanel().getFocusedId();
	                if (parentFocused == null || !parentFocused.equals(panelCompositeId)) {
	                    if (domainPanel.uiGetParentPanel().getComponentIdList().contains(panelCompositeId)) {
	                        domainPanel.uiGetParentPanel().setFocusedId(panelCompositeId);
	                    }
	                }
	            }
		    }
		    
			String id = getHost().getId();
			if(id.equals(domainPanel.getFocusedId())){//如果是激活面板上的控件之间切换，则什么都不做
				return;
			}
			
			if(!domainPanel.isBusy()){//exclusive任务一律不处理
				// Both the view type and the "arrowClick" marker must match. Any other focus gain,
				// including a plain focus on a DateTextView, queues the ordinary pack.
				if (getHost().getView() instanceof DateTextView && "arrowClick".equals(e.getValue("otherData"))) {
	                //延后时间控件唤出日期控件的操作
				    handleDateTextFocus();
				} else {
				    domainPanel.queueTaskPack(new PointedFocusTaskPack(domainPanel, id), QueueType.MAJOR);
				}
			}
		}
		public void focusLost(FocusEvent e) {
			EventTriggerManager.getInstance().notify("focusLost",e,getHost());
		}
	};
	
	public void activate() {
		super.activate();
		Widget control = getHost().getView().getControl();
		control.addFocusListener(focusListener);
	}
	
	/**
     * 延后日期控件的开启到焦点任务执行之后
     */
	private void handleDateTextFocus() {
	    final DomainPanel domainPanel = getHost().getDomainPanel();
        final String id = getHost().getId();
	    // The override calls super first so the normal focus mission still runs, then opens the
	    // picker synchronously on the current display, so the picker appears only after focus has
	    // been handled.
	    domainPanel.queueTaskPack(new PointedFocusTaskPack(domainPanel, id){
	        @Override
	        protected void performOnFocus_ExecuteMission(String targetId) {
	            super.performOnFocus_ExecuteMission(targetId);
	            AdoreDisplay.getCurrent().syncExec(new Runnable() {
	                public void run() {
	                    DateText dateText = (DateText)getHost().getView().getControl();
	                    dateText.openPickadate();
	                }
	            });
	        }
	        
	    }, QueueType.MAJOR);
	}
	
	public void deactivate() {
		Widget control = getHost().getView().getControl();
		// The listener is removed before super.deactivate, the reverse of activate, where super
		// runs first and the listener is added after.
		control.removeFocusListener(focusListener);
		super.deactivate();
	}

	public String getRole() {
		return ROLE_FOCUS;
	}
}
