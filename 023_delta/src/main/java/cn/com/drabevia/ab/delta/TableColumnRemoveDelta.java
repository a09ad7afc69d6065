/*
 * Removes one column from every row of a table held in the component map as a List of String rows;
 * it never combines with other deltas.
 */
package cn.com.drabevia.ab.delta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TableColumnRemoveDelta extends AbstractDelta {
    public TableColumnRemoveDelta(String componentId, String key, int index) {
        super(componentId, key);
        this.index = index;
    }

    public boolean canAssimilate(IDelta another) {
        return false;
    }

    public String getType() {
        return TableColumnRemoveDeltaFactory.TYPE;
    }

    public String getValueDescription() {
        return Integer.toString(index);
    }

    public void merge(Map componentData) {
        // 获取原始的表格数据, 对所有行删除一列数据
        List tableData = (List) componentData.get(key);
        if (tableData == null) {
            tableData = new ArrayList();
            componentData.put(key, tableData);
        }
        for (int i = 0; i < tableData.size(); i++) {
            String oldRow[] = (String[]) tableData.get(i);
            // Empty rows and rows with no cell at index are left unchanged; a negative index
            // passes this check and is resolved below.
            if (oldRow.length == 0 || index >= oldRow.length) {
                // 没有足够的列数, 跳过
                continue;
            }
            // A negative index becomes the last column of the first row that reaches here and
            // stays so for later rows and later merges.
            if (index < 0) {
                index = oldRow.length - 1;
            }
            // Cells after index shift left by one: row [a,b,c] with index 1 becomes [a,c].
            String newRow[] = new String[oldRow.length - 1];
            int j = 0;
            for (; j < index; j++) {
                newRow[j] = oldRow[j];
            }
            for (; j < newRow.length; j++) {
                newRow[j] = oldRow[j + 1];
            }
            tableData.remove(i);
            tableData.add(i, newRow);
        }
    }

    private int index;
}
