/*
 * Tells single, double and right clicks apart on the host control and, for each, queues a
 * MissionTaskPack on the MAJOR queue with the matching domain-panel mission: OnClick,
 * OnDoubleClick or OnRightClick. A Boolean stored on the control under ROLE_CLICK marks a pending
 * first click. activate sets it to false before adding the mouse listener, so the first mouse-up
 * always takes the pending branch.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.MouseEvent;
import cn.com.drabevia.adore.event.MouseListener;

public class ImageClickPolicy extends AbstractPolicy {

    private MouseListener mouseListener = new MouseListener() {
        public void mouseUp(MouseEvent e) {
            
            // For button 0 or 1, a mouse-up with no pending click sets the flag and schedules a
            // check after 500. A second mouse-up before that check clears the flag and fires
            // OnDoubleClick, so the check then sees false and does nothing. Example: ups at 0 and
            // 200 give one OnDoubleClick, while a single up gives OnClick when the timer runs.
            if (e.getButton() == 0 || e.getButton() == 1) {
                Boolean isClick = (Boolean)getHost().getView().getControl().getData(ROLE_CLICK);
                if (isClick) {
                    getHost().getView().getControl().setData(ROLE_CLICK, new Boolean(false));
                    onDoubleClick();
                } else {
                    getHost().getView().getControl().setData(ROLE_CLICK, new Boolean(true));
                    //双击图标超时
                    AdoreDisplay.getDefault().timerExec(500, new Runnable() {
                        public void run() {
                            Boolean isClick = (Boolean)getHost().getView().getControl().getData(ROLE_CLICK);
                            if (isClick) {
                                getHost().getView().getControl().setData(ROLE_CLICK, new Boolean(false));
                                onClick();
                            }
                        }
                    });
                }
            }
        }

        // Right click is taken on mouse-down with button 3 and leaves the pending-click flag
        // untouched.
        public void mouseDown(MouseEvent e) {
            if(e.getButton() == 3) ImageClickPolicy.this.onRightClick();
        }
    };

    /**
     * The three handlers differ only in the mission name passed to createDomainPanelMission.
     */
    private void onClick() {

        DomainPanel domainPanel = getHost().getDomainPanel();
        IMission mission = createDomainPanelMission("OnClick");
        domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission),
                QueueType.MAJOR);
    }

    private void onRightClick() {

        DomainPanel domainPanel = getHost().getDomainPanel();
        IMission mission = createDomainPanelMission("OnRightClick");
        domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission),
                QueueType.MAJOR);
    }

    private void onDoubleClick() {

        DomainPanel domainPanel = getHost().getDomainPanel();
        IMission mission = createDomainPanelMission("OnDoubleClick");
        domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission),
                QueueType.MAJOR);
    }

    public void activate() {
        getHost().getView().getControl().setData(ROLE_CLICK, new Boolean(false));
        getHost().getView().getControl().addMouseListener(mouseListener);
    }

    public void deactivate() {

        getHost().getView().getControl().removeMouseListener(mouseListener);
    }

    public String getRole() {

        return ROLE_CLICK;
    }
}
