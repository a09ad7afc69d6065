/*
 * Rebuilds a TableRowDataDelta from the text its getValueDescription writes: the outer CSV gives
 * the index, and the second field is split again into the row cells.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

public class TableRowDataDeltaFactory implements IDeltaFactory {
	
	public static final String TYPE = "table_row_data_replace";

	public IDelta createDelta(String componentId, String key, String valueDescription) {
		String[] indexAndContent = CsvUtil.csvToStringArray(valueDescription);
		int index = Integer.parseInt(indexAndContent[0]);
		String[] rowData = CsvUtil.csvToStringArray(indexAndContent[1]);
		return new TableRowDataDelta(componentId, key, index, rowData);
	}
}
