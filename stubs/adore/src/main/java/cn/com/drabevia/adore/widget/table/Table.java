/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.table;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A table: its columns (TableColumn) and rows (TableItem) in order, the selected rows, the
 * focused cell and per-cell settings. Row listeners are told of added rows, reordering and
 * check-all.
 */
public class Table extends Container {
	private final List<TableColumn> columns = new ArrayList<TableColumn>();
	private final List<TableItem> items = new ArrayList<TableItem>();
	private final List<IAddRowListener> addRowListeners = new ArrayList<IAddRowListener>();
	private final List<ReorderListener> reorderListeners = new ArrayList<ReorderListener>();
	private final List<RefreshCheckColumnListener> refreshCheckColumnListeners = new ArrayList<RefreshCheckColumnListener>();
	private final Set<String> disabledCells = new HashSet<String>();
	private final Map<String, String> cellColors = new HashMap<String, String>();
	private final Map<String, String> cellPlaceHolders = new HashMap<String, String>();
	private final List<FocusCell> changePoints = new ArrayList<FocusCell>();
	private int[] selection = new int[0];
	private FocusCell focusCell;
	private int colIndex = -1;
	private int topIndex;
	private boolean focusChangeByTrade;
	private boolean sortable;
	private TableColumn rowNumCol;
	private FocusCell openSelect;

	public Table(Container parent, int style) {
		super(parent, style);
	}

	void addColumn(TableColumn column, int index) {
		columns.add(index < 0 || index > columns.size() ? columns.size() : index, column);
	}

	void addItem(TableItem item, int index) {
		items.add(index < 0 || index > items.size() ? items.size() : index, item);
	}

	@Override
	public void removeChild(Widget child) {
		super.removeChild(child);
		columns.remove(child);
		items.remove(child);
		if (child == rowNumCol) rowNumCol = null;
	}

	public TableColumn[] getTableColumn() {
		return columns.toArray(new TableColumn[0]);
	}

	public TableColumn getTableColumn(int index) {
		return columns.get(index);
	}

	public void removeTableColumn(TableColumn column) {
		column.dispose();
	}

	public int getColumnCount() {
		return columns.size();
	}

	public TableItem[] getItems() {
		return items.toArray(new TableItem[0]);
	}

	public TableItem getItem(int index) {
		return items.get(index);
	}

	public int getRowCount() {
		return items.size();
	}

	/** Removes every row, the selection and the focused cell. */
	public void clearAll() {
		for (TableItem item : getItems()) {
			item.dispose();
		}
		selection = new int[0];
		focusCell = null;
		disabledCells.clear();
		cellColors.clear();
		cellPlaceHolders.clear();
	}

	public String getContentAt(int row, int col) {
		return items.get(row).getText(col);
	}

	public void setContentAt(int col, int row, String text) {
		items.get(row).modifyText(col, text);
	}

	public int[] getSelectionIndices() {
		return selection.clone();
	}

	public int getSelectionIndex() {
		return selection.length == 0 ? -1 : selection[0];
	}

	public void setSelection(int[] indices) {
		selection = indices == null ? new int[0] : indices.clone();
	}

	public void clearSelection() {
		selection = new int[0];
	}

	/** Adds the item's row to the selection or takes it out; a null item clears the selection. */
	public void updateSelectionItem(TableItem item, boolean selected) {
		if (item == null) {
			clearSelection();
			return;
		}
		int row = items.indexOf(item);
		List<Integer> rows = new ArrayList<Integer>();
		for (int r : selection) {
			if (r != row) rows.add(r);
		}
		if (selected) rows.add(row);
		selection = new int[rows.size()];
		for (int i = 0; i < selection.length; i++) selection[i] = rows.get(i);
	}

	/** Selects the row and focuses the cell. */
	public void setCellSelection(int row, int col) {
		selection = new int[] { row };
		setFocusCell(row, col);
	}

	public FocusCell getFocusCell() {
		return focusCell;
	}

	public void setFocusCell(int row, int col) {
		focusCell = new FocusCell(row, col);
		colIndex = col;
	}

	public void clearFocusCell() {
		focusCell = null;
	}

	public int getColIndex() {
		return colIndex;
	}

	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}

	public boolean isFocusChangeByTrade() {
		return focusChangeByTrade;
	}

	public void setFocusChangeByTrade(boolean focusChangeByTrade) {
		this.focusChangeByTrade = focusChangeByTrade;
	}

	private static String cell(int row, int col) {
		return row + "," + col;
	}

	public boolean isCellEnabled(int row, int col) {
		return columns.get(col).getEnabled() && !disabledCells.contains(cell(row, col));
	}

	public void setCellEnabled(int row, int col, boolean enabled) {
		if (enabled) {
			disabledCells.remove(cell(row, col));
		} else {
			disabledCells.add(cell(row, col));
		}
	}

	/** A cell takes the focus when it exists, its column is visible and it is enabled; checkEditable also asks for an editable column. */
	public boolean iscellFocusable(int row, int col, boolean checkEditable) {
		if (row < 0 || row >= items.size() || col < 0 || col >= columns.size()) return false;
		TableColumn column = columns.get(col);
		return column.getVisible() && isCellEnabled(row, col) && (!checkEditable || column.isEditabled());
	}

	/** True when some visible, enabled column is editable. */
	public boolean isTableEditable() {
		for (TableColumn column : columns) {
			if (column.getVisible() && column.getEnabled() && column.isEditabled()) return true;
		}
		return false;
	}

	/** Sets a column's enabled state; false when the column does not exist. */
	public boolean setColumnEnabled(int col, boolean enabled) {
		if (col < 0 || col >= columns.size()) return false;
		columns.get(col).setEnabled(enabled);
		return true;
	}

	/** Sets a column's editable state; false when the column does not exist. */
	public boolean setColumnEditabled(int col, boolean editable) {
		if (col < 0 || col >= columns.size()) return false;
		columns.get(col).setEditabled(editable);
		return true;
	}

	public void setColumnTitle(int col, String title) {
		columns.get(col).setText(title);
	}

	public void setColumnWidth(int col, int width) {
		columns.get(col).setWidth(width);
	}

	public String[] getComboItems(int col) {
		return columns.get(col).getOptions();
	}

	public void setComboItems(int col, String[] items) {
		columns.get(col).setComboOptions(items);
	}

	public void setCellColor(int row, int col, String color) {
		cellColors.put(cell(row, col), color);
	}

	public void setCellPlaceHolder(int row, int col, String placeHolder) {
		cellPlaceHolders.put(cell(row, col), placeHolder);
	}

	/** Flips a check cell: "1"/"0" or "true"/"false". */
	public void setCheckValue(int row, int col) {
		String value = getContentAt(row, col);
		String flipped;
		if ("1".equals(value) || "0".equals(value)) {
			flipped = "1".equals(value) ? "0" : "1";
		} else {
			flipped = "true".equals(value) ? "false" : "true";
		}
		setContentAt(col, row, flipped);
	}

	/** Check-all: every enabled cell of the column gets the value, then the listeners are told. */
	public void refreshColumnCheckValue(int col, String check) {
		for (int row = 0; row < items.size(); row++) {
			if (isCellEnabled(row, col)) setContentAt(col, row, check);
		}
		for (RefreshCheckColumnListener l : new ArrayList<RefreshCheckColumnListener>(refreshCheckColumnListeners)) {
			l.refreshCheckColumn(col, check);
		}
	}

	public void addRefreshCheckColumnListener(RefreshCheckColumnListener listener) {
		refreshCheckColumnListeners.add(listener);
	}

	public void addReorderListener(ReorderListener listener) {
		reorderListeners.add(listener);
	}

	public void addAddRowListener(IAddRowListener listener) {
		addRowListeners.add(listener);
	}

	/** Asks the listeners for a new row. */
	public void triggerAddRowListener() {
		for (IAddRowListener l : new ArrayList<IAddRowListener>(addRowListeners)) {
			l.addRow();
		}
	}

	public boolean isSortable() {
		return sortable;
	}

	/**
	 * Sorts the rows by a column: numbers for the "number"/"amount" types, text otherwise; order 1
	 * ascending, 0 descending, -1 flips the column's last order (ascending first). The reorder
	 * listeners get the old row positions in their new order.
	 */
	public void sortByColIndex(final int col, String dataType, int order) {
		final boolean numeric = "number".equals(dataType) || "amount".equals(dataType);
		Integer last = (Integer) state.get("sortOrder:" + col);
		final boolean ascending = order == -1 ? (last == null || last == 0) : order == 1;
		state.put("sortOrder:" + col, ascending ? 1 : 0);
		Integer[] order0 = new Integer[items.size()];
		for (int i = 0; i < order0.length; i++) order0[i] = i;
		final List<TableItem> before = new ArrayList<TableItem>(items);
		Arrays.sort(order0, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				int c = compareCells(before.get(a).getText(col), before.get(b).getText(col), numeric);
				return ascending ? c : -c;
			}
		});
		int[] reorder = new int[order0.length];
		items.clear();
		for (int i = 0; i < order0.length; i++) {
			reorder[i] = order0[i];
			items.add(before.get(order0[i]));
		}
		for (ReorderListener l : new ArrayList<ReorderListener>(reorderListeners)) {
			l.handleReorder(reorder);
		}
	}

	private static int compareCells(String a, String b, boolean numeric) {
		String x = a == null ? "" : a;
		String y = b == null ? "" : b;
		if (numeric) {
			try {
				return new BigDecimal(x.replace(",", "")).compareTo(new BigDecimal(y.replace(",", "")));
			} catch (NumberFormatException e) {
				// not numbers: compared as text
			}
		}
		return x.compareTo(y);
	}

	public boolean isTreeTable() {
		for (TableItem item : items) {
			if (item.getNodeId() != null) return true;
		}
		return false;
	}

	public void addChangePoint(int row, int col) {
		changePoints.add(new FocusCell(row, col));
	}

	/** Opens the drop-down of a combo cell. */
	public void openSelect(int row, int col) {
		openSelect = new FocusCell(row, col);
	}

	public void scrollTo(int row, int col) {
		topIndex = Math.max(0, Math.min(row, items.size() - 1));
	}

	public void scrollPageDown() {
		scrollTo(topIndex + state.get("pageSize", 10), 0);
	}

	public void scrollPageUp() {
		scrollTo(topIndex - state.get("pageSize", 10), 0);
	}

	public void beginBatch() {
		setBatch(true);
	}

	public void endBatch() {
		flush();
	}

	public void layoutAndExecJs() {
		layout();
	}

	public void setRowNumCol(TableColumn rowNumCol) {
		this.rowNumCol = rowNumCol;
	}

	public void setAddRowNum(boolean addRowNum) {
		state.put("addRowNum", addRowNum);
	}

	public void setAddRowNumberFlag(Boolean addRowNumberFlag) {
		state.put("addRowNumberFlag", addRowNumberFlag);
	}

	public void setShowHead(Boolean showHead) {
		state.put("showHead", showHead);
	}

	public void setSortable(Boolean sortable) {
		this.sortable = Boolean.TRUE.equals(sortable);
	}

	public void setTableCopiable(boolean tableCopiable) {
		state.put("tableCopiable", tableCopiable);
	}

	public void setIsTelescopic(Boolean telescopic) {
		state.put("telescopic", telescopic);
	}

	public void setItemRightClickPriMenus(String menus) {
		state.put("itemRightClickPriMenus", menus);
	}
}
