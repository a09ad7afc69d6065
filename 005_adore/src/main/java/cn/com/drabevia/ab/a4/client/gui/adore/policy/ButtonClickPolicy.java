/*
 * Turns clicks, and the two key codes treated as Enter, on a button control into an "OnClick"
 * mission on the domain panel's major queue. Both paths go through doClick. It drops repeats
 * within 350 ms, records the button in the panel's "saveAufButton" list when that list is present,
 * then either queues the mission or moves focus on. When tracking is on, a JSON record is sent
 * first. A mission already waiting in the busy-phase queue is not queued twice. Each listener
 * notifies EventTriggerManager after doClick, even when the click was dropped.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.Tracking.Utils.TrackingManager;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.EndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.BusyPhase;
import cn.com.drabevia.ab.a4.client.gui.adore.task.DirectedFocusTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.task.TaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ButtonView;
import cn.com.drabevia.ab.a4.pub.auf.define.SaveAufButtonBean;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.adore.event.ClickEvent;
import cn.com.drabevia.adore.event.ClickListener;
import cn.com.drabevia.adore.event.KeyEvent;
import cn.com.drabevia.adore.event.KeyListener;
import cn.com.drabevia.adore.event.TypeEventListener;
import cn.com.drabevia.adore.widget.Widget;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ButtonClickPolicy extends AbstractPolicy {
	private static final Log logger = LogFactory.getLog(ButtonClickPolicy.class);
    /**
     * Read once per instance from preferences, with "false" as the default. Only the exact string
     * "true" turns tracking on.
     */
    String OpenTracking = PreferencesServiceFactory.getService().getString(
            "cn.com.drabevia.ab.a4.client.gui.adore.Tracking",
            "OpenTracking",
            "false");
	/**
	 * Time of the last accepted click in milliseconds; zero lets the first click through.
	 */
	private long clickTime = 0;

	private ClickListener clickListener = new ClickListener() {
		public void widgetClick(ClickEvent e) {
			if (logger.isDebugEnabled()) {
				DomainPanel dp = getHost().getDomainPanel();
				logger.debug(new StringBuilder().append("click button [")
						.append(dp != null?dp.getFocusedId():"").append("]").toString());
			}
			doClick(false);
			 EventTriggerManager.getInstance().notify("mouseUp", e, getHost());
		}
	};

	private TypeEventListener clickEventListener = new TypeEventListener(clickListener);

	private void doClick(boolean isEnterKey) {
		// 350毫秒内的重复点击忽略
		if(clickTime != 0 && System.currentTimeMillis() - clickTime < 350){
			return;
		}
		// Only accepted clicks update this, so dropped repeats do not extend the window. With
		// clicks at 1000, 1200 and 1400 ms, 1200 is dropped (200 < 350) and 1400 is accepted (400
		// after 1000). It is set before the visibility check, so a click on a hidden or disabled
		// button still starts a window.
		clickTime = System.currentTimeMillis();
		
		DomainPanel dp = getHost().getDomainPanel();
		
		// The list comes from the panel context and is appended in place. Nothing is recorded when
		// the key is absent.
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
		// A mouse click needs only a visible, enabled control. An Enter press also needs either a
		// view that is not a ButtonView, or a ButtonView that allows Enter to trigger clicks and
		// is not skipped by directed focus. In every other case focus moves on from the focused id
		// instead of running the mission.
		if (w.isVisible() && w.isEnabled()) {
            if (!isEnterKey || bv == null
                    || (bv.getEnterTriggerClickEvent() && !bv.getDirectedFocusSkipThisButton())) {
            	if (OpenTracking.equals("true")) {
                    // Tracking errors are printed and swallowed so they cannot stop the mission
                    // from being queued.
                    try {
                        JSONObject json = new JSONObject();
                        json.put("event_type", "trace_ab_trade_filed");
                        json.put("tradeid", dp.getDomain().getContext().get("TradeID"));
                        
                        json.put("tradepath", dp.getDomain().getTadPath());
                        json.put("abfPath", dp.getUIPath());
                        json.put("trancode", dp.getDomain().getDataModel().get("TrackTradeCode"));
                        
                        json.put("eleid", (String) getHost().getModel().getValue("id"));
                        json.put("elename", (String) getHost().getModel().getValue("name"));
                        json.put("eletype", "Button");
                        json.put("EventType", "OnClick");
                        
                        json.put("elecontent", bv.getText());
                        json.put("elevalidmsg", "");

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                        json.put("time", sdf.format(new Date()));
                        TrackingManager.getInstance().exec(json);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            	}
                IMission mission = createDomainPanelMission("OnClick");
                // The major queue's busy-phase task holds the pending task packs. contains
                // compares with equals, so if an equal OnClick mission is already waiting, this
                // click is logged and dropped.
                LogicRealmTask task =dp.getTaskPackQueue().getMajorBusyPhaseTask();
                List<TaskPack> list = task.get(BusyPhase.class).getTaskPackQueue();
                if(!list.isEmpty()&&list.contains(mission)){
                	logger.info(new StringBuilder("[").append(mission.getCaption()).append("]").append(" deny because BusyPhase Queue has the same one").toString());
                	return;
                }
                dp.queueTaskPack(new MissionTaskPack(dp, mission), QueueType.MAJOR);
            } else {
            	dp.queueTaskPack(new DirectedFocusTaskPack(dp, dp.getFocusedId(), true), QueueType.MAJOR);
            }
        } else {
        	dp.queueTaskPack(new DirectedFocusTaskPack(dp, dp.getFocusedId(), true), QueueType.MAJOR);
        }
	}

	private KeyListener keyListener = new KeyListener() {
		public void keyDown(KeyEvent keyEvent) {
            // Only these two key codes act. doClick(true) marks the press as Enter so that the
            // ButtonView rules apply.
            if (keyEvent.getKeyCode() == 13 || keyEvent.getKeyCode() == 108) {
				if (logger.isDebugEnabled()) {
					DomainPanel dp = getHost().getDomainPanel();
					logger.debug(new StringBuilder().append("enter click button [")
							.append(dp != null?dp.getFocusedId():"").append("]").toString());
				}
				doClick(true);
				 EventTriggerManager.getInstance().notify("CR", keyEvent, getHost());
			}
		}

		public void keyUp(KeyEvent keyEvent) {
		}
	};

	@Override
	public void activate() {
		// The listeners are kept in fields so that deactivate removes the same instances added
		// here.
		Widget w = getHost().getView().getControl();
		w.addListener(38, clickEventListener);
		w.addKeyListener(keyListener);
	}

	@Override
	public void deactivate() {
		Widget w = getHost().getView().getControl();
		w.removeListener(38, clickEventListener);
		w.removeKeyListener(keyListener);
	}

	@Override
	public String getRole() {
		return "button click role";
	}
}
