/*
 * Replaces a table's whole row list in the component map, storing the List of String arrays itself
 * rather than a copy, and encodes it as CSV of per-row CSV strings.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Table类型组件, 由于删除行意味着后续所有行对应生成删除增量, 故只支持全局重新设置数据类型的增量来代替之
 */
public class TableDataInitDelta extends AbstractDelta {
    public TableDataInitDelta(String componentId, String key, List data) {
        super(componentId, key);
        this.data = data;
    }

    /**
     * Each row becomes one CSV string and each of those strings becomes one field of the outer
     * CSV, so two rows [a,b] and [c] give an outer CSV with two fields.
     */
    public String getValueDescription() {
        List csvList = new ArrayList();
        for (int i = 0; i < data.size(); i++) {
            String rowData[] = (String[]) data.get(i);
            csvList.add(CsvUtil.stringArrayToCsv(rowData));
        }
        String[] csvArray = (String[]) csvList.toArray(new String[csvList
                .size()]);
        return CsvUtil.stringArrayToCsv(csvArray);
    }

    public boolean canAssimilate(IDelta another) {
        // 谨慎起见, 不支持任何Table类型delta的合并
        return false;
    }

    public String getType() {
        return TableDataInitDeltaFactory.TYPE;
    }

    public void merge(Map componentData) {
        componentData.put(key, data);
    }

    private List data;
}
