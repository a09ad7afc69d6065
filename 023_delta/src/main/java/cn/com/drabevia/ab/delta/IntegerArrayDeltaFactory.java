/*
 * Splits the value text as CSV and parses each field with Integer.parseInt, so one non-numeric
 * field throws NumberFormatException and no delta is made; the array length equals the field
 * count.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

public class IntegerArrayDeltaFactory implements IDeltaFactory {
    public static final String TYPE = "integer_array";

    public IDelta createDelta(String componentId, String key,
            String valueDescription) {
        String segs[] = CsvUtil.csvToStringArray(valueDescription);
        int value[] = new int[segs.length];
        for (int i = 0; i < value.length; i++) {
            value[i] = Integer.parseInt(segs[i]);
        }
        return new IntegerArrayDelta(componentId, key, value);
    }
}
