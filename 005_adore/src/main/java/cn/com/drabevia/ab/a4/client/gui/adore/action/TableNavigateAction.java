/*
 * Handles navigation keys inside a table view by moving the focused cell rather than leaving the
 * table. run reads the table's current row and column. CR or the right arrow then act on the cell
 * or move right, the left arrows move back, and up and down move vertically. Each move asks
 * TableTraverseUtils for a target cell and passes it to setFocus, which updates the table and
 * queues a cell focus task on the panel. When CR finds no cell to the right, addRow may add a row
 * if a preference allows it.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.action;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.TableTraverseUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.task.TableCellFocusTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TableView;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.table.FocusCell;
import cn.com.drabevia.adore.widget.table.Table;
import cn.com.drabevia.adore.widget.table.TableColumn;

import java.util.List;

public class TableNavigateAction extends NavigateAction {
	/**
	 * Set at the start of each key branch in run and cleared in its finally block; the private
	 * helpers read it, so they work only during a run call.
	 */
	private Table table;
	private int columnCount;
	private int rowCount;

	@Override
	public boolean run(GuiView host, DomainPanel domainPanel, IController currentController, List<String> keyStrokes,
			Event evt) {
		// For non-table views run returns false and does not fall back to the inherited
		// control-to-control navigation.
		if (!(currentController.getView() instanceof TableView)) {
			return false;
		}
		try {
			// This branch and the left-arrow branch both always return, so up and down are
			// examined only when neither matched; a list holding CR and ARROW_DOWN is treated as
			// CR.
			if (keyStrokes.contains("CR") || keyStrokes.contains("ARROW_RIGHT")) {
				table = (Table) currentController.getView().getControl();
				int colIndex = table.getColIndex();
				int selectionIndex = table.getSelectionIndex();
				columnCount = table.getColumnCount();
				rowCount = table.getRowCount();
				if ("button".equals(determineCellType(colIndex))) {
					// CR on a button cell is consumed without moving, while ARROW_RIGHT on it
					// still moves right.
					if (keyStrokes.contains("CR")) {
						return true;
					}
				}
				if (keyStrokes.contains("CR")) {
					if ("check".equals(determineCellType(colIndex))) {
						// CR toggles a check cell, or opens a combo cell's selection, in place
						// instead of moving.
						table.setCheckValue(selectionIndex, colIndex);
						return true;
					}
					if ("combo".equals(determineCellType(colIndex))) {
						table.openSelect(selectionIndex, colIndex);
						return true;
					}
				}
				boolean result = setTabFocus(domainPanel, currentController, selectionIndex, colIndex);
				// With no cell to the right, CR may add a row; ARROW_RIGHT is still consumed even
				// though focus stays put.
				if (!result && keyStrokes.contains("CR")) {
					return addRow(domainPanel, currentController, selectionIndex, colIndex);
				}
				return true;

			} else if (keyStrokes.contains("SHIFT+ARROW_LEFT") || keyStrokes.contains("ARROW_LEFT")) {
				table = (Table) currentController.getView().getControl();
				int colIndex = table.getColIndex();
				int selectionIndex = table.getSelectionIndex();
				columnCount = table.getColumnCount();
				rowCount = table.getRowCount();
				// -1 means no row is selected, so left movement is left unhandled.
				if (selectionIndex == -1) {
					return false;
				}
				return setSfTabFoucs(domainPanel, currentController, selectionIndex, colIndex);

			}

			if (keyStrokes.contains("ARROW_DOWN")) {
				table = (Table) currentController.getView().getControl();
				int colIndex = table.getColIndex();
				int selectionIndex = table.getSelectionIndex();
				columnCount = table.getColumnCount();
				rowCount = table.getRowCount();
				// ARROW_DOWN on a combo cell opens its selection rather than moving down.
				if ("combo".equals(determineCellType(colIndex))) {
					table.openSelect(selectionIndex, colIndex);
					return true;
				}
				return setDownFocus(domainPanel, currentController, selectionIndex, colIndex);

			} else if (keyStrokes.contains("ARROW_UP")) {
				table = (Table) currentController.getView().getControl();
				int colIndex = table.getColIndex();
				int selectionIndex = table.getSelectionIndex();
				columnCount = table.getColumnCount();
				rowCount = table.getRowCount();
				return setUpFocus(domainPanel, currentController, selectionIndex, colIndex);
			}
			return false;

		} finally {
			table = null;
		}
	}

	private String determineCellType(int colIndex) {
		TableColumn[] tableColumn = table.getTableColumn();
		String cellType = tableColumn[colIndex].getCellType();
		return cellType.toString();
	}

	private boolean setUpFocus(DomainPanel domainPanel, IController controller, int rowIndex, int colIndex) {
		FocusCell newFocusCell = TableTraverseUtils.calUpFocus(domainPanel, controller, rowIndex, colIndex);
		if (newFocusCell == null)
			return false;
		// Each move helper returns true whenever a target cell was computed, even if setFocus then
		// changes nothing.
		setFocus(domainPanel, controller, newFocusCell.getRowIndex(), newFocusCell.getColIndex(), "up");
		return true;
	}

	private void setFocus(DomainPanel domainPanel, IController controller, int rowIndex, int colIndex, String direct) {
		FocusCell focusedCell = table.getFocusCell();
		String focusedId = domainPanel.getFocusedId();
		// No task is queued when the target is already the focused cell.
		if (focusedCell != null && focusedCell.getRowIndex() == rowIndex && focusedCell.getColIndex() == colIndex) {
			return;
		}
		// Also does nothing when the table has no focus cell, when this controller is not the
		// panel's focused control, or when the target fails needTriggerFocusTask.
		if (focusedCell == null || !controller.getId().equals(focusedId)
				|| !needTriggerFocusTask(rowIndex, colIndex)) {
			return;
		}

		table.setFocusCell(rowIndex, colIndex);
		String id = domainPanel.getId();
		// The task carries the panel's id rather than the controller's, plus the previous cell,
		// the new cell and the direction name.
		domainPanel.queueTaskPack(
				new TableCellFocusTaskPack(domainPanel, id, focusedCell, new FocusCell(rowIndex, colIndex), direct),
				QueueType.MAJOR);
	}

	private boolean setDownFocus(DomainPanel domainPanel, IController controller, int rowIndex, int colIndex) {
		FocusCell newFocusCell = TableTraverseUtils.calDownFocus(domainPanel, controller, rowIndex, colIndex);
		if (newFocusCell == null)
			return false;
		setFocus(domainPanel, controller, newFocusCell.getRowIndex(), newFocusCell.getColIndex(), "down");
		return true;
	}

	private boolean setSfTabFoucs(DomainPanel domainPanel, IController controller, int rowIndex, int colIndex) {
		FocusCell newFocusCell = TableTraverseUtils.calSfTabFoucs(domainPanel, controller, rowIndex, colIndex);
		if (newFocusCell == null)
			return false;
		setFocus(domainPanel, controller, newFocusCell.getRowIndex(), newFocusCell.getColIndex(), "left");
		return true;
	}

	private boolean setTabFocus(DomainPanel domainPanel, IController controller, int rowIndex, int colIndex) {
		FocusCell newFocusCell = TableTraverseUtils.calTabFocus(domainPanel, controller, rowIndex, colIndex);
		if (newFocusCell == null)
			return false;
		setFocus(domainPanel, controller, newFocusCell.getRowIndex(), newFocusCell.getColIndex(), "right");
		return true;
	}

	private boolean needTriggerFocusTask(int rowIndex, int colIndex) {
		// Example: with 5 rows, a row of 5 or -1 gives false; only the six listed cell types pass,
		// and "null" there is the text null, not a missing type.
		if (rowIndex >= 0 && rowIndex < table.getRowCount()) {
			if (colIndex >= 0 && colIndex < table.getColumnCount()) {
				TableColumn column = table.getTableColumn(colIndex);
				String type = column.getCellType();
				if ("button".equals(type) || "check".equals(type) || "combo".equals(type) || "date".equals(type)
						|| "text".equals(type) || "null".equals(type)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private boolean addRow(DomainPanel domainPanel, IController controller, int rowIndex, int colIndex) {
		boolean lastRowEnterAddRow = PreferencesServiceFactory.getService().getBoolean(
				"cn.com.drabevia.ab.a4.client.gui.adore.table", "lastRowEnterAddRow", false);
		// Off by default; with it off, or with a read-only table, CR at the end is left unhandled.
		if (!lastRowEnterAddRow) {
			return false;
		}
		if (!table.isTableEditable()) {
			return false;
		}
		// The add-row listener runs first, so every target below is computed after it.
		table.triggerAddRowListener();
		FocusCell newFocusCell = null;
		// With no selected row, focus goes to cell (0,0) if it is focusable, otherwise to the tab
		// target from (0,0); the row and cell selection follow, and the queued task has no
		// previous cell.
		if (rowIndex == -1) {
			if (table.iscellFocusable(0, 0, false)) {
				newFocusCell = new FocusCell(0, 0);
			} else {
				newFocusCell = TableTraverseUtils.calTabFocus(domainPanel, controller, 0, 0);
			}
			table.setFocusCell(newFocusCell.getRowIndex(), newFocusCell.getColIndex());
			table.setSelection(new int[] { newFocusCell.getRowIndex() });
			table.setCellSelection(newFocusCell.getRowIndex(), newFocusCell.getColIndex());
			domainPanel.queueTaskPack(new TableCellFocusTaskPack(domainPanel, domainPanel.getId(), null, newFocusCell),
					QueueType.MAJOR);
			return true;
		} else {
			// Otherwise the tab target is recomputed from the current cell after the listener ran;
			// if it is still null, run gets false.
			newFocusCell = TableTraverseUtils.calTabFocus(domainPanel, controller, rowIndex, colIndex);
			if (newFocusCell == null)
				return false;
			setFocus(domainPanel, controller, newFocusCell.getRowIndex(), newFocusCell.getColIndex(), "right");
			return true;
		}

	}
}
