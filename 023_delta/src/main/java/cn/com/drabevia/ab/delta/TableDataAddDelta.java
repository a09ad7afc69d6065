/*
 * Inserts one row into a table held in the component map as a List of String arrays, creating the
 * list when absent; it never combines with other deltas.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TableDataAddDelta extends AbstractDelta {
    public TableDataAddDelta(String componentId, String key, int index,
            String[] rowData) {
        super(componentId, key);
        this.index = index;
        this.rowData = rowData;
    }

    public boolean canAssimilate(IDelta another) {
        return false;
    }

    public String getType() {
        return TableDataAddDeltaFactory.TYPE;
    }

    /**
     * Nests the row's own CSV inside a two-field CSV of index and row text, which
     * TableDataAddDeltaFactory splits in two steps.
     */
    public String getValueDescription() {
        return CsvUtil.stringArrayToCsv(new String[] {
                Integer.toString(index), CsvUtil.stringArrayToCsv(rowData) });
    }

    public void merge(Map componentData) {
        List tableData = (List) componentData.get(key);
        if (tableData == null) {
            tableData = new ArrayList();
            componentData.put(key, tableData);
        }
        if (index < 0) {
            // "在末尾添加"不是绝对语义
            tableData.add(rowData);
        } else {
            // An index above the current row count makes List.add throw IndexOutOfBoundsException;
            // an index equal to it appends.
            tableData.add(index, rowData);
        }
    }

    private String rowData[];
    private int index;
}
