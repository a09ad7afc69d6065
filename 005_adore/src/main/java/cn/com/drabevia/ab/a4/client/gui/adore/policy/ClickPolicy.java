/*
 * Queues an "OnClick" mission on the domain panel's major queue for left-type mouse-ups and for
 * the two key codes treated as Enter on the host control, then notifies EventTriggerManager.
 * Unlike the button policies, it has no repeat window, visibility check or focus fallback, so
 * every qualifying event queues a mission.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.KeyEvent;
import cn.com.drabevia.adore.event.KeyListener;
import cn.com.drabevia.adore.event.MouseEvent;
import cn.com.drabevia.adore.event.MouseListener;
import cn.com.drabevia.adore.widget.Widget;

/**
 * 单击策略
 * 
 * 
 */
public class ClickPolicy extends AbstractPolicy{
	
	private MouseListener mouseListener = new MouseListener() {
		
		@Override
		public void mouseUp(MouseEvent e) {
			// Only buttons 0 and 1 run the click, but every mouse-up, right clicks included, is
			// reported as "mouseUp".
			if(e.getButton()==1||e.getButton()==0){
				doClick();
			}
			 EventTriggerManager.getInstance().notify("mouseUp", e, getHost());
		}
		
		@Override
		public void mouseDown(MouseEvent e) {
			
			
		}
	};
	private  KeyListener keyListener = new KeyListener() {
		public  void keyDown(KeyEvent keyEvent) {
             if (keyEvent.getKeyCode() == 13 || keyEvent.getKeyCode() == 108) {
				doClick();
				 EventTriggerManager.getInstance().notify("CR", keyEvent, getHost());
			}
		}

		public  void keyUp(KeyEvent keyEvent) {
		}
	};
	
	private void doClick() {
		DomainPanel dp = getHost().getDomainPanel();
		IMission mission = createDomainPanelMission("OnClick");
        dp.queueTaskPack(new MissionTaskPack(dp, mission), QueueType.MAJOR);
	}
	
	@Override
	public void activate() {
		// The listeners are held in fields so that deactivate removes the same instances added
		// here.
		Widget w = getHost().getView().getControl();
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
		return "click role";
	}

}
