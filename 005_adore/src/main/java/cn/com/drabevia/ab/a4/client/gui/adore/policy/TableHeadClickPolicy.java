/*
 * One listener is registered for event types 73 and 80 on the host control and dispatches by type.
 * Type 73 queues an OnHeadClick domain-panel mission on the MAJOR queue, carrying the clicked
 * column under "col" and, when present, the event's "data" string. Type 80 goes to handleDBClick.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Widget;

/**
 * 
 * 描述：表格列头点击监听策略
 * 
 * 类名：TableHeadClickPolicy　
 * 
 */
public class TableHeadClickPolicy extends AbstractPolicy {

	public String getRole() {
		return "table head click role";
	}

	private IEventListener listener = new IEventListener() {

		public void handleEvent(Event event) {
			if (event.getType() == 73) {
				handleClick(event);
			} else if (event.getType() == 80) {
				handleDBClick(event);
			}
		}
	};

	// -----实际的handler方法-----
	private void handleClick(Event event) {
		
		// "col" must be an Integer in the event because it is cast and unboxed directly, unlike
		// the String parsing in TableCellFocusPolicy.
		int colIndex = ((Integer) event.getValue("col")).intValue();
		String data = (String) event.getValue("data");
		
		DomainPanel domainPanel = getHost().getDomainPanel();
		IMission mission = createDomainPanelMission("OnHeadClick");
		mission.putArg("col", colIndex);
		// A null data value leaves the argument unset instead of storing null.
		if(data != null) mission.putArg("data", data);

		domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission),
				QueueType.MAJOR);
	}

	private void handleDBClick(Event event) {

	}

	@Override
	public void activate() {
		final Widget widget = getHost().getView().getControl();
		// Both types share this one listener object, so deactivate removes it under each type
		// separately.
		widget.addListener(73 , this.listener);
		widget.addListener(80 , this.listener);
	}

	@Override
	public void deactivate() {
		final Widget widget = getHost().getView().getControl();
		widget.removeListener(73, this.listener);
		widget.removeListener(80, this.listener);
	}

}
