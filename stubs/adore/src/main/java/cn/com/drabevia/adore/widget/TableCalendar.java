/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Arrays;
import java.util.List;

public class TableCalendar extends Widget {
	public TableCalendar(Container parent, int style) {
		super(parent, style);
	}

	public void clear() {
		state.clearLists();
	}

	public void mergeCell(int startRow, int endRow, int col) {
		state.put("mergeCell", Arrays.asList(startRow, endRow, col));
	}

	public void setCellColor(int row, int col, String color) {
		state.put("cellColor:" + row + "," + col, color);
	}

	public void setCellDblClick(int row, int col, boolean enabled) {
		state.put("cellDblClick:" + row + "," + col, enabled);
	}

	public void setCellEnabled(int row, int col, boolean enabled) {
		state.put("cellEnabled:" + row + "," + col, enabled);
	}

	public void setRowColor(int row, String color) {
		state.put("rowColor:" + row, color);
	}

	public void setRowEnabled(int row, boolean enabled) {
		state.put("rowEnabled:" + row, enabled);
	}

	public void setTBodyCellContent(int row, int col, String content) {
		state.put("tBodyCellContent:" + row + "," + col, content);
	}

	public void setTBodyEnabled(boolean enabled) {
		state.put("tBodyEnabled", enabled);
	}

	public void setThContent(List<String> content) {
		state.put("thContent", content);
	}

	public void setTheadCellContent(int number1, int i, String d) {
		state.put("theadCellContent:" + number1 + "," + i, d);
	}

	public void setTheadDate(List<String> weekdays) {
		state.put("theadDate", weekdays);
	}
}
