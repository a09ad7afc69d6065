/*
 * Parses the whole value text as the row index; a non-numeric value throws NumberFormatException,
 * while an out-of-range one only makes merge do nothing.
 */
package cn.com.drabevia.ab.delta;

public class TableDataRemoveDeltaFactory implements IDeltaFactory {
    public static final String TYPE = "table_data_remove";

    public IDelta createDelta(String componentId, String key,
            String valueDescription) {
        int index = Integer.parseInt(valueDescription);
        return new TableDataRemoveDelta(componentId, key, index);
    }
}
