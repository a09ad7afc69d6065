/*
 * Splits the value text with CsvUtil.csvToStringArray, reversing
 * StringArrayDelta.getValueDescription, and wraps the fields in a StringArrayDelta.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

public class StringArrayDeltaFactory implements IDeltaFactory {
    public static final String TYPE = "string_array";

    public IDelta createDelta(String componentId, String key,
            String valueDescription) {
        return new StringArrayDelta(componentId, key, CsvUtil
                .csvToStringArray(valueDescription));
    }
}
