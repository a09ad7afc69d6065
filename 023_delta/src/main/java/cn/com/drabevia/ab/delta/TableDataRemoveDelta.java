/*
 * Deletes one row, by index, from a table held in the component map as a List; it never combines
 * with other deltas.
 */
package cn.com.drabevia.ab.delta;

import java.util.List;
import java.util.Map;

public class TableDataRemoveDelta extends AbstractDelta {
    public TableDataRemoveDelta(String componentId, String key, int index) {
        super(componentId, key);
        this.index = index;
    }

    public String getValueDescription() {
        return Integer.toString(index);
    }

    public boolean canAssimilate(IDelta another) {
        // 谨慎起见, 不支持任何Table类型delta的合并
        return false;
    }

    public String getType() {
        return TableDataRemoveDeltaFactory.TYPE;
    }

    public void merge(Map componentData) {
        List tableData = (List) componentData.get(key);
        // Unlike the other table deltas, a missing table is not created, and a negative or
        // too-large index leaves the table unchanged.
        if (tableData == null) {
            return;
        }
        if (index < 0 || index >= tableData.size()) {
            return;
        }
        tableData.remove(index);
    }

    private int index;
}
