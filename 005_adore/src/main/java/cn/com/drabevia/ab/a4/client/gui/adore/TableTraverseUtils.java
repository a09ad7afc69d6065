package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.table.FocusCell;
import cn.com.drabevia.adore.widget.table.Table;

/**
 * Focus moves between the cells of a table view: the next cell that can take the focus to the
 * right (tab, on to the following rows), to the left (shift-tab, back to the previous rows), up or
 * down in the same column. null when there is none.
 */
public class TableTraverseUtils {

	private static Table table(IController controller) {
		return (Table) controller.getView().getControl();
	}

	private static boolean focusable(Table table, int row, int col) {
		return row >= 0 && row < table.getRowCount() && col >= 0 && col < table.getColumnCount()
				&& table.iscellFocusable(row, col, false);
	}

	public static FocusCell calTabFocus(DomainPanel domainPanel, IController controller, int rowIndex, int colIndex) {
		Table table = table(controller);
		int cols = table.getColumnCount();
		int rows = table.getRowCount();
		if (cols == 0) {
			return null;
		}
		for (int i = Math.max(rowIndex, 0) * cols + colIndex + 1; i < rows * cols; i++) {
			if (focusable(table, i / cols, i % cols)) {
				return new FocusCell(i / cols, i % cols);
			}
		}
		return null;
	}

	public static FocusCell calSfTabFoucs(DomainPanel domainPanel, IController controller, int rowIndex, int colIndex) {
		Table table = table(controller);
		int cols = table.getColumnCount();
		if (cols == 0) {
			return null;
		}
		for (int i = rowIndex * cols + colIndex - 1; i >= 0; i--) {
			if (focusable(table, i / cols, i % cols)) {
				return new FocusCell(i / cols, i % cols);
			}
		}
		return null;
	}

	public static FocusCell calUpFocus(DomainPanel domainPanel, IController controller, int rowIndex, int colIndex) {
		Table table = table(controller);
		for (int row = rowIndex - 1; row >= 0; row--) {
			if (focusable(table, row, colIndex)) {
				return new FocusCell(row, colIndex);
			}
		}
		return null;
	}

	public static FocusCell calDownFocus(DomainPanel domainPanel, IController controller, int rowIndex, int colIndex) {
		Table table = table(controller);
		for (int row = rowIndex + 1; row < table.getRowCount(); row++) {
			if (focusable(table, row, colIndex)) {
				return new FocusCell(row, colIndex);
			}
		}
		return null;
	}

	/**
	 * The next cell in a direction: "up", "down", "left" or "right".
	 */
	public static FocusCell getTraverseFocusCell(DomainPanel domainPanel, IController controller, int rowIndex, int colIndex,
			String direct) {
		if ("up".equals(direct)) {
			return calUpFocus(domainPanel, controller, rowIndex, colIndex);
		} else if ("down".equals(direct)) {
			return calDownFocus(domainPanel, controller, rowIndex, colIndex);
		} else if ("left".equals(direct)) {
			return calSfTabFoucs(domainPanel, controller, rowIndex, colIndex);
		} else if ("right".equals(direct)) {
			return calTabFocus(domainPanel, controller, rowIndex, colIndex);
		}
		return null;
	}

	/**
	 * The first cell of a row that can take the focus.
	 */
	public static FocusCell findRowFirstFocusCell(Table table, int rowIndex) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			if (focusable(table, rowIndex, col)) {
				return new FocusCell(rowIndex, col);
			}
		}
		return null;
	}
}
