/*
 * Replaces the cells of one existing row in a table stored under the delta's key as a list of
 * String[] rows. It serializes itself as a two-field CSV: the row index, then the row cells joined
 * as a nested CSV.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 *组件表格替换行数据
 * 组件：table
 * 类型：table_row_data_replace
 */
public class TableRowDataDelta extends AbstractDelta {

	private String[] rowData;
	private int index;

	public TableRowDataDelta(String componentId, String key, int index, String[] rowData) {
		super(componentId, key);
		this.index = index;
		this.rowData = rowData;
	}

	public boolean canAssimilate(IDelta another) {
		return false;
	}

	@Override
	public String getType() {
		return TableRowDataDeltaFactory.TYPE;
	}

	public String getValueDescription() {
		return CsvUtil.stringArrayToCsv(new String[] { Integer.toString(index), CsvUtil.stringArrayToCsv(rowData) });
	}

	@Override
	public void merge(Map componentData) {
		List tableData = (List) componentData.get(key);
		if (tableData == null) {
			tableData = new ArrayList();
			componentData.put(key, tableData);
		}
		// An index outside the current rows is ignored rather than appended, but an absent table
		// is still stored as an empty list first.
		if (index < 0 || index >= tableData.size()) {
			return;
		}
		String[] rowData = (String[]) tableData.get(index);
		// A stored row shorter than the incoming one is copied into an array of the incoming
		// length and put back into the list. For example, a stored row of 2 cells and an incoming
		// row of 3 give a new array of 3, and the copy below fills all 3 cells.
		if (rowData.length < this.rowData.length) {
			String[] grown = new String[this.rowData.length];
			System.arraycopy(rowData, 0, grown, 0, rowData.length);
			rowData = grown;
			tableData.set(index, rowData);
		}
		// Copies into the existing row, grown first when needed, so a shorter rowData leaves the
		// trailing cells untouched.
		System.arraycopy(this.rowData, 0, rowData, 0, this.rowData.length);
		return;
	}

}
