/*
 * Handles cell focus events of type 57 on the host table. It parses the row and column, sets the
 * table's column index and focus cell, and queues a TableCellFocusTaskPack carrying the previous
 * and new focus cells on the MAJOR queue. An event that repeats the current cell returns early.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.task.TableCellFocusTaskPack;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.table.FocusCell;
import cn.com.drabevia.adore.widget.table.Table;

public class TableCellFocusPolicy extends AbstractPolicy {

	@Override
	public String getRole() {
		return "table cell focus";
	}

	private static int num = 0;

	private IEventListener cellFocusListener = new IEventListener() {
		public void handleEvent(Event event) {
			
			// "col" and "row" arrive as Strings and are parsed, so a non-numeric value throws
			// NumberFormatException.
			int colIndex = Integer.parseInt((String) event.getValue("col"));
			int rowIndex = Integer.parseInt((String) event.getValue("row"));

			Table table = (Table) event.getSource();
			// The column index is set before the same-cell check, so it is updated even when the
			// event repeats the current cell.
			table.setColIndex(colIndex);
			
			FocusCell focusedCell = table.getFocusCell();
			String focusedId = getHost().getDomainPanel().getFocusedId();
			if (focusedCell != null) {
				if (focusedCell.getRowIndex() == rowIndex
						&& focusedCell.getColIndex() == colIndex ){
					return;
				}
			} 
			table.setFocusCell(rowIndex, colIndex);
			
			// Only the first focus cell also selects its row. For example, a first event at row 2,
			// column 1 selects row 2, while a later move to row 4 changes only the focus cell.
			if(focusedCell == null){
				table.setSelection(new int[]{rowIndex});
			}

			
			DomainPanel domainPanel = getHost().getDomainPanel();
			//当focusedCell为空时，需要判断focusedId是否为自己，防止在autoFire的情况下动态选中focusCell
			if(focusedCell != null || getHost().getId().equals(focusedId)){
				String id = getHost().getId();
				domainPanel.queueTaskPack(new TableCellFocusTaskPack(domainPanel, id,focusedCell,table.getFocusCell()), QueueType.MAJOR);
			}
		}
	};

	@Override
	public void activate() {
		getHost().getView().getControl().addListener(57, cellFocusListener);
	}

	@Override
	public void deactivate() {
		getHost().getView().getControl().removeListener(57, cellFocusListener);
	}
	
	

}
