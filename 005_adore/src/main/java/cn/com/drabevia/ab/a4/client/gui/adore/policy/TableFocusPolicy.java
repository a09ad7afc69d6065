/*
 * Moves panel activation to a table when it gains focus. It marks the panel's composite as focused
 * in the parent panel and returns if the host already holds the panel's focused id. Otherwise,
 * when the panel is not busy, it queues a PointedFocusTaskPack on the IDLE queue rather than
 * MAJOR. Focus loss does nothing, and unlike FocusPolicy there is no date-picker case.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.PointedFocusTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.FocusEvent;
import cn.com.drabevia.adore.event.FocusListener;
import cn.com.drabevia.adore.widget.Widget;

/**
 * 
 * 描述：支持窗体中控件的面板激活切换。
 * 
 * 类名：TableFocusPolicy　
 * 
 */
public class TableFocusPolicy extends AbstractPolicy{

	private FocusListener focusListener = new FocusListener(){
		public void focusGaint(FocusEvent e) {
			DomainPanel domainPanel = getHost().getDomainPanel();
			
			// The parent's focused id is set only when a composite id exists, differs from the
			// parent's current focused id, and is listed among the parent's component ids.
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
				domainPanel.queueTaskPack(new PointedFocusTaskPack(domainPanel, id), QueueType.IDLE );
			}
		}
		public void focusLost(FocusEvent e) {
		}
	};
	
	public void activate() {
		super.activate();
		Widget control = getHost().getView().getControl();
		control.addFocusListener(focusListener);
	}
	
	/**
	 * The listener is removed before super.deactivate, the reverse of the order in activate.
	 */
	public void deactivate() {
		Widget control = getHost().getView().getControl();
		control.removeFocusListener(focusListener);
		super.deactivate();
	}

	public String getRole() {
		return ROLE_FOCUS;
	}
}
