/*
 * Carries a String array setting whose value text is the elements joined as CSV; merging puts that
 * array reference under the key, replacing whatever was stored there before.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.Map;

public class StringArrayDelta extends AbstractDelta {
    public StringArrayDelta(String componentId, String key, String[] value) {
        super(componentId, key);
        this.value = value;
    }

    public boolean canAssimilate(IDelta another) {
        return isCompatible(another);
    }

    public String getType() {
        return StringArrayDeltaFactory.TYPE;
    }

    public String getValueDescription() {
        return CsvUtil.stringArrayToCsv(value);
    }

    public void merge(Map componentData) {
        componentData.put(key, value);
    }

    private String[] value;
}
