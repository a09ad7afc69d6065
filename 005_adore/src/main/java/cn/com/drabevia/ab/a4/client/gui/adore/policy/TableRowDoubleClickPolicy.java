/*
 * Handles double clicks (type 50) on the host view's control by queuing a MAJOR mission:
 * OnHeadDoubleClick when the event marks a header, otherwise OnBodyDoubleClick with a row and
 * column. For body double clicks the table's current selection is first written to the host model
 * under selectedRowIndexes. activate and deactivate add and remove the one listener.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.table.Table;

/**
 * 表格双击策略
 */
public class TableRowDoubleClickPolicy extends AbstractPolicy {
	@Override
	public String getRole() {
		return "selection role double click";
	}
	

	private IEventListener listener = new IEventListener() {

		@Override
		public void handleEvent(Event event) {
			// A missing header flag, or false, takes the body path.
			if(event.getValue("header") != null && ((Boolean) event.getValue("header")).booleanValue()){
				// 表头双击
				onHeadDoubleClick();
			} else {
				Table t = (Table) event.getSource();
				// The row comes from the current selection rather than the event; an empty
				// selection sends the row as -1.
				int[] indexs = t.getSelectionIndices();
				getHost().getModel().setValue("selectedRowIndexes", indexs);
				// A missing col becomes -1; with selection [4, 7] and col 2, the mission gets row
				// 4, col 2.
				Integer col = (Integer) event.getValue("col");
				if (col == null) {
					col = -1;
				}
				onBodyDoubleClick(indexs != null && indexs.length > 0 ? indexs[0] : -1, col.intValue());
			}
		}
	};

	private void onBodyDoubleClick(int row, int col) {
		DomainPanel domainPanel = getHost().getDomainPanel();
		IMission mission = createDomainPanelMission("OnBodyDoubleClick");
		mission.putArg("row", row).putArg("col", col);
		domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
	}

	private void onHeadDoubleClick() {
		DomainPanel domainPanel = getHost().getDomainPanel();
		IMission mission = createDomainPanelMission("OnHeadDoubleClick");
		domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
	}

	@Override
	public void activate() {
		getHost().getView().getControl().addListener(50, listener);

	}

	@Override
	public void deactivate() {
		getHost().getView().getControl().removeListener(50, listener);

	}
}
