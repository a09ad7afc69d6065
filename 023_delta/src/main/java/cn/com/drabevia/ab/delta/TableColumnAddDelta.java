/*
 * Inserts a column into a table held in the component map as a List of String rows, filling each
 * row's new cell with fillData; it never combines with other deltas.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TableColumnAddDelta extends AbstractDelta {
    public TableColumnAddDelta(String componentId, String key, int index,
            String fillData) {
        super(componentId, key);
        this.index = index;
        this.fillData = fillData;
    }

    public boolean canAssimilate(IDelta another) {
        return false;
    }

    public String getType() {
        return TableColumnAddDeltaFactory.TYPE;
    }

    public String getValueDescription() {
        return CsvUtil.stringArrayToCsv(new String[] { Integer.toString(index),
                fillData });
    }

    public void merge(Map componentData) {
        // 获取原始的表格数据, 对所有行插入一列空单元格
        List tableData = (List) componentData.get(key);
        if (tableData == null) {
            tableData = new ArrayList();
            componentData.put(key, tableData);
        }
        for (int i = 0; i < tableData.size(); i++) {
            // 构造一个新行
            String oldRow[] = (String[]) tableData.remove(i);
            // A negative index becomes the first row's length, meaning append; the field keeps
            // that value for all later rows and later merges.
            if (index < 0) {
                index = oldRow.length;
            }
            // Rows shorter than index are padded: for row [a,b] and index 4 the new row has 5
            // cells [a,b,F,F,F], while for [a,b,c] and index 1 it becomes [a,F,b,c].
            String newRow[] = new String[Math.max(index, oldRow.length) + 1];

            // 把旧的内容copy到新行
            int j = 0;
            for (; j < oldRow.length && j < index; j++) {
                newRow[j] = oldRow[j];
            }
            for (; j < index + 1; j++) {
                newRow[j] = fillData;
            }
            for (; j < newRow.length; j++) {
                newRow[j] = oldRow[j - 1];
            }
            tableData.add(i, newRow);
        }
    }

    private int index;
    private String fillData;
}
