/*
 * Reverses TableDataInitDelta.getValueDescription by splitting the value text into row strings and
 * each row string into cells, keeping row order in a new ArrayList; rows may differ in length.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.ArrayList;
import java.util.List;

public class TableDataInitDeltaFactory implements IDeltaFactory {
    public static final String TYPE = "table_data_init";

    public IDelta createDelta(String componentId, String key,
            String valueDescription) {
        String rowsCsvArray[] = CsvUtil.csvToStringArray(valueDescription);
        List data = new ArrayList();
        for (int i = 0; i < rowsCsvArray.length; i++) {
            data.add(CsvUtil.csvToStringArray(rowsCsvArray[i]));
        }
        return new TableDataInitDelta(componentId, key, data);
    }
}
