/*
 * Rebuilds the map from the value text with CsvUtil.csvToMap, the counterpart of the encoding
 * MapDelta.getValueDescription uses.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

public class MapDeltaFactory implements IDeltaFactory {
    public static final String TYPE = "map";

    public IDelta createDelta(String componentId, String key,
            String valueDescription) {
        return new MapDelta(componentId, key, CsvUtil.csvToMap(valueDescription));
    }
}
