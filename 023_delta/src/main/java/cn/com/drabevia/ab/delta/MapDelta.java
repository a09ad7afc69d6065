/*
 * Carries a whole Map setting, encoded to value text with CsvUtil.mapToCsv and merged by putting
 * that map under the key, replacing rather than combining with any map already stored there.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.Map;

public class MapDelta extends AbstractDelta {
    public MapDelta(String componentId, String key, Map value) {
        super(componentId, key);
        this.value = value;
    }

    public boolean canAssimilate(IDelta another) {
        return isCompatible(another);
    }

    public String getType() {
        return MapDeltaFactory.TYPE;
    }

    public String getValueDescription() {
        return CsvUtil.mapToCsv(value);
    }

    public void merge(Map componentData) {
        componentData.put(key, value);
    }

    private Map value;
}
