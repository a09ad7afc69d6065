/*
 * Splits the value text into index and row text, then splits the row text again into cells; for
 * example index 0 with row cells a and b inserts [a,b] as the first row.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

public class TableDataAddDeltaFactory implements IDeltaFactory {
    public static final String TYPE = "table_data_add";

    public IDelta createDelta(String componentId, String key,
            String valueDescription) {
        String indexAndContent[] = CsvUtil.csvToStringArray(valueDescription);
        int index = Integer.parseInt(indexAndContent[0]);
        String rowData[] = CsvUtil.csvToStringArray(indexAndContent[1]);
        return new TableDataAddDelta(componentId, key, index, rowData);
    }
}
