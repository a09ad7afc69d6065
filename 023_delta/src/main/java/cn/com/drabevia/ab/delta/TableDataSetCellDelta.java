/*
 * Sets one cell of a table held in the component map as a List of String rows, writing into the
 * existing row array, and encodes row, column and content as a three-field CSV.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TableDataSetCellDelta extends AbstractDelta {
    public TableDataSetCellDelta(String componentId, String key, int rowIndex,
            int columnIndex, String cellContent) {
        super(componentId, key);
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.cellContent = cellContent;
    }

    public boolean canAssimilate(IDelta another) {
        if (!isCompatible(another))
            return false;

        // 对同一单元格的两次数据替换可以合并, 其它情况暂时不合并
        TableDataSetCellDelta _another = (TableDataSetCellDelta) another;
        if (rowIndex != _another.rowIndex || columnIndex != _another.columnIndex) {
            return false;
        }
        return true;
    }

    public String getType() {
        return TableDataSetCellDeltaFactory.TYPE;
    }

    public String getValueDescription() {
        return CsvUtil.stringArrayToCsv(new String[] {
                Integer.toString(rowIndex), Integer.toString(columnIndex),
                cellContent });
    }

    public void merge(Map componentData) {
        // 获取原始的表格数据, 对指定的单元格重新赋值
        List tableData = (List) componentData.get(key);
        // An absent table is created empty so later deltas find it, but the cell cannot exist yet,
        // so nothing is written.
        if (tableData == null) {
            // 没有原始数据, 创建一个
            tableData = new ArrayList();
            componentData.put(key, tableData);
            // 但是因为没有原始数据, 所以该单元格不可能存在, 直接放弃更新
            return;
        }
        // Out-of-range row or column indexes, including negatives, are ignored rather than growing
        // the table.
        if (rowIndex < 0 || rowIndex >= tableData.size()) {
            // 数组越界, 跳过
            return;
        }

        String rowData[] = (String[]) tableData.get(rowIndex);
        if (columnIndex < 0 || columnIndex >= rowData.length) {
            // 数组越界, 跳过
            return;
        }
        // The row array is changed in place, so any other holder of the same array sees the new
        // content.
        rowData[columnIndex] = cellContent;
    }

    private int rowIndex;
    private int columnIndex;
    private String cellContent;
}
