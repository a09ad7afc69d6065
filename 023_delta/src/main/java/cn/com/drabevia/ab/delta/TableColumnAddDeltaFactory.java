/*
 * Reads the value text as the CSV pair index, fillData, so "2,x" inserts column 2 filled with x; a
 * missing second field or a non-numeric index throws.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

public class TableColumnAddDeltaFactory implements IDeltaFactory {
    public static final String TYPE = "table_column_add";

    public IDelta createDelta(String componentId, String key,
            String valueDescription) {
        String indexAndFillData[] = CsvUtil.csvToStringArray(valueDescription);
        int index = Integer.parseInt(indexAndFillData[0]);
        String fillData = indexAndFillData[1];
        return new TableColumnAddDelta(componentId, key, index, fillData);
    }
}
