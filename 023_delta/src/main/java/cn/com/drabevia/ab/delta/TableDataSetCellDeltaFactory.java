/*
 * Reads the value text as the CSV fields row, column, content, so "1,2,x" sets row 1, column 2 to
 * x; fewer than three fields or a non-numeric index throws.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

public class TableDataSetCellDeltaFactory implements IDeltaFactory {
    public static final String TYPE = "table_data_set_cell";

    public IDelta createDelta(String componentId, String key,
            String valueDescription) {
        String segs[] = CsvUtil.csvToStringArray(valueDescription);
        int rowIndex = Integer.parseInt(segs[0]);
        int columnIndex = Integer.parseInt(segs[1]);
        String cellContent = segs[2];
        return new TableDataSetCellDelta(componentId, key, rowIndex,
                columnIndex, cellContent);
    }
}
