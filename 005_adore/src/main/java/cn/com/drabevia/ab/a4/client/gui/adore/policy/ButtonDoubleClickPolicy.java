/*
 * Tells single clicks from double clicks on the host control with a Boolean flag stored on the
 * widget under "double click role". The first mouse-up sets the flag and starts a 350 ms timer. A
 * second mouse-up before the timer fires clears the flag and queues a double-click mission; if the
 * timer fires and finds the flag still set, it runs the single-click path. The key codes treated
 * as Enter call the single-click path directly. All three mission paths share one clickTime, so
 * any accepted action blocks the others for 350 ms.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.EndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.DirectedFocusTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ButtonView;
import cn.com.drabevia.ab.a4.pub.auf.define.SaveAufButtonBean;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.KeyEvent;
import cn.com.drabevia.adore.event.KeyListener;
import cn.com.drabevia.adore.event.MouseEvent;
import cn.com.drabevia.adore.event.MouseListener;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

/**
 * 按钮双击策略
 * 
 * 
 */
public class ButtonDoubleClickPolicy extends AbstractPolicy{
	/**
	 * Time of the last accepted single or double action, shared by doClick, onDoubleLeftClick and
	 * onDoubleRightClick.
	 */
	private long clickTime = 0;
	private  MouseListener mouseListener = new MouseListener() {
		
		@Override
		public void mouseUp(MouseEvent e) {
			Boolean isClick = (Boolean) getHost().getView().getControl().getData("double click role");
			// Example: a mouse-up at 0 ms sets the flag. Another at 200 ms finds it set, clears it
			// and fires the double click. The timer at 350 ms then reads false and does nothing.
			if(isClick){
				getHost().getView().getControl().setData("double click role", new Boolean(false));
				// Buttons 0 and 1 count as left and 2 as right. Any other button only clears the
				// flag.
				if(e.getButton()==1||e.getButton()==0){
					onDoubleLeftClick();
				}else if(e.getButton()==2){
					onDoubleRightClick();
				}
			}else{
				getHost().getView().getControl().setData("double click role", new Boolean(true));
				AdoreDisplay.getDefault().timerExec(350, new Runnable() {
					@Override
					public void run() {
						// 等待350毫秒后仍无第二次点击，则按单击处理
						Boolean isClickTmp = (Boolean) getHost().getView().getControl().getData("double click role");
						// Cleared before the check so that a later mouse-up starts a new pair.
						// Only left-type buttons reach doClick and the "mouseUp" notification.
						getHost().getView().getControl().setData("double click role", new Boolean(false));
						if(isClickTmp&&(e.getButton()==0||e.getButton()==1)){
							doClick(false);
							 EventTriggerManager.getInstance().notify("mouseUp", e, getHost());
						}
					}
				});
			}
			
		}
		
		@Override
		public void mouseDown(MouseEvent e) {
			
			
		}
	};
private void onDoubleRightClick(){
	if(clickTime != 0 && System.currentTimeMillis() - clickTime < 350){
		return;
	}
	clickTime = System.currentTimeMillis();
	
	// Double clicks skip the visibility and enabled checks and the saveAufButton record that
	// doClick performs.
	DomainPanel dp = getHost().getDomainPanel();
	IMission mission=createDomainPanelMission("OnDoubleRigthClick");
	dp.queueTaskPack(new MissionTaskPack(dp, mission), QueueType.MAJOR);
}
private void onDoubleLeftClick(){
	if(clickTime != 0 && System.currentTimeMillis() - clickTime < 350){
		return;
	}
	clickTime = System.currentTimeMillis();
		
	DomainPanel dp = getHost().getDomainPanel();
	IMission mission=createDomainPanelMission("OnDoubleLeftClick");
	dp.queueTaskPack(new MissionTaskPack(dp, mission), QueueType.MAJOR);
}
	private  KeyListener keyListener = new KeyListener() {
		public  void keyDown(KeyEvent keyEvent) {
             if (keyEvent.getKeyCode() == 13 || keyEvent.getKeyCode() == 108) {
				doClick(true);
				 EventTriggerManager.getInstance().notify("CR", keyEvent, getHost());
			}
		}

		public  void keyUp(KeyEvent keyEvent) {
		}
	};
	
	private void doClick(boolean isEnterKey) {
		if(clickTime != 0 && System.currentTimeMillis() - clickTime < 350){
			return;
		}
		clickTime = System.currentTimeMillis();
		
		DomainPanel dp = getHost().getDomainPanel();
		
		if(dp.getContext().get("saveAufButton") != null ){
			UIModel ui = getHost().getModel();
			List<SaveAufButtonBean> list = (List<SaveAufButtonBean>)dp.getContext().get("saveAufButton");
			//按钮绑定的结束标志值为 Back 时记为 1，否则记为 0
			if(ui.getDataMap().get("OnClick") instanceof EndValue && "Back".equals(((EndValue)ui.getDataMap().get("OnClick")).getEnd())){
				list.add(new SaveAufButtonBean(ui.getId(),dp.getUIPath(),1));
			}else{
				list.add(new SaveAufButtonBean(ui.getId(),dp.getUIPath(),0));
			}
		}
		
		Widget w = getHost().getView().getControl();
		ButtonView bv = null;
		if(getHost().getView() instanceof ButtonView){
			bv = (ButtonView) getHost().getView();
		}
		// Needs a visible, enabled control and one of: a non-Enter call, a view that is not a
		// ButtonView, or a ButtonView that accepts Enter clicks and is not skipped by directed
		// focus. Otherwise focus moves on from the focused id. There is no tracking or busy-phase
		// check here.
		if (w.isVisible() && w.isEnabled() && (!isEnterKey || bv == null
                        || (bv.getEnterTriggerClickEvent() && !bv.getDirectedFocusSkipThisButton()))) {
                IMission mission = createDomainPanelMission("OnClick");
                dp.queueTaskPack(new MissionTaskPack(dp, mission), QueueType.MAJOR);
            
        } else {
        	dp.queueTaskPack(new DirectedFocusTaskPack(dp, dp.getFocusedId(), true), QueueType.MAJOR);
        }
	}
	
	

	@Override
	public void activate() {
		Widget w = getHost().getView().getControl();
		// 设置一个全局标识区别是否是双击
		w.setData("double click role", new Boolean(false));
		// The listeners are fields so that deactivate removes the same objects. The flag stays on
		// the widget after deactivation.
		w.addMouseListener(mouseListener);
		w.addKeyListener(keyListener);
	}

	@Override
	public void deactivate() {
		Widget w = getHost().getView().getControl();
		w.removeMouseListener(mouseListener);
		w.removeKeyListener(keyListener);
	}

	@Override
	public String getRole() {
		return "double click role";
	}

}
